package qsbk.app.core.utils.websocket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * A small gson wrapper for the socket messages.
 */
public class ObjectMapper {

    private final Gson mGson = new Gson();

    /**
     * @return the object read from the JSON bytes, or null when they do not fit the class
     */
    public <T> T readValue(byte[] json, Class<T> clazz) {
        try {
            return mGson.fromJson(new String(json, StandardCharsets.UTF_8), clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String writeValueAsString(Object value) {
        return mGson.toJson(value);
    }
}
