package compat;

import android.net.IpPrefix;
import android.net.VpnService;

import java.net.InetAddress;

/** VPN builder calls of API 33 and later. */
public final class VpnBuilderCompat {
    private VpnBuilderCompat() {
    }

    public static IpPrefix ipPrefix(InetAddress address, int prefixLength) {
        return new IpPrefix(address, prefixLength);
    }

    public static VpnService.Builder excludeRoute(VpnService.Builder builder, IpPrefix prefix) {
        return builder.excludeRoute(prefix);
    }
}
