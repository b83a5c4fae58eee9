// Stand-in for the app's backend, for tests and the start command: small org.json helpers.
// Android's org.json declares the checked JSONException where the Maven artifact does not;
// these helpers hide that difference, so the rest of the code compiles against either jar.
package apistub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    /** An object from alternating keys and values; a null value is stored as "". */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** The reply envelope of a success: errno 0 and an empty errdesc. */
    static JSONObject ok(Object... keysAndValues) {
        JSONObject o = obj(keysAndValues);
        put(o, "errno", 0);
        put(o, "errdesc", "");
        return o;
    }

    static JSONArray array(Collection<?> values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objects of a catalogue array; a missing array gives an empty list. */
    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }
}
