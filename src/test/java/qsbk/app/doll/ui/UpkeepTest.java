/*
 * Drives a live room activity under Robolectric to check how it keeps its chat socket and stream
 * going and how it closes. The tests cover retry waits and notices after a dropped socket, a move
 * to another server on a p 11 message, network loss and return, a failing address lookup, a ban,
 * the close gestures, the volume panel, a restart after a call, and result delivery to a web
 * plugin. Each test works against the shared stub server and room, moving the clock with idle and
 * polling with waitFor or settle. Some tests stop that server partway, and one starts a new one on
 * the same port.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import qsbk.app.core.utils.DpUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.doll.R;
import qsbk.app.stub.StubServer;

public class UpkeepTest extends RoomTestBase {

    /** Frames run only as idle() moves the clock, so list animations don't move it on by themselves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Like waitFor, moving the clock 1 ms a step, so a socket thread's report is handled at its time. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // The check fails after 1000 rounds, so the clock moves on by at most 1000 ms. The 10 ms
        // real sleep gives the socket thread time to post its report before the next check.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            idle(1);
            Thread.sleep(10);
        }
    }

    /**
     * Opening leaves the previous room in place, so each call gives a fresh activity. The 20 ms
     * idle lets the posts made at start-up run.
     */
    private LivePullActivity opened() {
        open(false);
        idle(20);
        return room;
    }

    @Test
    public void droppedSocketRetriesAfter1s3s5s5sWithNoticesThenReconnects() throws Exception {
        signIn();
        openConnected(false);
        idle(3000);
        // Keeping the port lets a new server at the same address answer the room's later retries.
        int port = server.httpPort();
        server.stop();
        settle(() -> room.mLiveChatRoomReconnectDelaying);
        // The flow for each expected wait is to note the retry count and clock, jump to 50 ms
        // short of the wait, then step 1 ms at a time until the count changes. For a wait of 3000,
        // idle(2950) runs and the test passes only if the attempt lands between 2960 and 3040. An
        // early attempt at 2950 is 50 ms off and fails. The repeated 5000 checks that the wait
        // stops growing after the third retry.
        for (int wait : new int[]{1000, 3000, 5000, 5000}) {
            int tries = room.mLiveChatRoomReconnectRetryCount;
            long start = SystemClock.uptimeMillis();
            idle(wait - 50);
            settle(() -> room.mLiveChatRoomReconnectRetryCount != tries);
            assertEquals("next attempt after", wait, SystemClock.uptimeMillis() - start, 40);
            settle(() -> room.mLiveChatRoomReconnectDelaying);
        }
        // The chat rows must hold a connect notice, a failure notice and a second connect notice
        // one after another.
        assertTrue(rows().contains("-2:正在连接聊天室…\n-2:聊天室连接失败\n-2:正在连接聊天室…"));
        server = new StubServer(port);
        server.start();
        waitFor(() -> room.isWebSocketConnected());
        waitFor(() -> rows().contains("-2:聊天室连接成功"));
    }

    @Test
    public void message11MovesTheRoomToTheNewServerAfterItsDelay() throws Exception {
        signIn();
        openConnected(false);
        StubServer other = new StubServer(0);
        other.start();
        try {
            // The message names room 8 and the other server's socket address.
            push("{\"p\":11,\"m\":{\"r\":8,\"i\":\"127.0.0.1:" + other.wsPort() + "\",\"c\":3}}");
            waitFor(() -> room.getRoomId() == 8);
            // Stopping the old server drops the old socket, so any later connection has to be to
            // the other server.
            server.stop();
            settle(() -> !room.isWebSocketConnected());
            // No connection may exist 2500 ms after the old socket drops. The waitFor below then
            // requires one to appear later.
            idle(2500);
            assertFalse(room.isWebSocketConnected());
            waitFor(() -> room.isWebSocketConnected());
            // The count is 1 only if exactly one socket has joined room 8 on the new server.
            assertEquals(1, other.pushToRoom(8, "{\"p\":1,\"m\":{\"c\":\"新服务器\"}}"));
            waitFor(() -> rows().contains("1:新服务器"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void networkLossDisconnectsAndItsReturnReconnects() {
        signIn();
        openConnected(false);
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is saved so that it can be restored below.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(20);
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
        assertFalse(room.isWebSocketConnected());
        // Ten seconds is longer than the 1, 3 and 5 s retry waits, yet the room must stay
        // disconnected while there is no network.
        idle(10000);
        assertFalse(room.isWebSocketConnected());
        cm.setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> room.isWebSocketConnected());
    }

    @Test
    public void failedSelectRetriesAndA403ClosesTheRoom() {
        signIn();
        // The first two address lookups fail, and the room still connects, so it must retry past
        // both failures.
        server.failSelects(2);
        openConnected(false);
        assertTrue(rows().contains("-2:获取聊天室地址失败，正在重试…"));
        // The first room is closed before the banned user opens a second one.
        controller.pause().stop().destroy();

        // After the ban, the socket handshake is refused with HTTP 403, and that code must end up
        // in the toast.
        server.ban(ME);
        opened();
        waitFor(() -> room.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("403"));
    }

    private void swipe(int... xs) {
        View touch = room.findViewById(R.id.touch_view);
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP, and any points between are MOVE. With two
            // points there is no MOVE. Events are 50 ms apart, all at y 300.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            room.onTouch(touch, MotionEvent.obtain(0, i * 50, action, xs[i], 300, 0));
        }
        // Robolectric's runner of view animations can't step the decor view, whose parent is no View
        room.getWindow().getDecorView().clearAnimation();
        // The 300 ms idle lets the snap-back or the close finish.
        idle(300);
    }

    @Test
    public void closeButtonBackKeyAndLeftEdgeSwipeCloseTheRoom() throws Exception {
        opened().findViewById(R.id.btn_close).performClick();
        assertTrue(room.isFinishing());

        opened().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());

        int w = DpUtils.getScreenWidth();
        opened();
        // This swipe starts at a third of the width. The isFinishing check below, made after both
        // swipes, shows that it does not close the room either.
        swipe(w / 3, w / 2, w);
        // Starting at the edge but moving only 35 px must leave the room open with no scroll.
        swipe(5, 40, 40);
        assertEquals("a short swipe snaps back", 0, room.getWindow().getDecorView().getScrollX());
        assertFalse(room.isFinishing());
        // The repeated last point sends a MOVE at three quarters of the width before the UP.
        swipe(5, w / 2, w * 3 / 4, w * 3 / 4);
        assertTrue(room.isFinishing());
    }

    @Test
    public void volumeKeysShowThePanelAndACallEndRestartsTheStream() {
        // This gives the room a stream address for the restart checked below.
        opened().mLive.pull_url = "rtmp://127.0.0.1/live/s7";
        assertTrue(room.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.vc).getVisibility());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) room.getSystemService(Context.TELEPHONY_SERVICE));
        // A ring that goes back to idle without going off hook is a missed call and must not start
        // a player.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull("a missed call is no call end", room.mVideoPlayer);
        // Going off hook then back to idle is the end of a call, which must start the player.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull("onCallIdle started the stream", room.mVideoPlayer);
    }

    @Test
    public void webPluginGetsTheResultOfTheActivityItStarted() {
        // The one-slot array lets the anonymous plugin hand its result back to the test.
        final Intent[] got = new Intent[1];
        WebPlugin plugin = new WebPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only request 7 with RESULT_OK is stored, so a result reaching the wrong plugin
                // or carrying the wrong code leaves got empty.
                if (requestCode == 7 && resultCode == Activity.RESULT_OK) got[0] = data;
            }
        };
        opened().startActivityForResult(plugin, new Intent("qsbk.app.action.PICK"), 7);
        Intent data = new Intent().putExtra("picked", "a.png");
        // The result is fed back for the exact intent the room started. assertSame then shows that
        // the same data object reached the plugin.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertSame(data, got[0]);
    }
}
