/*
 * Robolectric checks of two parts, each driven from a minimal host activity. The first covers the
 * sign-in adapter's rows for each day, before and after today's sign-in. The second runs the
 * status websocket client against a local stub server: connecting, decoding pushed message types,
 * heartbeats and teardown. Time on the main looper moves only through idle(). waitFor polls a
 * condition while letting the looper and the real socket threads run.
 */
package qsbk.app.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.PrefUtils;
import qsbk.app.core.utils.websocket.BaseWebSocketClient;
import qsbk.app.core.utils.websocket.ObjectMapper;
import qsbk.app.core.utils.websocket.listener.OnMessageListener;
import qsbk.app.doll.adapter.DollSignAdapter;
import qsbk.app.doll.live.DollStatusClient;
import qsbk.app.doll.model.DollRechargeMessage;
import qsbk.app.doll.model.DollTipMessage;
import qsbk.app.doll.model.DollUserMessage;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.doll.model.SignDayItem;
import qsbk.app.stub.StubServer;

/** The README's "Using the parts" examples, run as written in a screen of the hosting app. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * A bare activity with a fixed layout and empty init steps, used as the Context and window the
     * parts attach to.
     */
    public static class Host extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.doll_barrage_list;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time, so posted delays fire
     * without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 500 times. Each round advances the looper 20 ms and sleeps 10 ms of real time
     * for socket threads, and the assertion fails the test when i reaches 500.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            idle(20);
            Thread.sleep(10);
        }
    }

    /** Day by day: day, reward, signed mark up to day 3, day 4 animated (halo) with the signing or the signed picture. */
    private static void checkRows(RecyclerView list, boolean signed) {
        // Idling lets the layout and binding posted to the main looper run before the holders are
        // looked up.
        idle(1000);
        for (int d = 1; d <= 7; d++) {
            // Position d - 1 must already be bound, or the holder is null and the field access
            // throws.
            DollSignAdapter.SignViewHolder row = (DollSignAdapter.SignViewHolder) list.findViewHolderForAdapterPosition(d - 1);
            assertEquals("第" + d + "天", row.day.getText().toString());
            assertEquals(String.valueOf(10 * d), row.coin.getText().toString());
            assertEquals(d <= 3 ? View.VISIBLE : View.GONE, row.signed.getVisibility());
            assertEquals(d == 4 ? View.VISIBLE : View.GONE, row.halo.getVisibility());
            if (d == 4) {
                assertEquals(View.VISIBLE, row.gold.getVisibility());
                // Before signing, day 4's picture is an AnimationDrawable; after setIsSign(true)
                // it must not be one.
                assertEquals(!signed, row.gold.getDrawable() instanceof AnimationDrawable);
            }
        }
    }

    @Test
    public void signListMarksSignedDaysAndAnimatesTheNext() {
        BaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        List<SignDayItem> days = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            SignDayItem item = new SignDayItem();
            item.day = d;
            item.reward = 10 * d;
            days.add(item);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        // The final false starts the adapter as not signed today, which is what the first
        // checkRows(list, false) expects.
        DollSignAdapter adapter = new DollSignAdapter(activity, days, 3, false); // days 1-3 signed, day 4 next
        list.setAdapter(adapter);
        activity.setContentView(list);
        checkRows(list, false);
        // today's sign-in went through
        adapter.setIsSign(true);
        checkRows(list, true);
    }

    @Test
    public void statusClientConnectsSignedDecodesItsTypesAndBeats() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        // Both preferences hold the socket address and the logged-in user before the client is
        // created and connects.
        PrefUtils.instance().putString("doll_live_domain", "ws://127.0.0.1:" + server.wsPort());
        PrefUtils.instance().putString("login_user", "{\"id\":42,\"origin\":1,\"name\":\"我\"}");
        BaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        List<Object> got = new ArrayList<>();
        // Every callback appends to got, so the list records connects, messages, disconnects and
        // errors in the order they arrive.
        OnMessageListener listener = new OnMessageListener() {
            public void onReceiveMessage(Object message) {
                got.add(message);
            }

            public void onConnect() {
                got.add("connected");
            }

            public void onDisconnect(int code, String reason) {
                got.add("disconnected " + code);
            }

            public void onError(Exception e) {
                got.add(e);
            }
        };

        DollStatusClient status = DollStatusClient.create();
        status.attach(activity);
        status.setOnMessageListener(listener);
        status.connect();
        waitFor(() -> !got.isEmpty());
        // Exactly one entry, "connected", shows that no error or disconnect came before or right
        // after the connect.
        assertEquals("the server took the sign", "[connected]", got.toString());

        // what reaches the client on the wire
        List<String> frames = new CopyOnWriteArrayList<>();
        // The client's private mObjectMapper is replaced by reflection with one that records each
        // incoming frame as UTF-8 text, then decodes it as before.
        Field mapper = BaseWebSocketClient.class.getDeclaredField("mObjectMapper");
        mapper.setAccessible(true);
        mapper.set(status, new ObjectMapper() {
            @Override
            public <T> T readValue(byte[] json, Class<T> clazz) {
                frames.add(new String(json, StandardCharsets.UTF_8));
                return super.readValue(json, clazz);
            }
        });
        // Six frames with different p values are pushed, and each push must reach exactly one
        // status connection.
        for (String p : new String[] {"1", "5", "10", "89", "91", "201"}) {
            assertEquals(1, server.pushToStatus("{\"p\":" + p + ",\"m\":{\"c\":\"消息" + p + "\",\"t\":\"a\",\"p\":\"g.png\"}}"));
        }
        // Four entries means only three of the six frames reached the listener, after "connected".
        waitFor(() -> got.size() == 4);
        assertTrue(got.get(1) instanceof DollUserMessage && got.get(2) instanceof DollTipMessage && got.get(3) instanceof DollRechargeMessage);
        // Frames p 10, 91 and 201 arrive in push order as user, tip and recharge messages carrying
        // their own m.c text.
        assertEquals("消息10 消息91 消息201", ((LiveMessage) got.get(1)).getContent() + " " + ((LiveMessage) got.get(2)).getContent()
                + " " + ((LiveMessage) got.get(3)).getContent());
        assertEquals("g.png", ((DollTipMessage) got.get(2)).m.p);

        // a heartbeat every 10 s, answered by the server with {"p":0}, which the listener never sees
        assertTrue(!frames.contains("{\"p\":0}"));
        // Each further 10 s of simulated time must add exactly one {"p":0} frame, so beats are
        // neither skipped nor doubled.
        for (int beats = 1; beats <= 2; beats++) {
            idle(10000);
            int n = beats;
            waitFor(() -> frames.stream().filter("{\"p\":0}"::equals).count() == n);
        }
        // The count is still four: heartbeat replies are decoded but never passed to the listener.
        assertEquals(4, got.size());
        assertTrue(status.isConnected());
        // when the screen closes
        status.disconnect();
        status.detach();
        server.stop();
    }
}
