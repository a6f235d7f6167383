/*
 * Sets up every room test. Before each test it zeroes the static click guard, starts a server and
 * writes its HTTP and WebSocket addresses into the prefs the app reads. After each test it tears
 * down a still-open activity and stops the server. signIn() must run before open() or
 * openConnected(), since the user is read from prefs. The remaining helpers push messages to the
 * room and drive the main looper's clock.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.DollData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.PrefUtils;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.stub.StubServer;

/** Starts the stand-in server, points the app at it, signs in a user and opens rooms from the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoomTestBase {
    protected static final long ROOM = 7, ME = 42, ANCHOR = 1000;
    protected StubServer server;
    protected ActivityController<LivePullActivity> controller;
    protected LivePullActivity room;

    @Before
    public void startServer() throws Exception {
        // the double-click guard's last click is static and outlives the clock of the previous test
        ReflectionHelpers.setStaticField(AppManager.class, "sLastClickTime", 0L);
        // Built with port 0; the ports actually used are read back through httpPort() and wsPort()
        // below.
        server = new StubServer(0);
        server.start();
        PrefUtils.instance().putString("live_api_domain", "http://127.0.0.1:" + server.httpPort());
        PrefUtils.instance().putString("doll_live_domain", "ws://127.0.0.1:" + server.wsPort());
    }

    @After
    public void stopServer() {
        // Only an unfinished activity is driven through pause, stop and destroy. Tests that close
        // the room, such as after a type 12, leave it already finishing.
        if (controller != null && !room.isFinishing()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected static User user(long id, String name) {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.name = name;
        return user;
    }

    protected void signIn() {
        PrefUtils.instance().putString("login_user", new Gson().toJson(user(ME, "我")));
    }

    /**
     * With doll true the room gets DollData whose machine id equals the room id 7; the game and
     * claw-panel tests open this way, while false opens a plain live room.
     */
    protected LivePullActivity open(boolean doll) {
        CommonVideo live = new CommonVideo();
        live.room_id = ROOM;
        live.stream_id = "s" + ROOM;
        live.author = user(ANCHOR, "主播");
        if (doll) {
            live.doll_detail = new DollData();
            live.doll_detail.doll_machine_id = (int) ROOM;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra(LivePullActivity.EXTRA_LIVE, live);
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        controller = Robolectric.buildActivity(LivePullActivity.class, intent).setup();
        room = controller.get();
        return room;
    }

    protected LivePullActivity openConnected(boolean doll) {
        open(doll);
        waitFor(() -> room.isWebSocketConnected());
        return room;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s of real time at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Each failed try advances the looper clock 20 ms and sleeps 10 ms of real time so the
            // server's threads can deliver. The bound of 1000 tries is also 20 s of looper clock.
            for (int i = 0; !condition.call(); i++) {
                assertTrue("timed out", i < 1000);
                idle(20);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition become assertion failures. The timeout's
            // AssertionError is an Error, not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void push(String json) {
        server.pushToRoom(ROOM, json);
    }

    /** The rows of the message list, as their text. */
    protected String rows() {
        StringBuilder sb = new StringBuilder();
        // Each row reads "type:content\n", e.g. "1:你好\n". Tests can match a type prefix, and the
        // newline lets a search stop at the end of a full row.
        for (LiveMessage m : room.mItems) {
            sb.append(m.getMessageType()).append(':').append(m.getContent()).append('\n');
        }
        return sb.toString();
    }
}
