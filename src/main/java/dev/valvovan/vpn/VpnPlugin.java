package dev.valvovan.vpn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import d.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import tunnel.TunnelConfig;

/**
 * Plugin Tauri che gestisce il servizio VPN di Android, la sua notifica e la lettura
 * dei file scelti dall'utente.
 */
@TauriPlugin
public final class VpnPlugin extends Plugin {

    public final Activity activity;

    public VpnPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Restituisce le cartelle delle librerie native, dei file e della cache dell'app. */
    @Command
    public void cartelle(final Invoke invoke) {
        JSObject out = new JSObject();
        out.put("motori", activity.getApplicationInfo().nativeLibraryDir);
        out.put("stato", activity.getFilesDir().getAbsolutePath());
        out.put("lavoro", activity.getCacheDir().getAbsolutePath());
        invoke.d(out);
    }

    /**
     * Controlla se l'app e' gia' autorizzata a creare una VPN ({@code VpnService.prepare}).
     * Se manca il consenso apre il dialog di sistema, il cui esito arriva a {@link #consenso}.
     */
    @Command
    public void prepara(final Invoke invoke) {
        Intent consenso = VpnService.prepare(activity);
        if (consenso == null) {
            JSObject out = new JSObject();
            out.put("concesso", true);
            invoke.d(out);
        } else {
            e(invoke, consenso, "consenso");
        }
    }

    /** Chiude il tunnel e ferma il servizio in primo piano. */
    @Command
    public void spegni(final Invoke invoke) {
        TunnelService attivo = TunnelService.instance;
        if (attivo != null) {
            // The live tunnel is closed first. stopService is sent even when no instance exists.
            attivo.closeTunnel();
        }
        activity.stopService(new Intent(activity, TunnelService.class));
        invoke.c();
    }

    /** Avvia il servizio del tunnel e lo accende in background con gli argomenti ricevuti. */
    @Command
    public void accendi(final Invoke invoke) {
        ArgomentiAccendi argomenti = invoke.d.j(ArgomentiAccendi.class, invoke.c);
        // Il latch viene ricreato solo se il servizio non e' ancora in esecuzione.
        if (TunnelService.instance == null) {
            // Assigned before startForegroundService, so a proteggi call that arrives before the
            // service is up finds a latch and waits on it instead of failing at once. A service
            // that is already running keeps its current latch.
            TunnelService.startedLatch = new CountDownLatch(1);
        }
        activity.startForegroundService(new Intent(activity, TunnelService.class));
        new Thread(new Runnable() {
            /** Qualunque eccezione qui diventa un rifiuto verso il JS, anche «OutOfMemoryError». */
            @Override
            public void run() {
                String errore = null;
                JSObject out = new JSObject();
                try {
                    // Runs on its own thread, not the caller's: waits for the service started
                    // above, then brings the tunnel up on it. Any Throwable becomes the error text.
                    out.put("fd", TunnelService.attendiServizio()
                            .establishTunnel(new TunnelConfig(argomenti)));
                } catch (Throwable problema) {
                    // getMessage() may be null, which gives "avvio del tunnel fallito: null".
                    errore = "avvio del tunnel fallito: " + problema.getMessage();
                }
                if (errore == null) {
                    invoke.d(out);
                } else {
                    invoke.b(errore);
                }
            }
        }).start();
    }

    /**
     * Aggiorna la notifica del servizio. In pausa la mostra anche quando il servizio non e'
     * attivo, avviandolo con l'azione dedicata.
     */
    @Command
    public void aggiornaNotifica(final Invoke invoke) {
        ArgomentiNotifica argomenti = invoke.a(ArgomentiNotifica.class);
        if (argomenti.getPausata()) {
            String nome = argomenti.getNome();
            String profileId = argomenti.getProfileId();
            TunnelService attivo = TunnelService.instance;
            if (attivo != null) {
                attivo.showNotification(nome, profileId, true);
            } else {
                Intent intent = new Intent(activity, TunnelService.class);
                // With no running instance, the paused name and profile reach the service through
                // the intent action and extras rather than a direct call.
                intent.setAction("vpnbox.notification.show-paused");
                intent.putExtra("vpnbox.notification.name", nome);
                intent.putExtra("vpnbox.notification.profile", profileId);
                activity.startForegroundService(intent);
            }
        } else {
            TunnelService attivo = TunnelService.instance;
            // Outside pause, a live service is required. Without one the command fails and returns
            // before the final invoke.c().
            if (attivo == null) {
                invoke.b("il servizio VPN non e' attivo per aggiornare la notifica");
                return;
            }
            attivo.showNotification(argomenti.getNome(), argomenti.getProfileId(), false);
        }
        invoke.c();
    }

