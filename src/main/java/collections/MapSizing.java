package collections;

/** Hash capacities. */
public final class MapSizing {
    private MapSizing() {
    }

    /** A capacity that holds n entries under the default load factor of 0.75 without a rehash. */
    public static int capacityFor(int n) {
        return (int) (n / 0.75f) + 1;
    }
}
