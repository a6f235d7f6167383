package qsbk.app.core.net.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Reads the whole response JSON as the given type with gson; null when it does not fit.
 */
public class ResponseParser {

    private final JSONObject mResponse;

    public ResponseParser(JSONObject response) {
        mResponse = response;
    }

    public <T> T getResponse(TypeToken<T> typeToken) {
        try {
            return new Gson().fromJson(mResponse.toString(), typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
