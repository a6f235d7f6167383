/*
 * Robolectric tests of the room's chat: message filtering and de-duplication, batched list updates
 * with trimming and a new-message badge, and sending from the keyboard with mentions. They also
 * cover the barrage switch, the barrage picker, a charged barrage, and gift-rank avatars with
 * their cache and their user-page or login links. Each test loads config from the stub server and
 * signs in, then opens a connected room through RoomTestBase. It then pushes JSON frames and
 * compares rows(), the list dumped as "type:content" lines.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import qsbk.app.core.net.HttpCallback;
import qsbk.app.core.net.HttpClient;

import qsbk.app.core.utils.AppConfig;
import qsbk.app.core.utils.PrefUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.model.LiveMessage;

public class ChatTest extends RoomTestBase {
    /**
     * Two barrage types: b1 at price 1 and b2 at price 10. The charged-barrage test picks b2 and
     * expects 100 to drop to 90.
     */
    private static final String TWO_TYPES = "[{\"t\":\"b1\",\"h\":\"普通弹幕\",\"p\":1},{\"t\":\"b2\",\"h\":\"高级弹幕\",\"p\":10}]";
    private EditText et;

    /** Loads the barrage types (and marquee level 10) through /config, as the app does. */
    private void config(String barrage, int types) {
        // The server's config is changed first, then a forced update fetches it again. Waiting on
        // the list size makes sure the new types have arrived before the room reads them.
        server.setConfig(barrage);
        AppConfig.instance().updateConfigInfo(true);
        waitFor(() -> AppConfig.instance().getBarrageList().size() == types);
    }

    private void enter() {
        signIn();
        openConnected(false);
        // The room is used only once its first row of type -1 is listed, so later row checks start
        // after it.
        waitFor(() -> rows().contains("-1:"));
        et = room.findViewById(R.id.et_comment);
    }

    /**
     * Builds a chat frame: p is the type, i the user id with origin 1, u the name "u" plus id and
     * the level, and m.c the text.
     */
    private static String msg(int p, long uid, int level, String c) {
        return "{\"p\":" + p + ",\"i\":" + uid + ",\"o\":1,\"u\":{\"n\":\"u" + uid + "\",\"l\":" + level + "},\"m\":{\"c\":\"" + c + "\"}}";
    }

    /**
     * Pushes every frame, then waits until the given row is last in the list, so earlier frames
     * need no waits of their own.
     */
    private void pushUntil(String last, String... json) {
        for (String j : json) push(j);
        waitFor(() -> rows().endsWith(last + "\n"));
    }

    private static void click(View v) {
        // Idling before and after lets pending UI work finish first, and lets the click's own
        // posted work run afterwards.
        idle(600);
        v.performClick();
        idle(200);
    }

    private static View child(RecyclerView list, int position) {
        // The list gets time to lay out first. The holder at position must be bound, or the
        // itemView access throws.
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void roomMessagesAreFilteredShownOncePerUserAndLowEnterRowReplaced() {
        config(TWO_TYPES, 2);
        enter();
        String before = rows();
        // Thirteen frames: user 5 at level 1, and user 6 at level 20 repeating enter, share and
        // follow. The last frames are types 16, 30 and 150, then a final chat.
        pushUntil("1:完", msg(4, 5, 1, "进入"), msg(1, 5, 1, "大家好"), msg(4, 5, 1, "进入"),
                msg(4, 6, 20, "进入"), msg(4, 6, 20, "进入"), msg(5, 6, 20, "分享"), msg(5, 6, 20, "分享"),
                msg(2, 6, 20, "关注"), msg(2, 6, 20, "关注"), msg(16, 6, 20, "隐藏"), msg(30, 6, 20, "未知"),
                msg(150, 6, 20, "高类型"), msg(1, 6, 20, "完"));
        // The expected rows hold one 4 row after 大家好 and none before it, one each of 5 and 2,
        // nothing for 16 or 30, and the 150 row.
        assertEquals(before + "1:大家好\n4:进入\n5:分享\n2:关注\n150:高类型\n1:完\n", rows());
    }

    @Test
    public void listIsBatchedTrimmedPast400AndBadgesWhenScrolledUp() {
        config(TWO_TYPES, 2);
        enter();
        int before = room.mItems.size();
        // Adds system messages until the list holds 401 items in total.
        for (int i = before; i <= 400; i++) room.receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(ME, "m" + i));
        // The additions are queued, and the list changes only when the main looper runs the batch.
        assertEquals("nothing shown before the batch runs", before, room.mItems.size());
        idle(0);
        // Past 400, the oldest 200 are dropped: 401 - 200 = 201 rows remain, running from m200 to
        // m400.
        assertEquals("401 rows trimmed by 200", 201, room.mItems.size());
        assertTrue(rows().startsWith("-1:m200\n") && rows().endsWith("-1:m400\n"));
        idle(3000);
        View badge = room.findViewById(R.id.tv_has_new_message);
        room.receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(ME, "底部"));
        idle(300);
        assertEquals("at the bottom: no badge", View.GONE, badge.getVisibility());
        // Scrolling 300 px up moves the list off the bottom. The next message then shows the
        // badge, which hides again within 3 s.
        room.mRecyclerView.scrollBy(0, -300);
        room.receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(ME, "新"));
        idle(300);
        assertEquals(View.VISIBLE, badge.getVisibility());
        idle(3000);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void keyboardActionSendsOnceEmptyFieldToastsAndNamesMakeMentions() {
        config(TWO_TYPES, 2);
        enter();
        pushUntil("1:在的", msg(1, 5, 3, "在吗"), msg(1, 6, 3, "在的"));
        // An empty field only raises the empty_input toast and sends nothing.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(room.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());
        et.setText("早上好");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(200);
        assertTrue("shown at once", rows().endsWith("1:早上好\n"));
        assertEquals("", et.getText().toString());
        // Waits until the send queue drains, then one more second so the server's echo of the same
        // message has time to arrive.
        waitFor(() -> room.mWebSocketHandler.getSendedQueue().isEmpty());
        idle(1000);
        // Splitting with limit -1 counts every occurrence. Exactly one row means the echo was not
        // added a second time.
        assertEquals("the echo dropped", 1, rows().split("1:早上好", -1).length - 1);

        int n = room.mItems.size();
        // Row n-3 is user 5's 在吗 and n-2 is user 6's 在的, with the user's own 早上好 last.
        child(room.mRecyclerView, n - 3).performLongClick();
        idle(200);
        // A long click opens the comment bar and fills in "@u5 ". A plain click on another row
        // then replaces a mention nothing was typed after.
        assertEquals(View.VISIBLE, room.llComment.getVisibility());
        assertEquals("@u5 ", et.getText().toString());
        child(room.mRecyclerView, n - 2).performClick();
        idle(200);
        assertEquals("@u6 ", et.getText().toString());
        et.setText("@u6 你好");
        // Once text follows the mention, clicking another name leaves the field as it is.
        child(room.mRecyclerView, n - 3).performClick();
        idle(200);
        assertEquals("typed text keeps its mention", "@u6 你好", et.getText().toString());
    }

    @Test
    public void barrageSwitchPickerAndChargedBarrageComment() {
        // With a single type, the switch turns barrage mode on directly, uses that type's name as
        // the hint and opens no picker.
        config("[{\"t\":\"b3\",\"h\":\"单一弹幕\",\"p\":5}]", 1);
        server.setBalance(ME, 100);
        enter();
        View sw = room.llBarrageSwitch;
        assertEquals(View.VISIBLE, sw.getVisibility());
        click(sw);
        assertTrue(room.tvBarrageSwitch.isSelected());
        assertEquals("单一弹幕", et.getHint().toString());
        assertNull("one type: no picker", room.findViewById(R.id.barrage_list));
        click(sw);
        assertFalse(room.tvBarrageSwitch.isSelected());
        assertEquals(room.getString(R.string.comment_hint), et.getHint().toString());

        // With two types, turning the switch on opens the barrage_list picker. Choosing item 1
        // (b2) closes it and sets b2's hint.
        config(TWO_TYPES, 2);
        click(sw);
        child(room.findViewById(R.id.barrage_list), 1).performClick();
        assertNull(room.findViewById(R.id.barrage_list));
        assertEquals("高级弹幕", et.getHint().toString());
        click(room.findViewById(R.id.btn_comment));
        et.setText("弹幕来了");
        StringBuilder played = new StringBuilder();
        // Records the text of each view added to the barrage layout, to check what gets played.
        room.mBarrageAnimLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                played.append(((TextView) child).getText());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        click(room.findViewById(R.id.btn_send));
        // The barrage also shows as a list row with the sent text.
        waitFor(() -> rows().endsWith("24:弹幕来了\n"));
        assertEquals("played in the barrage layout", "用户42：弹幕来了", played.toString());
        // 100 minus b2's price of 10 leaves 90.
        assertEquals("charged the b2 price", 90, server.getBalance(ME));
        assertEquals("b2 keeps the text", "弹幕来了", et.getText().toString());
    }

    @Test
    public void giftRankFillsCachedAvatarsAndOpensUserPageOrSignIn() {
        config(TWO_TYPES, 2);
        enter();
        // A type-22 rank frame with ids 5 and 6. Avatars are filled in asynchronously from the
        // server's image path for each id.
        push("{\"p\":22,\"m\":{\"c\":\"榜\",\"rd\":[{\"id\":5,\"source\":1},{\"id\":6,\"source\":1}]}}");
        waitFor(() -> room.mRichData.size() == 2 && room.mRichData.get(1).avatar != null);
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/img/avatar_5.png", room.mRichData.get(0).avatar);
        // The second rank starts with id 6, whose avatar is already cached and shows at once,
        // followed by id 7, which is fetched.
        push("{\"p\":22,\"m\":{\"rd\":[{\"id\":6,\"source\":1},{\"id\":7,\"source\":1}]}}");
        waitFor(() -> room.mRichData.get(0).id == 6);
        assertNotNull("from the cache at once", room.mRichData.get(0).avatar);
        waitFor(() -> room.mRichData.get(1).avatar != null);
        assertFalse("22 is not a list row", rows().contains("22:"));

        View avatar = child(room.mLiveGiftrankRichRecyclerView, 0).findViewById(R.id.iv_avatar);
        avatar.performClick();
        // While logged in, the first avatar opens the user page for id 6. After login_user is
        // removed, the same click starts the login activity for a result.
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals("qsbk.app.action.USER_PAGE", page.getAction());
        assertEquals(6, page.getLongExtra("user_id", 0));
        PrefUtils.instance().removeKey("login_user");
        avatar.performClick();
        assertEquals("qsbk.app.action.LOGIN", shadowOf(room).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void giftRankAsksOnceForAnAvatarTheServerOmits() {
        AtomicInteger asks = new AtomicInteger();
        // Replaces the HttpClient singleton by reflection with one that counts requests tagged
        // live_user_avatar. The finally block sets it back to null.
        ReflectionHelpers.setStaticField(HttpClient.class, "sInstance", new HttpClient() {
            @Override
            public void get(String url, HttpCallback callback, String tag, boolean retry) {
                if ("live_user_avatar".equals(tag)) asks.incrementAndGet();
                super.get(url, callback, tag, retry);
            }
        });
        try {
            enter();
            // the stand-in server answers no avatar for an id it cannot read
            push("{\"p\":22,\"m\":{\"rd\":[{\"id\":-5,\"source\":1},{\"id\":6,\"source\":1}]}}");
            waitFor(() -> room.mRichData.size() == 2 && room.mRichData.get(1).avatar != null);
            // One more second shows no retry: the count stays at 1 and the avatar stays null.
            idle(1000);
            assertEquals(1, asks.get());
            assertNull(room.mRichData.get(0).avatar);
        } finally {
            ReflectionHelpers.setStaticField(HttpClient.class, "sInstance", null);
        }
    }
}
