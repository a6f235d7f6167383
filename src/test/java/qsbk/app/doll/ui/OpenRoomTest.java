/*
 * Opens plain, non-doll rooms against the local server. A live room lists its welcome as a system
 * row, and a typed comment comes back through the server yet is listed once. An ended room hides
 * the message list and the live layout.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import qsbk.app.doll.R;

public class OpenRoomTest extends RoomTestBase {

    @Test
    public void roomOpensShowsSystemMessageAndCommentComesBackThroughServer() {
        signIn();
        server.setRoom(ROOM, 1, "欢迎来到测试房间");
        openConnected(false);
        // System rows carry type -1 in rows(), so the welcome set on the server appears as "-1:"
        // plus its text.
        waitFor(() -> rows().contains("-1:欢迎来到测试房间"));
        assertTrue(((TextView) room.findViewById(R.id.tv_online_user_count)).getText().toString().endsWith("人"));
        assertTrue(room.findViewById(R.id.btn_comment).isShown());

        room.findViewById(R.id.btn_comment).performClick();
        ((EditText) room.findViewById(R.id.et_comment)).setText("你好");
        idle(600);
        room.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows().contains("1:你好"));
        // After 3 s more of clock, the server's echo must not add a second row. Splitting with
        // limit -1 counts matches: one match yields two pieces, hence the minus one.
        idle(3000);
        assertEquals("shown once, the echo dropped", 1, rows().split("1:你好", -1).length - 1);
    }

    @Test
    public void endedRoomShowsEndLayout() {
        signIn();
        // Status 0 with no welcome sets up an ended room, so open() is used without waiting for a
        // socket; the wait is for the room data to load.
        server.setRoom(ROOM, 0, null);
        open(false);
        waitFor(() -> room.mLiveRoom != null);
        assertEquals(View.GONE, room.findViewById(R.id.recyclerview).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.ll_living).getVisibility());
    }
}
