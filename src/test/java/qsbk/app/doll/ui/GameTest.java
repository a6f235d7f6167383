/*
 * Drives the roll-table game in a doll room end to end. Each test signs in, opens a connected doll
 * room with a balance of 100, and pushes game messages from the server as JSON. It then checks the
 * countdown, the bet labels, the queued bet requests, the dialogs and the balance shown in both
 * the game and the claw panel. game() puts every payload in game 4, round 88, so all messages
 * belong to one round. The first test walks a full round in order; the second covers what is
 * ignored before a round starts, how each slot maps to its bet id, and a message for another game.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.R;
import qsbk.app.live.model.GameBetRequest;
import qsbk.app.live.widget.GameHelpDialog;
import qsbk.app.live.widget.GameHistoryDialog;
import qsbk.app.live.widget.GameMVPDialog;
import qsbk.app.live.widget.GameResultDialog;
import qsbk.app.live.widget.GameWinDialog;
import qsbk.app.live.widget.RollTableGameView;

/** The roll-table game in a doll room, where the balance it updates shows in the claw panel. */
public class GameTest extends RoomTestBase {

    /**
     * SLOTS, OWN and FRAMES are parallel arrays ordered by bet id. Index k holds the tap target,
     * the own-bet label and the frame for id k+1, so the second test clicks SLOTS[2] and expects
     * id 3 in the request.
     */
    private static final int[] SLOTS = {R.id.iv_bet2, R.id.iv_bet4, R.id.iv_bet7, R.id.iv_bet12, R.id.iv_bet_wing, R.id.iv_bet_diamond};
    private static final int[] OWN = {R.id.btn_bet_num2, R.id.btn_bet_num4, R.id.btn_bet_num7, R.id.btn_bet_num12, R.id.btn_bet_num_wing, R.id.btn_bet_num_diamond};
    private static final int[] FRAMES = {R.id.fl_bet_2, R.id.fl_bet_4, R.id.fl_bet_7, R.id.fl_bet_12, R.id.fl_bet_wing, R.id.fl_bet_diamond};

    /**
     * The balance is set on the server before the room opens, so the room picks up 100 while
     * connecting. The wait ends only once the claw panel shows it. The returned game view lets
     * tests watch its children or its visibility.
     */
    private RollTableGameView openGame() {
        signIn();
        server.setBalance(ME, 100);
        openConnected(true);
        waitFor(() -> text(R.id.doll_catch_balance).equals("余额 100"));
        return (RollTableGameView) room.findViewById(R.id.game_view);
    }

    /** Game 4, round 88, sent by user i. */
    private void game(int p, long i, String m) {
        // p is the message type, i the sender id and m the payload. The caller's m must be
        // comma-joined JSON members without braces, appended after g 4 and gr 88, e.g.
        // "\"cd\":20".
        push("{\"p\":" + p + ",\"i\":" + i + ",\"o\":1,\"m\":{\"g\":4,\"gr\":88," + m + "}}");
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads the roll table's private selected index by reflection. -1 means no slot is selected,
     * as the second test asserts before any round.
     */
    private int selected() {
        return ReflectionHelpers.getField(room.findViewById(R.id.roll_table), "mSelectedIndex");
    }

    /**
     * The handler's queue of outgoing messages. A bet request leaves it once the server's echo is
     * matched, which the first test checks with contains.
     */
    private LinkedBlockingDeque<Object> sent() {
        return room.mWebSocketHandler.getSendedQueue();
    }

    private void click(int id) {
        room.findViewById(id).performClick();
    }

    @Test
    public void roundThroughServerBetDialogsAndPay() {
        RollTableGameView gameView = openGame();
        // Type 44 starts the round with a 20 s countdown. Waiting for "18" shows the countdown
        // ticking on the advancing looper clock, not just being set.
        game(44, 0, "\"cd\":20");
        waitFor(() -> text(R.id.tv_count_down).equals("18"));
        assertEquals(room.getString(R.string.live_game_rolltable_start), text(R.id.tv_tips));
        // Type 49 with gs 1 carries a running round's state: 15 s left, and slot id 2 holding 500
        // in total and 100 of this user's. Id 2 lands on the ×4 labels and makes its frame
        // visible.
        game(49, 0, "\"gs\":1,\"cd\":15,\"rb\":[{\"id\":2,\"t\":500,\"me\":100}]");
        waitFor(() -> text(R.id.tv_count_down).equals("13"));
        assertEquals("500", text(R.id.tv_bet4));
        assertEquals("100", text(R.id.btn_bet_num4));
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_bet_4).getVisibility());

