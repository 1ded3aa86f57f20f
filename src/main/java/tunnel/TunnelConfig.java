/*
 * Turns the arguments of accendi into the tunnel's settings. The session, MTU, DNS servers and
 * search domains are kept as given. Each list of network entries becomes a list of NetworkPrefix
 * values in the same order.
 */
package tunnel;

import dev.valvovan.vpn.ArgomentiAccendi;
import dev.valvovan.vpn.ArgomentiRete;

import java.util.ArrayList;
import java.util.List;

/** The tunnel's settings, built from the arguments of accendi. */
public final class TunnelConfig {
    public final String session;
    public final int mtu;
    public final ArrayList<NetworkPrefix> addresses;
    public final List<NetworkPrefix> routes;
    public final List<NetworkPrefix> excludedRoutes;
    public final List<String> dnsServers;
    public final List<String> searchDomains;

    public TunnelConfig(ArgomentiAccendi argomenti) {
        this.session = argomenti.getSessione();
        this.mtu = argomenti.getMtu();
        this.addresses = prefixes(argomenti.getIndirizzi());
        this.routes = prefixes(argomenti.getRotte());
        this.excludedRoutes = prefixes(argomenti.getEscluse());
        this.dnsServers = argomenti.getDns();
        this.searchDomains = argomenti.getDomini();
    }

    /**
     * Builds a list sized to the input, with one NetworkPrefix per entry in input order. An empty
     * list gives an empty list. A null list throws NullPointerException at size().
     */
    private static ArrayList<NetworkPrefix> prefixes(List<ArgomentiRete> reti) {
        ArrayList<NetworkPrefix> out = new ArrayList<>(reti.size());
        for (ArgomentiRete rete : reti) {
            out.add(new NetworkPrefix(rete.getIndirizzo(), rete.getPrefisso()));
        }
        return out;
    }
}
