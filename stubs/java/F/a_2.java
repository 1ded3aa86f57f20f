/* Stand-in for AndroidX's ColorUtils: its per-thread scratch value. */
package F;

public final class a_2 {
    public static final ThreadLocal a = new ThreadLocal();

    private a_2() {
    }
}