        // Picks chip 3 and taps the ×7 slot. The newest queued request must read game 4, round 88,
        // slot id 3, o 3 and sender 42 (ME), joined as "4 88 3 3 42".
        click(R.id.bet_chip_3);
        click(R.id.iv_bet7);
        GameBetRequest bet = (GameBetRequest) sent().peekLast();
        assertEquals("4 88 3 3 42", bet.m.g + " " + bet.m.gr + " " + bet.m.r.id + " " + bet.m.o + " " + bet.i);
        // relayed back by the server as this user's 46: the chip flies and the sent entry is matched
        List<View> chips = new ArrayList<>();
        // The listener is attached after the click, so it catches the chip view added when the
        // echo arrives. Waiting for exactly one child means a single chip was added.
        gameView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                chips.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        waitFor(() -> chips.size() == 1);
        assertFalse(sent().contains(bet));
        // A 46 from user 5 updates slot 3's total to 1200 on the ×7 label.
        game(46, 5, "\"r\":{\"id\":3,\"t\":1200}");
        waitFor(() -> text(R.id.tv_bet7).equals("1200"));

        // Type 42 sets the balance to 555 and this user's amount on slot 3 to 10. The balance must
        // reach the user provider, the claw panel and the game panel alike.
        game(42, 0, "\"b\":555,\"rb\":[{\"id\":3,\"me\":10}]");
        waitFor(() -> text(R.id.btn_bet_num7).equals("10"));
        assertEquals(555, AppManager.getInstance().getUserInfoProvider().getBalance());
        assertEquals("余额 555", text(R.id.doll_catch_balance));
        assertEquals("555", text(R.id.tv_game_balance));

        // Type 45 gives result 7 in rg. The table starts moving (the index turns non-negative),
        // rests on 7 after 6 s of looper clock, and 4 s later the tips show the ready text.
        game(45, 0, "\"rb\":[{\"id\":1,\"gs\":{\"rg\":[7]}}]");
        waitFor(() -> selected() >= 0);
        idle(6000);
        assertEquals(7, selected());
        idle(4000);
        assertEquals(room.getString(R.string.live_game_rolltable_ready), text(R.id.tv_tips));

