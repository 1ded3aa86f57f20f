/*
 * Stand-in for Android's VPN device, as Robolectric shadows of VpnService and VpnService.Builder.
 * The builder keeps what it was given; establish() hands out a real descriptor (a file under the
 * temporary folder) and, as Android does, makes a TRANSPORT_VPN network visible. Only a test's
 * own call withholds that network or makes establish() answer null. protect(int) accepts a
 * descriptor number of 0 or more.
 */
package vpndevice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(VpnService.class)
public class ShadowVpnDevice extends ShadowVpnService {
    public static volatile Builder last;
    public static volatile boolean refuse;
    public static volatile boolean withholdNetwork;

    @Implementation
    protected boolean protect(int socket) {
        return socket >= 0;
    }

    public static void reset() {
        ShadowVpnService.reset();
        last = null;
        refuse = false;
        withholdNetwork = false;
    }

    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        private VpnService.Builder real;
        public String session;
        public int mtu;
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> excludedRoutes = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> searchDomains = new ArrayList<>();

        @Implementation
        protected VpnService.Builder setSession(String session) {
            this.session = session;
            return real;
        }

        @Implementation
        protected VpnService.Builder setMtu(int mtu) {
            this.mtu = mtu;
            return real;
        }

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            addresses.add(address + "/" + prefixLength);
            return real;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            routes.add(address + "/" + prefixLength);
            return real;
        }

        @Implementation
        protected VpnService.Builder excludeRoute(IpPrefix prefix) {
            excludedRoutes.add(prefix.getAddress().getHostAddress() + "/" + prefix.getPrefixLength());
            return real;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            dnsServers.add(address);
            return real;
        }

        @Implementation
        protected VpnService.Builder addSearchDomain(String domain) {
            searchDomains.add(domain);
            return real;
        }

        /**
         * Ignores the package name and records nothing. Android's builder throws
         * NameNotFoundException for a package that is not installed and keeps any installed
         * package out of the tunnel.
         */
        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return real;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            last = this;
            if (refuse) {
                return null;
            }
            // On Android, establish returns the descriptor of a new TUN interface. Here it is an
            // ordinary temporary file opened read-write, so reads and writes go to that file.
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            ParcelFileDescriptor descriptor =
                    ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
            if (!withholdNetwork) {
                Context context = RuntimeEnvironment.getApplication();
                ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
                Network network = ShadowNetwork.newInstance(descriptor.getFd() + 1000);
                NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
                shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
                shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true,
                        NetworkInfo.State.CONNECTED));
                shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
            }
            return descriptor;
        }
    }
}
