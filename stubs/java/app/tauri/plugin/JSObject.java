/* Stand-in for Tauri's Android JSObject: a JSON object whose put throws no checked exception. */
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    @Override
    public JSObject put(String name, boolean value) {
        return set(name, value);
    }

    @Override
    public JSObject put(String name, int value) {
        return set(name, value);
    }

    public JSObject put(String name, String value) {
        return set(name, value);
    }

    private JSObject set(String name, Object value) {
        try {
            super.put(name, value);
            return this;
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
    }
}
