package tunnel;

import kotlin.jvm.functions.Function1;

/** Labels a prefix "address/prefixLength" in the tunnel's log lines. */
public enum PrefixLabel implements Function1<NetworkPrefix, String> {
    ROUTES,
    EXCLUDED;

    @Override
    public String invoke(NetworkPrefix prefix) {
        return prefix.address + "/" + prefix.prefixLength;
    }
}
