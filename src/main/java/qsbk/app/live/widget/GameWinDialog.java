/*
 * A title-less dialog on the shared text-dialog layout that shows the win title and a win message
 * formatted with num. Its close button dismisses it.
 */
package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import qsbk.app.live.R;

public class GameWinDialog extends Dialog {

    public GameWinDialog(Context context, long gameId, long num) {
        super(context);
        // The window feature is requested before setContentView, since Android rejects feature
        // requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_text_dialog);
        ((TextView) findViewById(R.id.tv_game_dialog_title)).setText(R.string.game_win_title);
        ((TextView) findViewById(R.id.tv_game_dialog_text)).setText(context.getString(R.string.game_win_text, num));
        // Closing is the only action, and nothing is reported back to the caller.
        findViewById(R.id.btn_game_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
