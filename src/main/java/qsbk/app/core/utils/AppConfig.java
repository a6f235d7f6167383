/*
 * Holds the server config for live features in a lazily created singleton. updateConfigInfo
 * fetches it through HttpClient. On success, parse replaces the barrage list and its type-keyed
 * map and reads two integers. The registered UpdateCallback is then told of success or failure,
 * and finally of the end. Until a fetch succeeds, the list and map are empty and both numbers are
 * 0.
 */
package qsbk.app.core.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.BarrageItem;
import qsbk.app.core.net.HttpCallback;
import qsbk.app.core.net.HttpClient;

/**
 * The live config (barrage types, marquee level, stat percent), fetched from the live API.
 */
public class AppConfig {

    private static final String CONFIG_URL = "https://live-api.example/config";
    private static AppConfig sInstance;

    /**
     * parse replaces this list as a whole rather than editing it, so a list handed out earlier
     * keeps its old content.
     */
    private List<BarrageItem> mBarrageList = new ArrayList<>();
    /**
     * Index over the same items by type key, rebuilt together with the list.
     */
    private Map<String, BarrageItem> mBarrageMap = new LinkedHashMap<>();
    private int mQbaPercent;
    private int mEnterMarqueeMinLevel;
    private UpdateCallback mUpdateCallback;

    public static synchronized AppConfig instance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    /**
     * Runs on the main thread from onSuccess. A missing "barrage" array yields an empty list, and
     * missing numbers read as 0.
     */
    private void parse(JSONObject json) {
        List<BarrageItem> list = null;
        JSONArray barrage = json.optJSONArray("barrage");
        if (barrage != null) {
            list = new Gson().fromJson(barrage.toString(), new TypeToken<List<BarrageItem>>() {}.getType());
        }
        mBarrageList = list != null ? list : new ArrayList<BarrageItem>();
        Map<String, BarrageItem> map = new LinkedHashMap<>();
        for (BarrageItem item : mBarrageList) {
            // A repeated type key keeps its first position in the map but takes the later item's
            // data, so the price comes from the last entry.
            map.put(item.t, item);
        }
        mBarrageMap = map;
        mEnterMarqueeMinLevel = json.optInt("marquee_level");
        mQbaPercent = json.optInt("qba_percent");
    }

    public int getQbaPercent() {
        return mQbaPercent;
    }

    public List<BarrageItem> getBarrageList() {
        return mBarrageList;
    }

    public Map<String, BarrageItem> getBarrageMap() {
        return mBarrageMap;
    }

    public long getBarragePrice(String type) {
        BarrageItem item = mBarrageMap.get(type);
        // Unknown or unconfigured types cost 0.
        return item != null ? item.p : 0;
    }

    public int getEnterMarqueeMinLevel() {
        return mEnterMarqueeMinLevel;
    }

    public void setUpdateConfigCallback(UpdateCallback callback) {
        mUpdateCallback = callback;
    }

    /**
     * Fetches the config. The callback set by setUpdateConfigCallback is read when the answer
     * arrives.
     */
    public void updateConfigInfo(boolean force) {
        // Retry is on, so a network error gets one second attempt before onFailed.
        HttpClient.getInstance().get(CONFIG_URL, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The model is updated before the listener is told, so its onSuccess already reads
                // the new values.
                parse(response);
                if (mUpdateCallback != null) {
                    mUpdateCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (mUpdateCallback != null) {
                    mUpdateCallback.onFailed(code);
                }
            }

            @Override
            public void onFinished() {
                // Called after onSuccess or onFailed, so listeners can put shared cleanup here.
                if (mUpdateCallback != null) {
                    mUpdateCallback.onFinish();
                }
            }
        }, "config", true);
    }

    public interface UpdateCallback {
        void onSuccess();

        void onFailed(int code);

        void onFinish();
    }
}
