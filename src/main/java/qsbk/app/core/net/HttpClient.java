/*
 * Runs signed GET requests against the live API on a background pool and reports each outcome to
 * an HttpCallback on the main thread. get collects the callback's params, adds the user's source
 * fields, swaps the default API host for the configured one and signs the URL on the caller's
 * thread. request then fetches the URL, optionally retries once on an I/O error, and classifies
 * the answer. deliver posts one of onSuccess or onFailed followed by onFinished through the same
 * main-thread handler as the onPreExecute post, so they arrive in that order.
 */
package qsbk.app.core.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.utils.AppManager;

/**
 * GET requests of the live API, run off the UI thread; the callback is called on the UI thread.
 */
public class HttpClient {

    public static final String LIVE_SALT = ParamsHelper.LIVE_SALT;
    static final String LIVE_API_HOST = "https://live-api.example";
    /**
     * Milliseconds, used as both the connect and the read timeout of each attempt.
     */
    private static final int TIMEOUT = 15000;
    private static HttpClient sInstance;

    /**
     * Cached pool: each concurrent request gets its own thread, and idle threads are reused by
     * later requests.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback except getParams runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created once; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public static String convertParams(String url, Map<String, String> params, int type, String salt) {
        return ParamsHelper.convertParams(url, params, type, salt);
    }

    public void get(String url, final HttpCallback callback, String tag, final boolean retry) {
        // onPreExecute runs at once when called on the main thread; otherwise it is posted there,
        // ahead of any result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onPreExecute();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPreExecute();
                }
            });
        }
        Map<String, String> params = new HashMap<>();
        // Callback params go in first, so the source fields put below replace any keys with the
        // same names.
        Map<String, String> callbackParams = callback.getParams();
        if (callbackParams != null) {
            params.putAll(callbackParams);
        }
        // The user provider is used without a null check, so setUserInfoProvider must run before
        // the first request.
        AppManager.UserInfoProvider user = AppManager.getInstance().getUserInfoProvider();
        params.put("source", "" + user.getUserOrigin());
        params.put("source_id", "" + user.getUserId());
        // Only URLs written with the default host are rerouted, for example the config URL becomes
        // the configured domain plus "/config". Any other URL is used as given.
        if (url.startsWith(LIVE_API_HOST)) {
            url = DomainManager.getLiveApiDomain() + url.substring(LIVE_API_HOST.length());
        }
        // Signing happens here on the caller's thread with the live salt, before the pool takes
        // over.
        final String requestUrl = ParamsHelper.convertParams(url, params, 0, LIVE_SALT);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(requestUrl, callback, retry);
            }
        });
    }

    /**
     * Performs one fetch on a pool thread and turns it into a delivery. With retry true, an I/O
     * failure triggers one more attempt with retry false, so at most two tries happen.
     */
    private void request(String url, HttpCallback callback, boolean retry) {
        int status;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                status = conn.getResponseCode();
                // Statuses of 400 and above carry their text on the error stream, which may be
                // null when the server sent no body.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                body = in != null ? read(in) : "";
                // A non-200 answer with an empty body falls back to the status line text, so
                // onFailed still gets a message.
                if (status != 200 && TextUtils.isEmpty(body)) {
                    body = conn.getResponseMessage();
                }
            } finally {
                // Disconnect runs even when reading throws, so a failed attempt releases its
                // connection before any retry.
                conn.disconnect();
            }
        } catch (IOException e) {
            if (retry) {
                request(url, callback, false);
            } else {
                // Code -1 marks failures that have no HTTP status: network errors here and
                // unparsable bodies below.
                deliver(callback, null, -1, e.getMessage());
            }
            return;
        }
        // Any status other than 200, including other 2xx codes, fails with the status as the code
        // and the body as the message.
        if (status != 200) {
            deliver(callback, null, status, body);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A missing "err" reads as 0, so a JSON body without that field counts as success. Any
            // non-zero value fails with that value as the code and "err_msg" as the message, which
            // is empty when absent.
            int err = json.optInt("err");
            if (err == 0) {
                deliver(callback, json, 0, null);
            } else {
                deliver(callback, null, err, json.optString("err_msg"));
            }
        } catch (JSONException e) {
            deliver(callback, null, -1, e.getMessage());
        }
    }

    /**
     * Posts to the main thread. onFinished always follows the success or failure call, so cleanup
     * placed there runs after the outcome has been handled.
     */
    private void deliver(final HttpCallback callback, final JSONObject response, final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailed(code, message);
                }
                callback.onFinished();
            }
        });
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, decodes it as UTF-8 and closes it even when
     * a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
