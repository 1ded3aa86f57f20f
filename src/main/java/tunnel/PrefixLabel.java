package tunnel;

import java.util.function.Function;

/** Labels a prefix "address/prefixLength" in the tunnel's log lines. */
public enum PrefixLabel implements Function<NetworkPrefix, String> {
    ROUTES,
    EXCLUDED;

    @Override
    public String apply(NetworkPrefix prefix) {
        return prefix.address + "/" + prefix.prefixLength;
    }
}