    /** Avvia il servizio VPN in background. */
    @Command
    public void avvia(final Invoke invoke) {
        new Thread(new Runnable() {
            /** Eccezioni e «OutOfMemoryError» finiscono come rifiuto, non come crash. */
            @Override
            public void run() {
                String errore = null;
                try {
                    TunnelService.attendiAvvio(activity);
                } catch (Throwable problema) {
                    errore = "avvio del servizio VPN fallito: " + problema.getMessage();
                }
                if (errore == null) {
                    invoke.c();
                } else {
                    invoke.b(errore);
                }
            }
        }).start();
    }

    /** Chiede il permesso delle notifiche su Android 13+, se non e' gia' concesso. */
    @Command
    public void richiediNotifiche(final Invoke invoke) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so nothing is
        // requested below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 7301);
        }
        // The user's answer is not awaited; this line runs right after the request is issued,
        // whatever is chosen.
        invoke.c();
    }

    /**
     * Esclude dal tunnel il socket indicato (VpnService.protect). Se il servizio non e'
     * ancora attivo lo attende in background.
     */
    @Command
    public void proteggi(final Invoke invoke) {
        ArgomentiProteggi argomenti = invoke.d.j(ArgomentiProteggi.class, invoke.c);
        TunnelService attivo = TunnelService.instance;
        if (attivo != null) {
            JSObject out = new JSObject();
            boolean protetto = attivo.protect(argomenti.getFd());
            if (protetto) {
                Log.i("VPNBox", "VpnService.protect socket riuscito");
            } else {
                Log.e("VPNBox", "VpnService.protect socket fallito");
            }
            out.put("protetto", protetto);
            invoke.d(out);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read only after no instance was found. With no start under way the latch is open
                // and the check below answers at once. The wait has no timeout.
                CountDownLatch avvio = TunnelService.startedLatch;
                if (avvio != null) {
                    try {
                        avvio.await();
                    } catch (InterruptedException interrotto) {
                        // Restores the interrupt flag and falls through, so the instance check
                        // below still decides the answer.
                        Thread.currentThread().interrupt();
                    }
                }
                // Read again after the wait, because the earlier read found no instance.
                TunnelService avviato = TunnelService.instance;
                if (avviato == null) {
                    invoke.b("servizio VPN non pronto");
                    return;
                }
                JSObject out = new JSObject();
                boolean protetto = avviato.protect(argomenti.getFd());
                if (protetto) {
                    Log.i("VPNBox", "VpnService.protect socket riuscito");
                } else {
                    Log.e("VPNBox", "VpnService.protect socket fallito");
                }
                out.put("protetto", protetto);
                invoke.d(out);
            }
        }).start();
    }

    /** Riceve l'esito del dialog di consenso VPN aperto da {@link #prepara}. */
    @ActivityCallback
    public void consenso(final Invoke invoke, a_2 risultato) {
        JSObject out = new JSObject();
        // concesso is true only on Activity.RESULT_OK; every other value gives false.
        out.put("concesso", risultato.d == Activity.RESULT_OK);
        invoke.d(out);
    }

    /** Legge come testo il file scelto dall'utente, fino a 4 MB. */
    @Command
    public void leggi(final Invoke invoke) {
        ArgomentiLeggi argomenti = invoke.d.j(ArgomentiLeggi.class, invoke.c);
        try {
            Uri uri = Uri.parse(argomenti.getUri());
            String testo;
            // try-with-resources closes the stream on every path, including the early returns.
            try (InputStream flusso = activity.getContentResolver().openInputStream(uri)) {
                if (flusso == null) {
                    invoke.b("non riesco ad aprire il file scelto");
                    return;
                }
                byte[] contenuto = leggiFinoA(flusso, 4 * 1024 * 1024);
                // The limit is 4 * 1024 * 1024 = 4,194,304 bytes, and a file of exactly that size
                // passes. At most one byte past the limit is read before this check.
                if (contenuto.length > 4 * 1024 * 1024) {
                    invoke.b("il file supera i 4 MB: non e' una configurazione VPN");
                    return;
                }
                testo = new String(contenuto, kotlin.text.Charsets.UTF_8);
            }
            JSObject out = new JSObject();
            out.put("testo", testo);
            invoke.d(out);
        } catch (Exception error) {
            String messaggio = error.getMessage();
            // Exceptions without a message get a fixed fallback text.
            invoke.b(messaggio == null ? "non riesco a leggere il file scelto" : messaggio);
        }
    }

    /** Legge il file scelto come byte e lo restituisce in base64, fino a 4 MB. */
    @Command
    public void leggiByte(final Invoke invoke) {
        ArgomentiLeggi argomenti = invoke.d.j(ArgomentiLeggi.class, invoke.c);
        try {
            Uri uri = Uri.parse(argomenti.getUri());
            byte[] contenuto;
            try (InputStream flusso = activity.getContentResolver().openInputStream(uri)) {
                if (flusso == null) {
                    invoke.b("non riesco ad aprire il file scelto");
                    return;
                }
                contenuto = leggiFinoA(flusso, 4 * 1024 * 1024);
                if (contenuto.length > 4 * 1024 * 1024) {
                    invoke.b("il file supera i 4 MB");
                    return;
                }
            }
            JSObject out = new JSObject();
            // NO_WRAP gives a single line with no newlines. A 4,194,304-byte file becomes
            // 5,592,408 characters (4 per 3 input bytes, padded).
            out.put("base64", Base64.encodeToString(contenuto, Base64.NO_WRAP));
            invoke.d(out);
        } catch (Exception error) {
            String messaggio = error.getMessage();
            invoke.b(messaggio == null ? "non riesco a leggere il file scelto" : messaggio);
        }
    }

    /** Legge il flusso fino a limite + 1 byte: quanto basta per sapere se supera il limite. */
    private static byte[] leggiFinoA(InputStream flusso, int limite) throws IOException {
        ByteArrayOutputStream letti = new ByteArrayOutputStream();
        byte[] blocco = new byte[8192];
        int n;
        while (letti.size() <= limite
                && (n = flusso.read(blocco, 0, Math.min(blocco.length, limite + 1 - letti.size()))) != -1) {
            letti.write(blocco, 0, n);
        }
        return letti.toByteArray();
    }

    /**
     * Recupera il nome visibile del documento scelto.
     * Fallisce in silenzio: senza nome risponde con un oggetto vuoto.
     */
    @Command
    public void nomeFile(final Invoke invoke) {
        ArgomentiLeggi argomenti = invoke.a(ArgomentiLeggi.class);
        JSObject out = new JSObject();
        try {
            Uri uri = Uri.parse(argomenti.getUri());
            // query may return null. In that case, as when the column is missing (index -1) or the
            // cursor is empty, no "nome" key is added.
            Cursor cursore = activity.getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursore != null) {
                try (Cursor chiudi = cursore) {
                    int indice = chiudi.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (indice >= 0 && chiudi.moveToFirst()) {
                        out.put("nome", chiudi.getString(indice));
                    }
                } catch (Exception ignorato) {
                    // Nome non recuperabile: non e' un errore della procedura.
                }
            }
        } catch (Exception ignorato) {
            // Uri non risolvibile: il nome resta assente.
        }
        // Always answered, with an empty object when no name was found.
        invoke.d(out);
    }
}
