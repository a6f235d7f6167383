/*
 * Checks how a plain room reacts to server messages that change its state. Covered are a barrage
 * sent without balance, the ranges of send error codes, stream pause and resume, statistics,
 * repush, admin changes, closing and balance updates. Many steps push a message and then a marker
 * comment, relying on in-order delivery to know the first was handled before asserting. Barrage
 * types come from a config the server serves; config() swaps it and hasBarrage() polls for it.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.utils.AppConfig;
import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.PrefUtils;
import qsbk.app.doll.R;

public class StateTest extends RoomTestBase {

    /** Frames run only as idle() moves the clock, so list animations don't move it on by themselves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Polls up to tries times, each 20 ms of looper clock and 10 ms of real time, then reports
     * whether the type is loaded. A small try count lets a test confirm that no reload happened.
     */
    private static boolean hasBarrage(String type, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !AppConfig.instance().getBarrageMap().containsKey(type); i++) {
            idle(20);
            Thread.sleep(10);
        }
        return AppConfig.instance().getBarrageMap().containsKey(type);
    }

    private void config(String type) {
        // Clears any update callback left from before, then has the server serve a config whose
        // only barrage type is the given one.
        AppConfig.instance().setUpdateConfigCallback(null);
        server.setConfig("[{\"t\":\"" + type + "\",\"h\":\"弹幕\",\"p\":5}]");
    }

    /** Pushes message json, then a comment after it, and waits until that comment is in the list. */
    private void pushAndMark(String json) {
        // The marker includes the json's hash, so a marker left by an earlier push with different
        // json cannot end this wait early.
        String mark = "标记" + json.hashCode();
        push(json);
        push("{\"p\":1,\"m\":{\"c\":\"" + mark + "\"}}");
        waitFor(() -> rows().contains("1:" + mark + "\n"));
    }

    /**
     * Waits until the newest dialog is an alert whose message equals the text exactly.
     */
    private static void dialogSays(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && text.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
    }

    private void shown(String json, String row) {
        push(json);
        waitFor(() -> rows().contains(row));
    }

    @Test
    public void barrageWithoutBalanceOpensPayDialogWhoseChargeGoesToPay() throws Exception {
        signIn();
        // The config must be loaded before the room opens, and the barrage switch set to b9, so
        // the comment is sent as a barrage. No balance was set on the server, which leads to the
        // charge prompt.
        config("b9");
        AppConfig.instance().updateConfigInfo(true);
        assertTrue(hasBarrage("b9", 500));
        PrefUtils.instance().putString("live_barrage_switch", "b9");
        openConnected(false);
        EditText comment = room.findViewById(R.id.et_comment);
        comment.setText("弹幕来了");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        dialogSays("余额不足，是否去充值？");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        ShadowActivity.IntentForResult pay = shadowOf(room).getNextStartedActivityForResult();
        assertEquals("qsbk.app.action.PAY", pay.intent.getAction());
        assertEquals(103, pay.requestCode);
    }

    @Test
    public void sendResultCodeRanges() throws Exception {
        signIn();
        openConnected(false);
        // code, server text (null: none), toast expected, config reloaded, barrage choice reset
        Object[][] cases = {
                {-99, "太快了", "太快了", false, false}, {-100, "配置变了", "配置变了", true, false},
                {-101, null, "发送失败", true, true}, {-103, "x", "x", true, true}, {-104, "y", "y", true, false},
                {-199, "z", "z", true, false}, {-200, "w", "w", false, false}, {-220, "v", "v", false, false},
                {-221, "静", null, false, false}, {-250, "静", null, false, false}, {-251, "u", "u", false, false}};
        for (Object[] c : cases) {
            int code = (Integer) c[0];
            // Each case gets its own barrage type, e.g. code -101 gives "k101", so a loaded type
            // can only come from this case's reload.
            String type = "k" + -code;
            config(type);
            // Resetting the choice to b1 for every case means an "off" read afterwards comes from
            // this code alone.
            PrefUtils.instance().putString("live_barrage_switch", "b1");
            ShadowToast.reset();
            pushAndMark("{\"p\":9,\"m\":{\"e\":" + code + (c[1] == null ? "" : ",\"c\":\"" + c[1] + "\"") + "}}");
            assertEquals("toast of " + code, c[2], ShadowToast.getTextOfLatestToast());
            // An expected reload gets 500 tries. Otherwise 30 tries are enough to show the type
            // stays absent.
            assertEquals("reload on " + code, c[3], hasBarrage(type, (Boolean) c[3] ? 500 : 30));
            assertEquals("reset on " + code, c[4], "off".equals(PrefUtils.instance().getString("live_barrage_switch", "off")));
        }
    }

    @Test
    public void suspendContinueStatisticsRepushAdminAndClose() {
        signIn();
        // A pull URL is set so the stream can be restarted after type 18.
        openConnected(false).mLive.pull_url = "rtmp://127.0.0.1/live/s7";
        // Type 17 adds its row and shows the connecting image. After 18 the player is still null
        // at 4.8 s and exists by 5.1 s.
        shown("{\"p\":17,\"m\":{\"c\":\"主播暂时离开\"}}", "17:主播暂时离开");
        assertEquals(View.VISIBLE, room.ivConnecting.getVisibility());
        shown("{\"p\":18,\"m\":{\"c\":\"主播回来了\"}}", "18:主播回来了");
        idle(4800);
        assertNull(room.mVideoPlayer);
        idle(300);
        assertNotNull("the stream restarts 5 s after 18", room.mVideoPlayer);

        // Type 19 sets the online count from i, shown as "321人".
        pushAndMark("{\"p\":19,\"m\":{\"i\":321,\"c\":5,\"d\":60,\"v\":9}}");
        waitFor(() -> "321人".equals(((TextView) room.findViewById(R.id.tv_online_user_count)).getText().toString()));
        // Type 25 adds no row; the marker proves it was handled before the check.
        pushAndMark("{\"p\":25,\"m\":{\"c\":\"重新推流\"}}");
        assertFalse(rows().contains("重新推流"));

        // Types 27 and 28 set the user's is_admin to 1 and 0, and each shows an alert with its own
        // text.
        pushAndMark("{\"p\":27,\"m\":{\"c\":\"你已成为管理员\"}}");
        assertEquals(1, room.mUser.is_admin);
        dialogSays("你已成为管理员");
        pushAndMark("{\"p\":28,\"m\":{\"c\":\"你已被取消管理员\"}}");
        assertEquals(0, room.mUser.is_admin);
        dialogSays("你已被取消管理员");

        // Type 12 adds its row; the room is not finishing at 4.8 s but is by 5.1 s.
        shown("{\"p\":12,\"m\":{\"c\":\"直播已结束\"}}", "12:直播已结束");
        idle(4800);
        assertFalse(room.isFinishing());
        idle(300);
        assertTrue("the room closes 5 s after 12", room.isFinishing());
    }

    @Test
    public void balanceFromConnectFromSignMessageAndAfterPay() {
        signIn();
        server.setBalance(ME, 77);
        // The room picks up the server's 77 on connect. Type 14 with b 88 then updates both the
        // label and the user provider.
        TextView balance = openConnected(true).findViewById(R.id.doll_catch_balance);
        waitFor(() -> "余额 77".equals(balance.getText().toString()));
        pushAndMark("{\"p\":14,\"m\":{\"c\":\"签到成功\",\"b\":88}}");
        assertEquals("余额 88", balance.getText().toString());
        assertEquals(88, AppManager.getInstance().getUserInfoProvider().getBalance());

        AppManager.getInstance().getUserInfoProvider().setBalance(99);
        // The pay result comes back cancelled, yet the label refreshes to the 99 set in the
        // provider beforehand.
        room.toPayActivity();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("余额 99", balance.getText().toString());
    }
}
