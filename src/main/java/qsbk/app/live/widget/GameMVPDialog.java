/*
 * A title-less dialog that fills the shared text-dialog layout with the fixed MVP title and text.
 * Its close button dismisses it.
 */
package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import qsbk.app.live.R;

public class GameMVPDialog extends Dialog {

    public GameMVPDialog(Context context, long gameId) {
        super(context);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_text_dialog);
        ((TextView) findViewById(R.id.tv_game_dialog_title)).setText(R.string.game_mvp_title);
        ((TextView) findViewById(R.id.tv_game_dialog_text)).setText(R.string.game_mvp_text);
        // Dismissing is the only action. Nothing is reported back to whoever opened the dialog.
        findViewById(R.id.btn_game_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
