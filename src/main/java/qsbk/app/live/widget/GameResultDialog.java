/*
 * Builds a title-less list dialog from a round's best-bet results. The shared list layout's text
 * line is hidden, and one plain text row is appended per result. Each row is formatted from the
 * result's n and w fields through the game_result_item string.
 */
package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.BestBetResult;

/** The round's best bets, one row each. */
public class GameResultDialog extends Dialog {

    public GameResultDialog(Context context, List<BestBetResult> result, int gameId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_list_dialog);
        ((TextView) findViewById(R.id.tv_game_dialog_title)).setText(R.string.game_result_title);
        // The list layout is used here without its text line, so only the title, the rows and the
        // close button show.
        findViewById(R.id.tv_game_dialog_text).setVisibility(View.GONE);
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_game_dialog_list);
        // Rows keep the order of the given list. An empty list leaves only the title and the close
        // button, and a null list throws here.
        for (BestBetResult item : result) {
            TextView row = new TextView(context);
            // The colour is opaque (alpha FF), because the views are created in code and get no
            // style from the layout.
            row.setTextColor(0xFF424242);
            row.setText(context.getString(R.string.game_result_item, item.n, item.w));
            list.addView(row);
        }
        findViewById(R.id.btn_game_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
