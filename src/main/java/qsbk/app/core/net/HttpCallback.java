package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

/**
 * Every method is optional. getParams runs on the calling thread, the others on the UI thread.
 */
public abstract class HttpCallback {

    public Map<String, String> getParams() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String message) {
    }

    public void onFinished() {
    }
}
