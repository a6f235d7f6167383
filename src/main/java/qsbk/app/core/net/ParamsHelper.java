/*
 * Builds the signed query for API requests. The parameters are ordered by key and joined into a
 * plain text that is hashed with a salt. The encoded pairs and the resulting sign are then
 * appended to the URL.
 */
package qsbk.app.core.net;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ParamsHelper {

    public static final String LIVE_SALT = "qsbk_live_salt";

    /**
     * url + the params sorted by key (values URL-encoded) + sign, the md5 hex of the sorted
     * unencoded "k=v&k=v" string followed by the salt.
     */
    public static String convertParams(String url, Map<String, String> params, int type, String salt) {
        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder();
        if (params != null) {
            // The TreeMap sorts keys in natural string order, so the sign does not depend on the
            // iteration order of the caller's map. A null key throws here.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (plain.length() > 0) {
                    plain.append('&');
                    query.append('&');
                }
                plain.append(entry.getKey()).append('=').append(entry.getValue());
                // Only values are encoded, and only in the query; keys go in raw. For a=x y and
                // b=2, the plain text is "a=x y&b=2" and the query is "a=x%20y&b=2&sign=...".
                query.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
            }
        }
        // With no params, the query is just "sign=" plus the hash of the salt alone.
        if (query.length() > 0) {
            query.append('&');
        }
        query.append("sign=").append(md5(plain.toString() + salt));
        // A URL that already contains a "?" gets the new pairs after "&" instead.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps each byte in 0 to 255, so every byte prints as exactly two
                // lowercase hex digits and the result is 32 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is raised only by a broken runtime.
            throw new IllegalStateException(e);
        }
    }
}
