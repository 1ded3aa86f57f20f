/*
 * Plays the Tauri host and Android around VpnPlugin under Robolectric. esegui reads the command
 * file named by the comandi system property and prints each command with its outcome. chiama runs
 * one line. android pumps the main looper, starts or destroys TunnelService, accepts the VPN
 * consent screen and records the notification text. avvia must run first: it loads the native
 * library from target and resets TunnelService's static state. Two fields carry state between
 * calls: servizio holds the live service controller or null, and notifica holds the last
 * notification text seen.
 */
package dev.valvovan.vpn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.tauri.plugin.Invoke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Tauri's and Android's part for the plugin. Each line of the file -Dcomandi
 * names is "command {JSON args}" or "tocca action" (a tap on that notification button).
 */
@RunWith(RobolectricTestRunner.class)
public class Esempio {
    Activity activity;
    VpnPlugin plugin;
    ServiceController<TunnelService> servizio;
    String notifica = "";

    @Test
    public void esegui() throws Exception {
        avvia();
        // Blank lines are skipped. The printed label is the text before " {", so "accendi {...}"
        // prints as "accendi -> " followed by the answer, and a tap prints as "tocca action".
        for (String riga : Files.readAllLines(Paths.get(System.getProperty("comandi")))) {
            if (!riga.isBlank()) {
                System.out.println(riga.split(" \\{")[0].trim() + " -> " + chiama(riga.trim()));
            }
        }
    }

    /** A new app process: its activity, the plugin and the native core. */
    void avvia() {
        System.load(new File("target/libnucleo.so").getAbsolutePath());
        // TunnelService's statics outlive a single Esempio in the same JVM, so they are reset. A
        // latch whose count is already 0 never blocks await.
        TunnelService.instance = null;
        TunnelService.startedLatch = new CountDownLatch(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new VpnPlugin(activity);
        activity.getApplicationInfo().nativeLibraryDir = new File("target").getAbsolutePath();
        // Registers a launcher entry for this package that resolves to Activity, because
        // Robolectric's package manager starts with none.
        Intent lancio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = activity.getPackageName();
        app.activityInfo.name = Activity.class.getName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(lancio, app);
    }

    /** Runs one line and answers what the web side (or, for a tap, the notification) shows. */
    String chiama(String riga) throws Exception {
        // Splits at the first space only, so the JSON keeps its spaces. A bare command gives one
        // part and runs with "{}".
        String[] parti = riga.split(" ", 2);
        if (parti[0].equals("tocca")) {
            // Sends the PendingIntent of each notification button whose saved intent carries that
            // action name in vpnbox.notification.action.
            for (Notification.Action azione : notifica().actions) {
                if (shadowOf(azione.actionIntent).getSavedIntent().getStringExtra("vpnbox.notification.action").equals(parti[1])) {
                    azione.actionIntent.send();
                }
            }
            // The first pump delivers the started intent to the service. The loop then waits while
            // the service reports a command running. The second pump picks up a stop or a changed
            // notification.
            android();
            while (servizio != null && servizio.get().commandRunning.get()) {
                Thread.sleep(10);
            }
            android();
            return notifica;
        }
        Invoke invoke = new Invoke(parti.length > 1 ? parti[1] : "{}");
        try {
            // Finds the plugin method by the command name, taking an Invoke. An unknown name, or
            // an exception thrown by the method (unwrapped from InvocationTargetException),
            // becomes a rejection with that exception's toString.
            VpnPlugin.class.getMethod(parti[0], Invoke.class).invoke(plugin, invoke);
        } catch (ReflectiveOperationException errore) {
            invoke.b((errore.getCause() != null ? errore.getCause() : errore).toString());
        }
        // Pumps Android every 10 ms for up to 1000 rounds, about 10 seconds. Answers can arrive
        // from other threads or only after the consent screen is answered.
        for (int giro = 0; giro < 1000 && !invoke.answer.isDone(); giro++) {
            android();
            Thread.sleep(10);
        }
        android();
        try {
            return invoke.answer.getNow(null).toString();
        } catch (java.util.concurrent.CompletionException errore) {
            return "rifiutato: " + errore.getCause().getMessage();
        }
    }

    /** Android's part: services started and stopped, the consent screen, the notification. */
    void android() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The first started intent creates the service. Later ones go to the same controller
        // through withIntent. Each intent is then delivered with startCommand.
        for (Intent avvio; (avvio = shadowOf(activity).getNextStartedService()) != null; ) {
            servizio = servizio == null ? Robolectric.buildService(TunnelService.class, avvio).create()
                    : servizio.withIntent(avvio);
            servizio.startCommand(0, 1);
        }
        // A stop through stopService or stopSelf destroys the service and forgets the controller,
        // so the next start creates a new one.
        if (servizio != null && (shadowOf(activity).getNextStoppedService() != null
                || shadowOf(servizio.get()).isStoppedBySelf())) {
            servizio.destroy();
            servizio = null;
        }
        // Every screen opened for a result is answered with RESULT_OK through the plugin, standing
        // for the user's consent.
        ShadowActivity.IntentForResult consenso = shadowOf(activity).getNextStartedActivityForResult();
        if (consenso != null) {
            plugin.onActivityResult(consenso.requestCode, Activity.RESULT_OK, null);
        }
        // Summarises the notification as its text followed by each button title in brackets, for
        // example "Connesso a Casa [Pausa] [Disconnetti]", or "nessuna" when there is none. Only
        // changes are printed.
        Notification n = notifica();
        String testo = n == null ? "nessuna" : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        for (int i = 0; n != null && n.actions != null && i < n.actions.length; i++) {
            testo += " [" + n.actions[i].title + "]";
        }
        if (!testo.equals(notifica)) {
            notifica = testo;
            System.out.println("notifica: " + testo);
        }
    }

    Notification notifica() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
    }
}
