/*
 * Robolectric tests of the doll room. They cover the catch panel, camera switching, the detail
 * pager, background music and its file cache, and a catch round: price settings, another user's
 * round, the user's own round joining a video call and ending, and the result dialogs. They also
 * cover the global gift tip that refreshes the history, and which lottery operations take effect.
 * setUp records every MediaPlayer shadow, grants the audio permission and resets static round
 * state. Through prepare, each test can edit the intent's live before onCreate reads it. Frames
 * are built from p, op and m fields. sync() pushes a marker chat row and waits for it.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.doll.R;
import qsbk.app.doll.cache.MusicCache;
import qsbk.app.doll.model.DollBroadcastMessage;
import qsbk.app.doll.model.DollLotteryMessage;
import qsbk.app.doll.widget.DollCatchView;
import qsbk.app.doll.widget.DollFailDialog;

public class DollRoomTest extends RoomTestBase {
    /**
     * Shadows of every MediaPlayer created, so playing() can look for one on a given source.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Edits the intent's live before each room's onCreate. By default it does nothing.
     */
    private Consumer<CommonVideo> prepare = live -> { };
    /**
     * Counter that gives each sync marker a distinct text.
     */
    private int sync;

    @Before
    public void setUp() {
        // Every media source reports a 600000 ms length and no preparation delay, so players can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The round id, coin return and send interval are static and would carry over between
        // tests, so each is reset here.
        DollBroadcastMessage.setRoundId(0);
        DollLotteryMessage.setBackDiamondNum(0);
        // Starts at 200 ms, so the round test can see the server's f value of 300 replace it.
        DollCatchView.INTERVAL_SEND_MESSAGE = 200;
        // the live of the intent, before the room reads it in onCreate
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity a, Bundle b) {
                prepare.accept((CommonVideo) a.getIntent().getSerializableExtra(LivePullActivity.EXTRA_LIVE));
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        signIn();
    }

    @Test
    public void dollRoomShowsPanelSwitchesCameraShowsDetailAndStreamsCachedMusic() {
        push86(5, "\"r\":1," + mu(7, 1, "小明")); // a catch the server keeps for this machine
        String music = img("music.mp3");
        prepare = live -> {
            live.doll_detail.doll_music_url = music;
            live.doll_detail.doll_design_pics = Arrays.asList(img("a"), img("b"), img("c"));
            live.doll_detail.doll_specs_pic = img("specs");
        };
        open(true);
        // In a doll room the comment button is hidden and the catch view shows.
        assertFalse(room.findViewById(R.id.btn_comment).isShown());
        assertEquals(View.VISIBLE, room.mDollCatchView.getVisibility());
        // History is still hidden at 1900 ms and showing by 2000 ms.
        idle(1900);
        assertEquals(View.GONE, room.findViewById(R.id.fl_doll_history).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_doll_history).getVisibility());
        // Switching to 侧面 hides the texture view and shows the side view; switching back restores
        // 正面.
        room.findViewById(R.id.doll_switch_camera).performClick();
        assertEquals("侧面", text(R.id.doll_catch_camera));
        assertFalse(room.findViewById(R.id.textureview).isShown());
        assertTrue(room.findViewById(R.id.side_view).isShown());
        idle(600);
        room.findViewById(R.id.doll_switch_camera).performClick();
        assertEquals("正面", text(R.id.doll_catch_camera));
        assertTrue(room.findViewById(R.id.textureview).isShown());
        waitFor(() -> "小明".equals(historyName()));
        ViewPager pager = room.findViewById(R.id.pager);
        ViewGroup dots = room.findViewById(R.id.dot_view);
        // Three design pictures give three pages and three dots. The current page's dot uses the
        // selected drawable and the others the normal one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.doll_dot_selected, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.doll_dot_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        waitFor(() -> ((ImageView) room.findViewById(R.id.iv_specs)).getDrawable() != null);

        // The first open streams from the cache path. After destroy the local file must have
        // content, and the next open plays from that file.
        String cached = MusicCache.getLocalMusicFilePath(music);
        waitFor(() -> playing(DataSource.toDataSource(MusicCache.getCacheMusicFilePath(music))));
        controller.pause().stop().destroy();
        assertTrue("kept once streamed", new File(cached).length() > 0);
        open(true);
        waitFor(() -> playing(DataSource.toDataSource(cached)));

        controller.pause().stop().destroy();
        // With doll_music set to 3, the room plays the bundled doll_bg_music3 resource.
        prepare = live -> live.doll_detail.doll_music = 3;
        open(true);
        Uri raw = Uri.parse("android.resource://" + room.getPackageName() + "/" + R.raw.doll_bg_music3);
        assertTrue(playing(DataSource.toDataSource(room, raw)));
    }

    @Test
    public void dollRoundSetsPricePlaysOthersRoundConnectsOwnMicSwitchesCamerasAndShowsResults() {
        openConnected(true);
        room.mLive.audio_url = img("room.mp3");
        // Op 6 sets the price shown on the request button to 20, the coin return to 5 and the send
        // interval to 300 ms.
        push(87, 6, "\"pr\":20,\"bd\":5,\"f\":300");
        waitFor(() -> text(R.id.doll_catch_request).contains("20"));
        assertEquals(300, DollCatchView.INTERVAL_SEND_MESSAGE);
        assertEquals(5L, (long) ReflectionHelpers.getStaticField(DollLotteryMessage.class, "sBackDiamondNum"));

        push(88, 3, mu(77, 1, "小红")); // another user's round: shown with the room audio
        DataSource audio = DataSource.toDataSource(room.mLive.audio_url);
        waitFor(() -> playing(audio));
        // While another user plays, requesting is disabled and that user's name shows.
        assertFalse(room.findViewById(R.id.doll_catch_request).isEnabled());
        assertEquals("小红", text(R.id.doll_catch_user_name));
        // Op 7 shows 维护中 and hides the player. After 5 s the room audio has stopped.
        push(88, 7, "");
        waitFor(() -> "维护中".equals(text(R.id.doll_catch_state)));
        assertEquals(View.GONE, room.findViewById(R.id.doll_catch_user).getVisibility());
        idle(5000);
        assertFalse(playing(audio));
        // Op 6 with no fields goes back to 准备中 and enables requesting again.
        push(87, 6, "");
        waitFor(() -> "准备中".equals(text(R.id.doll_catch_state)));
        assertTrue(room.findViewById(R.id.doll_catch_request).isEnabled());

        // A round for ME at origin 1 sets round 99, joins channel ch7 and shows a 30 s countdown.
        // It also asks for screen capture with request code 1234.
        push(88, 3, "\"rid\":99,\"ch\":\"ch7\",\"au\":\"rtmp://a\",\"tl\":30," + mu(ME, 1, "我"));
        waitFor(() -> room.getConfigUid() != 0); // the video call joined
        assertEquals("ch7", room.getConfigChannel());
        assertEquals(99, DollBroadcastMessage.getRoundId());
        assertEquals("连接中", text(R.id.doll_catch_state));
        assertEquals("30秒", text(R.id.doll_catch_countdown));
        assertEquals("the round's screen capture asked for", 1234, shadowOf(room).getNextStartedActivityForResult().requestCode);
        // A later op 2 for the same round makes the coin fly but does not rejoin, so the channel
        // stays ch7.
        push86(2, "\"rid\":99,\"ch\":\"ch9\"," + mu(ME, 1, "我"));
        waitFor(() -> room.findViewById(R.id.doll_catch_coin).getTranslationY() < 0); // the coin flew
        assertEquals("already asked: no new call", "ch7", room.getConfigChannel());

        // Two decoded streams, 1234 then 4321, still leave a single surface child with the front
        // camera shown.
        room.onFirstRemoteVideoDecoded(1234, 640, 480, 0);
        room.onFirstRemoteVideoDecoded(4321, 640, 480, 0);
        ViewGroup surface = room.findViewById(R.id.surfaceViewContainer1);
        assertEquals(1, surface.getChildCount());
        assertEquals("正面", text(R.id.doll_catch_camera));
        assertEquals(View.VISIBLE, room.findViewById(R.id.doll_catch_controls).getVisibility());
        room.findViewById(R.id.doll_switch_camera).performClick();
        assertEquals("侧面", text(R.id.doll_catch_camera));
        idle(600);
        room.findViewById(R.id.doll_switch_camera).performClick();
        assertEquals("正面", text(R.id.doll_catch_camera));

        // Op 4 ends round 99. After 5 s the mic is off and the worker is gone, and a second later
        // the surface is empty.
        push86(4, "\"rid\":99");
        sync();
        idle(5000);
        assertFalse(room.isMicConnecting());
        assertNull(room.worker());
        idle(1000);
        assertEquals(0, surface.getChildCount());

        // the recorder's file, as a granted capture leaves it (no screen capture under Robolectric)
        ReflectionHelpers.setField(room, "mRecordVideoPath", "/sdcard/round99.mp4");
        // Result r 1 opens the caught dialog with the doll's name and the recorded video path. r 2
        // opens the fail dialog.
        push86(5, "\"r\":1,\"dn\":\"小熊\",\"dd\":\"很可爱\"");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog caught = ShadowDialog.getLatestDialog();
        assertEquals("小熊", ((TextView) caught.findViewById(R.id.doll_catch_dialog_name)).getText().toString());
        assertTrue(((TextView) caught.findViewById(R.id.doll_catch_dialog_video)).getText().toString().contains("/sdcard/round99.mp4"));
        push86(5, "\"r\":2");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DollFailDialog);
    }

    @Test
    public void globalGiftTipShowsTemplatedPictureAndRefreshesHistoryTwoSecondsLater() {
        push86(5, "\"r\":1," + mu(7, 1, "小明")); // catches the server keeps for this machine
        openConnected(true);
        idle(2000);
        waitFor(() -> "小明".equals(historyName()));
        push86(5, "\"r\":1," + mu(8, 1, "小刚"));
        // The type-91 tip sets its text at once. The history still shows 小明 until 2 s later, when
        // it refreshes to 小刚.
        push("{\"p\":91,\"m\":{\"c\":\"小明送出了火箭\",\"t\":\"a\",\"p\":\"rocket.png\"}}");
        waitFor(() -> "小明送出了火箭".equals(text(R.id.doll_global_gift_text)));
        assertEquals("小明", historyName());
        idle(2000);
        waitFor(() -> "小刚".equals(historyName()));
        // The tip's picture loads asynchronously from its p field.
        waitFor(() -> ((ImageView) room.findViewById(R.id.doll_global_gift_picture)).getDrawable() != null);
    }

    @Test
    public void lotteryRules() {
        openConnected(true);
        // price, coin return and frequency are taken only when positive
        push(87, 0, "\"pr\":20,\"bd\":5,\"f\":300");
        push(88, 0, "\"pr\":0,\"bd\":-1,\"f\":0");
        // the operations belong to their types: 86 has no 3, 87 no 5
        push86(3, mu(77, 1, "小红"));
        push(87, 5, "\"r\":2");
        // After sync, the first set of values is still in place, since the zero and negative ones
        // were ignored. The 86 op 3 and 87 op 5 showed neither a player nor a dialog.
        sync();
        assertTrue(text(R.id.doll_catch_request).contains("20"));
        assertEquals(300, DollCatchView.INTERVAL_SEND_MESSAGE);
        assertEquals(5L, (long) ReflectionHelpers.getStaticField(DollLotteryMessage.class, "sBackDiamondNum"));
        assertEquals(View.GONE, room.findViewById(R.id.doll_catch_user).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // the same id from another origin is someone else
        push(88, 3, "\"ch\":\"ch7\"," + mu(ME, 2, "别人"));
        sync();
        // No channel is joined, and the player row shows because the origin differs.
        assertNull(room.getConfigChannel());
        assertEquals(View.VISIBLE, room.findViewById(R.id.doll_catch_user).getVisibility());
        // 86 op 2 connects the mic when none was asked for; op 4 of another round leaves it on
        push86(2, "\"rid\":5,\"ch\":\"ch8\"," + mu(ME, 1, "我"));
        waitFor(() -> room.getConfigUid() != 0);
        assertEquals(5, DollBroadcastMessage.getRoundId());
        push86(4, "\"rid\":6");
        sync();
        idle(6000);
        // After 6 s the mic is still connected, because op 4 named round 6 and not round 5.
        assertTrue(room.isMicConnecting());
        // the first decoded camera takes the surface, the major one (1234) takes it over
        room.onFirstRemoteVideoDecoded(4321, 640, 480, 0);
        assertEquals("侧面", text(R.id.doll_catch_camera));
        room.onFirstRemoteVideoDecoded(1234, 640, 480, 0);
        assertEquals("正面", text(R.id.doll_catch_camera));
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.surfaceViewContainer1)).getChildCount());
    }

    /**
     * Returns null when the history row has no name view yet.
     */
    private String historyName() {
        TextView name = room.findViewById(R.id.doll_history_name);
        return name != null ? name.getText().toString() : null;
    }

    /**
     * True only if a recorded player has this exact data source and is in the STARTED state.
     */
    private boolean playing(DataSource ds) {
        for (ShadowMediaPlayer p : players) {
            if (ds.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    private String img(String name) {
        return "http://127.0.0.1:" + server.httpPort() + "/img/" + name;
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /**
     * JSON fragment for the mu user object, with an empty headurl.
     */
    private static String mu(long id, long origin, String name) {
        return "\"mu\":{\"id\":" + id + ",\"origin\":" + origin + ",\"name\":\"" + name + "\",\"headurl\":\"\"}";
    }

    private void push86(int op, String m) {
        push(86, op, m);
    }

    private void push(int p, int op, String m) {
        // An empty m adds no trailing comma: push(87, 6, "") sends {"p":87,"m":{"op":6}}.
        push("{\"p\":" + p + ",\"m\":{\"op\":" + op + (m.isEmpty() ? "" : "," + m) + "}}");
    }

    /** Waits until everything pushed before has been handled. */
    private void sync() {
        // Example: the third call pushes a type-1 chat from user 5 with ci 3 and text 同步3, then
        // waits until that row is listed.
        String c = "同步" + (++sync);
        push("{\"p\":1,\"i\":5,\"o\":1,\"ci\":" + sync + ",\"m\":{\"c\":\"" + c + "\"}}");
        waitFor(() -> rows().contains(c));
    }
}