        // Type 47 addressed to ME with w 1 reports a win of 300 and a new balance of 900. The win
        // dialog shows the amount and the claw panel follows.
        game(47, ME, "\"w\":1,\"wn\":300,\"b\":900");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameWinDialog);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_game_dialog_text).contains("300"));
        assertEquals("余额 900", text(R.id.doll_catch_balance));
        // Type 43 lists the round's winners. Its result dialog puts a foreground on the content
        // layout, and after dismissing, a 100 ms idle lets that foreground be cleared.
        game(43, 0, "\"bb\":[{\"n\":\"小明\",\"w\":300}]");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameResultDialog);
        assertTrue(room.flLayoutContent.getForeground() != null);
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        assertNull(room.flLayoutContent.getForeground());

        // The history button is checked visible after opening the more menu. Its dialog fills in
        // one row for round 88, read as "第88局 ×2".
        click(R.id.btn_more);
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_history).getVisibility());
        click(R.id.btn_history);
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(history instanceof GameHistoryDialog);
        ViewGroup rounds = (ViewGroup) history.findViewById(R.id.ll_game_dialog_list);
        waitFor(() -> rounds.getChildCount() == 1);
        assertEquals("第88局 ×2", ((TextView) rounds.getChildAt(0)).getText().toString());
        // Opening help leaves the history dialog no longer showing; MVP then opens its own dialog.
        click(R.id.btn_help);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameHelpDialog);
        assertFalse(history.isShowing());
        click(R.id.btn_mvp);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameMVPDialog);

        // Tapping the game balance starts the pay action for a result with request code 103, the
        // same code the barrage pay path in StateTest expects.
        click(R.id.ll_game_balance);
        ShadowActivity.IntentForResult pay = shadowOf(room).getNextStartedActivityForResult();
        assertEquals("qsbk.app.action.PAY", pay.intent.getAction());
        assertEquals(103, pay.requestCode);
    }

    @Test
    public void ignoredBeforeRoundRoleSlotsAndResultsByReceiver() {
        RollTableGameView gameView = openGame();
        // These arrive before any 44, so no round is running. The tap sends nothing, and the 42,
        // 47 and 45 change no own label, selection, balance or dialog, even after the 44 and 6 s
        // of clock.
        click(R.id.iv_bet2);
        game(42, 0, "\"b\":1234,\"rb\":[{\"id\":2,\"me\":50}]");
        game(47, ME, "\"w\":1,\"wn\":5,\"b\":1234");
        game(45, 0, "\"rb\":[{\"id\":1,\"gs\":{\"rg\":[5]}}]");
        game(44, 0, "\"cd\":20");
        waitFor(() -> text(R.id.tv_count_down).equals("18"));
        idle(6000);
        assertTrue("nothing sent before 44/49", sent().isEmpty());
        assertEquals("", text(R.id.btn_bet_num4));
        assertEquals(-1, selected());
        assertEquals("余额 100", text(R.id.doll_catch_balance));
        assertFalse(ShadowDialog.getLatestDialog() instanceof GameWinDialog);

        // Builds rb entries for ids 1 to 6 with an own amount equal to the id, e.g.
        // {"id":3,"me":3}, separated by commas.
        StringBuilder rb = new StringBuilder();
        for (int r = 1; r <= 6; r++) {
            rb.append(r > 1 ? "," : "").append("{\"id\":").append(r).append(",\"me\":").append(r).append('}');
        }
        game(42, 0, "\"b\":1,\"rb\":[" + rb + "]");
        waitFor(() -> text(R.id.btn_bet_num_diamond).equals("6"));
        // Each slot shows its id as its own amount, its frame is visible, and tapping it sends
        // that id. This confirms the arrays' order matches the server ids.
        for (int k = 0; k < 6; k++) {
            assertEquals(String.valueOf(k + 1), text(OWN[k]));
            assertEquals(View.VISIBLE, room.findViewById(FRAMES[k]).getVisibility());
            click(SLOTS[k]);
            assertEquals(k + 1, ((GameBetRequest) sent().peekLast()).m.r.id);
        }

        // A 47 from the anchor puts its ar text in the tips. A 47 to ME with w 0 shows the
        // player-fail tip, leaves the balance at the 1 from the earlier 42 despite b 0, and opens
        // no win dialog.
        game(47, ANCHOR, "\"ar\":\"主播本局赢了\"");
        waitFor(() -> text(R.id.tv_tips).equals("主播本局赢了"));
        game(47, ME, "\"w\":0,\"b\":0");
        waitFor(() -> text(R.id.tv_tips).equals(room.getString(R.string.game_fail_player)));
        assertEquals("余额 1", text(R.id.doll_catch_balance));
        assertFalse(ShadowDialog.getLatestDialog() instanceof GameWinDialog);

        // A 44 with no sender for game 5, round 89 hides the game view, since it is not game 4.
        push("{\"p\":44,\"m\":{\"g\":5,\"gr\":89,\"cd\":20}}");
        waitFor(() -> gameView.getVisibility() == View.INVISIBLE);
    }
}
