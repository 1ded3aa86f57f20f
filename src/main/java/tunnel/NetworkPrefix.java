package tunnel;

/** An address with its prefix length, as the VPN builder takes it. */
public final class NetworkPrefix {
    public final String address;
    public final int prefixLength;

    public NetworkPrefix(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }
}
