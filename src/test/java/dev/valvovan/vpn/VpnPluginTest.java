/*
 * Exercises VpnPlugin's commands through Esempio's helpers and reads back what ShadowVpnDevice
 * recorded or was told to do. Each test starts by clearing that shadow's statics and building a
 * new activity, plugin and native core with avvia. Answers are compared as the text chiama
 * returns: the resolved JSON, or "rifiutato: " followed by the rejection message. Notification
 * state is checked through the text Esempio keeps in notifica.
 */
package dev.valvovan.vpn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.tauri.plugin.Invoke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import vpndevice.ShadowVpnDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnPluginTest {
    static final String TUNNEL = "accendi {\"sessione\":\"Casa\",\"mtu\":1400,"
            + "\"indirizzi\":[{\"indirizzo\":\"10.8.0.2\",\"prefisso\":24}],\"rotte\":[{\"indirizzo\":\"0.0.0.0\",\"prefisso\":0}],"
            + "\"dns\":[\"10.8.0.1\"],\"domini\":[\"casa.lan\"],\"escluse\":[{\"indirizzo\":\"192.168.1.0\",\"prefisso\":24}]}";
    /**
     * JUnit builds a new test object for each test, so every test gets its own Esempio.
     */
    final Esempio h = new Esempio();

    @Before
    public void avvia() {
        ShadowVpnDevice.reset();
        h.avvia();
    }

    @Test
    public void accendiProteggiSpegni() throws Exception {
        assertTrue(h.chiama(TUNNEL).matches("\\{\"fd\":\\d+}"));
        ShadowVpnDevice.Builder b = ShadowVpnDevice.last;
        // The builder's values appear in the order they were passed, each prefix as
        // address/length. The excluded route passes through IpPrefix, so it is printed via
        // getHostAddress.
        assertEquals("Casa 1400 [10.8.0.2/24] [0.0.0.0/0] [192.168.1.0/24] [10.8.0.1] [casa.lan]", b.session + " " + b.mtu + " "
                + b.addresses + " " + b.routes + " " + b.excludedRoutes + " " + b.dnsServers + " " + b.searchDomains);
        assertEquals("Connesso a Casa", h.notifica);
        // Descriptor 42 passes the shadow's protect check. A call with no fd is expected to answer
        // false.
        assertEquals("{\"protetto\":true}", h.chiama("proteggi {\"fd\":42}"));
        assertEquals("{\"protetto\":false}", h.chiama("proteggi {}"));
        TunnelService servizio = h.servizio.get();
        assertEquals("{}", h.chiama("spegni"));
        // After spegni the service's descriptor and the static instance are cleared. A later
        // proteggi is then rejected because no service is ready.
        assertNull(servizio.tunnelDescriptor);
        assertNull(TunnelService.instance);
        assertEquals("rifiutato: servizio VPN non pronto", h.chiama("proteggi {\"fd\":42}"));
    }

    @Test
    public void accendiRifiuta() throws Exception {
        // Empty arguments and an excluded route whose address does not parse are both expected to
        // fail as a failed start, with some detail after the prefix.
        assertTrue(h.chiama("accendi {}").startsWith("rifiutato: avvio del tunnel fallito: "));
        assertTrue(h.chiama(TUNNEL.replace("192.168.1.0", "[::g]")).startsWith("rifiutato: avvio del tunnel fallito: "));
        // refuse makes establish answer null; withholdNetwork lets establish succeed but shows no
        // TRANSPORT_VPN network. In both cases the start fails, and afterwards no descriptor is
        // kept.
        ShadowVpnDevice.refuse = true;
        assertEquals("rifiutato: avvio del tunnel fallito: Android non ha concesso la scheda di rete", h.chiama(TUNNEL));
        ShadowVpnDevice.refuse = false;
        ShadowVpnDevice.withholdNetwork = true;
        assertTrue(h.chiama(TUNNEL).endsWith("(TRANSPORT_VPN assente)"));
        assertNull(h.servizio.get().tunnelDescriptor);
    }

    @Test
    public void proteggiAttendeIlServizioCheParte() throws Exception {
        // Both calls are made without pumping Android, so the service has not been created yet.
        // proteggi must still be pending after 200 ms and resolve only once android() starts the
        // service.
        Invoke accendi = new Invoke(TUNNEL.substring(8)), proteggi = new Invoke("{\"fd\":7}");
        h.plugin.accendi(accendi);
        h.plugin.proteggi(proteggi);
        Thread.sleep(200);
        assertFalse(proteggi.answer.isDone());
        h.android();
        assertEquals("{\"protetto\":true}", proteggi.answer.get().toString());
        assertNotNull(accendi.answer.get());
    }

    @Test
    public void servizioENotifica() throws Exception {
        // Without a running service, aggiornaNotifica is rejected. The call with pausata true is
        // then expected to show the paused text with its two buttons.
        assertEquals("rifiutato: il servizio VPN non e' attivo per aggiornare la notifica",
                h.chiama("aggiornaNotifica {\"nome\":\"Casa\",\"profileId\":\"p1\"}"));
        h.chiama("aggiornaNotifica {\"nome\":\"Casa\",\"profileId\":\"p1\",\"pausata\":true}");
        assertEquals("In pausa: Casa [Riprendi] [Disconnetti]", h.notifica);
        assertEquals("Connesso a Casa [Pausa] [Disconnetti]", h.chiama("tocca resume"));
        assertEquals("In pausa: Casa [Riprendi] [Disconnetti]", h.chiama("tocca pause"));
        TunnelService servizio = h.servizio.get();
        // The disconnect button makes the service stop itself and clear the static instance.
        h.chiama("tocca disconnect");
        assertNull(TunnelService.instance);
        assertTrue(shadowOf(servizio).isStoppedBySelf());
        // avvia is expected to start the service in the foreground with notification id 1 and a
        // connecting text.
        assertEquals("{}", h.chiama("avvia"));
        assertEquals("Connessione in corso…", h.notifica);
        assertEquals(1, shadowOf(h.servizio.get()).getLastForegroundNotificationId());
        // With an empty profileId, a tap on pause is expected to leave the connected text
        // unchanged.
        h.chiama("aggiornaNotifica {\"nome\":\"Casa\",\"profileId\":\"\"}");
        assertEquals("Connesso a Casa [Pausa] [Disconnetti]", h.chiama("tocca pause"));
        // An unknown button action ("boh") must finish its command and leave the notification as
        // it was.
        h.activity.startService(new Intent(h.activity, TunnelService.class).setAction("vpnbox.notification.command")
                .putExtra("vpnbox.notification.action", "boh").putExtra("vpnbox.notification.profile", "p1"));
        h.android();
        assertFalse(h.servizio.get().commandRunning.get());
        assertEquals("Connesso a Casa [Pausa] [Disconnetti]", h.notifica);
    }

    @Test
    public void onRevokeChiudeIlTunnel() throws Exception {
        h.chiama(TUNNEL);
        h.servizio.get().onRevoke();
        assertNull(h.servizio.get().tunnelDescriptor);
    }

    @Test
    public void cartellePreparaENotifiche() throws Exception {
        // motori is expected to end in target, the nativeLibraryDir that avvia set.
        assertTrue(h.chiama("cartelle").matches("\\{\"motori\":.*target\",\"stato\":.*files\",\"lavoro\":.*cache\"}"));
        // By default no consent screen is needed, so the answer is true at once. With a prepare
        // intent set, chiama's pump answers the screen with RESULT_OK. Called directly and
        // cancelled, the answer is false.
        assertEquals("{\"concesso\":true}", h.chiama("prepara"));
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENSO"));
        assertEquals("{\"concesso\":true}", h.chiama("prepara"));
        Invoke no = new Invoke("{}");
        h.plugin.prepara(no);
        ShadowActivity.IntentForResult schermata = shadowOf(h.activity).getNextStartedActivityForResult();
        h.plugin.onActivityResult(schermata.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("{\"concesso\":false}", no.answer.get().toString());
        // With the permission already granted, nothing is requested. Once denied,
        // POST_NOTIFICATIONS is requested.
        shadowOf(h.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        h.chiama("richiediNotifiche");
        assertNull(shadowOf(h.activity).getLastRequestedPermission());
        shadowOf(h.activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        h.chiama("richiediNotifiche");
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(h.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void leggiENomeFile() throws Exception {
        File file = File.createTempFile("conf", null);
        file.deleteOnExit();
        // "più" is 4 bytes in UTF-8, since ù takes two. Four bytes give eight Base64 characters
        // ending in "==".
        Files.write(file.toPath(), "più".getBytes("UTF-8"));
        assertEquals("{\"testo\":\"più\"}", h.chiama("leggi {\"uri\":\"" + Uri.fromFile(file) + "\"}"));
        assertEquals("{\"base64\":\"cGnDuQ==\"}", h.chiama("leggiByte {\"uri\":\"" + Uri.fromFile(file) + "\"}"));
        try (RandomAccessFile grande = new RandomAccessFile(file, "rw")) {
            // 3L << 30 is 3 GiB, far above the 4 MB limit. leggi's rejection may carry more text
            // after the same start.
            grande.setLength(3L << 30);
        }
        assertEquals("rifiutato: il file supera i 4 MB", h.chiama("leggiByte {\"uri\":\"" + Uri.fromFile(file) + "\"}"));
        assertTrue(h.chiama("leggi {\"uri\":\"" + Uri.fromFile(file) + "\"}").startsWith("rifiutato: il file supera i 4 MB"));
        // A missing file is rejected with the FileNotFoundException's message.
        assertEquals("rifiutato: /nessun/file (No such file or directory)", h.chiama("leggi {\"uri\":\"file:///nessun/file\"}"));
        // A content URI with no cursor answers an empty object. The cursor set next gives column 0
        // for any column name and always has a first row.
        assertEquals("{}", h.chiama("nomeFile {\"uri\":\"content://documenti/1\"}"));
        shadowOf(h.activity.getContentResolver()).setCursor(Uri.parse("content://documenti/1"), new BaseCursor() {
            public int getColumnIndex(String colonna) { return 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int indice) { return "casa.conf"; }
            public void close() { }
        });
        assertEquals("{\"nome\":\"casa.conf\"}", h.chiama("nomeFile {\"uri\":\"content://documenti/1\"}"));
    }
}
