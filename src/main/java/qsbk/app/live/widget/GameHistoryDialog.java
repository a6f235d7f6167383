/*
 * Shows a loading text, then requests the room's past rounds with game_id and room_id and adds one
 * TextView row per entry of "h", each with its round id "gr" and a slot label. A missing or empty
 * array turns the text into the empty message, and a failure shows the error string in its place.
 */
package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.HttpCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.live.R;

/** The room's past rounds of the game: round id and the slot the table stopped on. */
public class GameHistoryDialog extends Dialog {

    public GameHistoryDialog(final Context context, final long gameId, final long roomId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_list_dialog);
        ((TextView) findViewById(R.id.tv_game_dialog_title)).setText(R.string.game_history_title);
        final TextView tvText = (TextView) findViewById(R.id.tv_game_dialog_text);
        final LinearLayout list = (LinearLayout) findViewById(R.id.ll_game_dialog_list);
        // The loading text stays until the callback replaces it or hides it.
        tvText.setText(R.string.game_history_loading);
        findViewById(R.id.btn_game_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        HttpClient.getInstance().get("https://live-api.example/game/history", new HttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("game_id", String.valueOf(gameId));
                params.put("room_id", String.valueOf(roomId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray array = response.optJSONArray("h");
                if (array == null || array.length() == 0) {
                    tvText.setText(R.string.game_history_empty);
                    return;
                }
                // The text is hidden only once at least one entry exists.
                tvText.setVisibility(View.GONE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // "r" indexes RollTableView.SLOTS; a missing key gives 0, the first slot.
                    int index = item.optInt("r");
                    TextView row = new TextView(context);
                    row.setTextColor(0xFF424242);
                    row.setText(context.getString(R.string.game_history_item, item.optLong("gr"),
                            index >= 0 && index < RollTableView.SLOTS.length ? RollTableView.SLOTS[index] : String.valueOf(index)));
                    list.addView(row);
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // The error string replaces the loading text and the list stays empty.
                tvText.setText(error);
            }
        }, "game_history", true);
    }
}
