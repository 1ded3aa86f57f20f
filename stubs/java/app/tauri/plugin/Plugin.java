/*
 * Stand-in for Tauri's Android Plugin base: opens an intent for a result and hands the result to
 * the plugin's @ActivityCallback method of the given name.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class Plugin {
    private final Activity host;
    private final Map<Integer, Object[]> pending = new HashMap<>();
    private int nextRequest = 1;

    public Plugin(Activity activity) {
        this.host = activity;
    }

    /** Starts the intent for a result; the result goes to the callback of that name. */
    public void e(Invoke invoke, Intent intent, String callback) {
        int request = nextRequest++;
        pending.put(request, new Object[]{invoke, callback});
        host.startActivityForResult(intent, request);
    }

    /** The activity hands on here the result of a screen that {@link #e} opened. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        Object[] call = pending.remove(requestCode);
        if (call == null) {
            return;
        }
        Method callback = getClass().getMethod((String) call[1], Invoke.class, d.a_2.class);
        callback.invoke(this, call[0], new d.a_2(resultCode));
    }
}
