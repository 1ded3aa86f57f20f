/*
 * Stand-in for Tauri's Android Invoke: one call of a command from the web side, with its JSON
 * arguments and its one answer, which the host reads from {@link #answer}.
 */
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.CompletableFuture;

public class Invoke {
    /** The arguments' reader. */
    public final Json d = new Json();
    /** The arguments as JSON text. */
    public final String c;
    /** Completes with the resolved object, or exceptionally with the rejection's message. */
    public final CompletableFuture<JSObject> answer = new CompletableFuture<>();

    public Invoke(String args) {
        this.c = args;
    }

    /** The arguments read into the given {@code @InvokeArg} class. */
    public <T> T a(Class<T> type) {
        return d.j(type, c);
    }

    /** Resolves with no data. */
    public void c() {
        d(new JSObject());
    }

    /** Resolves with the given data. */
    public void d(JSObject data) {
        answer.complete(data);
    }

    /** Rejects with the given message. */
    public void b(String message) {
        answer.completeExceptionally(new Exception(message));
    }

    /** Reads JSON into the {@code @InvokeArg} classes through their setters. */
    public static final class Json {
        private final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        public <T> T j(Class<T> type, String json) {
            try {
                return mapper.readValue(json, type);
            } catch (Exception error) {
                throw new IllegalArgumentException("argomenti non validi: " + error.getMessage(), error);
            }
        }
    }
}
