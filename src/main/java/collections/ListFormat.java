package collections;

import java.util.function.Function;

/** Joins items into one line of text. */
public final class ListFormat {
    private ListFormat() {
    }

    /** Items joined with ", ", each through the label, or as text when the label is null. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String join(Iterable items, Function label, int defaults) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(label == null ? String.valueOf(item) : label.apply(item));
        }
        return out.toString();
    }
}
