/*
 * Inflates a row container and an empty label, then on view creation requests the machine's catch
 * history using the machine id from the hosting activity's live extra. Success rebuilds the rows
 * from the response's "h" array, each with its "n" text and its "t" time as month-day hour:minute,
 * and shows the empty label when no row results. loadHistory can be called again to refresh.
 */
package qsbk.app.doll.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.HttpCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.doll.R;
import qsbk.app.doll.ui.LivePullActivity;

/**
 * The machine's recent catches: who caught and when, newest as the server orders them.
 */
public class DollHistoryFragment extends Fragment {
    private static final String URL_HISTORY = "https://live-api.example/doll/history";

    private LinearLayout mListView;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doll_history_fragment, container, false);
        mListView = (LinearLayout) view.findViewById(R.id.doll_history_list);
        mEmptyView = (TextView) view.findViewById(R.id.doll_history_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHistory();
    }

    public void loadHistory() {
        // The request needs the activity's intent, so nothing is sent while the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        CommonVideo live = activity != null ? (CommonVideo) activity.getIntent().getSerializableExtra(LivePullActivity.EXTRA_LIVE) : null;
        // Without the live extra or its doll detail the id falls back to 0, and the request is
        // still sent with "0".
        final int machineId = live != null && live.doll_detail != null ? live.doll_detail.doll_machine_id : 0;
        HttpClient.getInstance().get(URL_HISTORY, new HttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("machine_id", Integer.toString(machineId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                showHistory(response.optJSONArray("h"));
            }

            // A failure leaves the current rows and empty label as they are.
            @Override
            public void onFailed(int code, String reason) {
            }
        }, "doll_history", true);
    }

    private void showHistory(JSONArray items) {
        // The response can arrive after the fragment is detached or before the views exist; either
        // way it is dropped.
        if (!isAdded() || mListView == null) {
            return;
        }
        // Old rows are cleared so a reload replaces the list instead of appending to it.
        mListView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        int count = items != null ? items.length() : 0;
        for (int i = 0; i < count; i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped and do not count as rows for the empty
            // check.
            if (item == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.doll_history_item, mListView, false);
            ((TextView) row.findViewById(R.id.doll_history_name)).setText(item.optString("n"));
            ((TextView) row.findViewById(R.id.doll_history_time)).setText(format.format(new Date(item.optLong("t"))));
            mListView.addView(row);
        }
        // The empty label shows when the array is missing, is empty or holds no object entries.
        mEmptyView.setVisibility(mListView.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
