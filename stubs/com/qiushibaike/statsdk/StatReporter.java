// A plain stand-in for the maker's stats SDK: events are kept in memory and forceReport writes them to the log.
package com.qiushibaike.statsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatReporter {

    private static final String TAG = "StatReporter";
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void onEvent(Context context, String... values) {
        sEvents.add(TextUtils.join(",", values));
    }

    public static synchronized void forceReport(Context context) {
        for (String event : sEvents) {
            Log.i(TAG, event);
        }
        sEvents.clear();
    }
}
