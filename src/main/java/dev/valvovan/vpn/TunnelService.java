/*
 * Runs the Android VPN service in the foreground and exposes it to other threads through a static
 * instance and a start latch. onCreate posts a "connecting" notification under id 1 and opens the
 * latch, which attendiAvvio and attendiServizio wait on. establishTunnel builds the TUN interface
 * from a TunnelConfig, waits for Android to report a VPN network and keeps the descriptor until
 * closeTunnel, which also runs on destroy and revoke. Notification buttons send intents back to
 * this service; onStartCommand hands each to the native handler on its own thread, one command at
 * a time, and runCommand then reposts the notification or shuts down.
 */
package dev.valvovan.vpn;

import kotlin.jvm.internal.Intrinsics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tunnel.NetworkPrefix;
import tunnel.PrefixLabel;
import tunnel.TunnelConfig;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class TunnelService extends VpnService {
    /**
     * Set in onCreate before the latch opens and cleared in onDestroy; volatile so a thread
     * returning from the latch sees the new value.
     */
    public static volatile TunnelService instance;
    /**
     * Holds a descriptor only after establishTunnel has seen TRANSPORT_VPN; closeTunnel closes it
     * and resets it to null.
     */
    public ParcelFileDescriptor tunnelDescriptor;
    /**
     * This opens once onCreate has called startForeground. A latch of one stays open after that,
     * so waiting for a later start needs a fresh latch. It starts open: no start is under way.
     */
    public static volatile CountDownLatch startedLatch = new CountDownLatch(0);
    /**
     * Taken with compareAndSet in onStartCommand and released in runCommand's finally block, so a
     * button tap arriving while a command runs is dropped, not queued.
     */
    public final AtomicBoolean commandRunning = new AtomicBoolean(false);
    /**
     * Written by showNotification; establishTunnel passes it on, and while it is still null the
     * "running" notification it posts carries no buttons.
     */
    public volatile String profileId;
    /**
     * Reused by runCommand as the name shown after pause or resume, so it reads "VPN" if
     * showNotification never ran.
     */
    public volatile String displayName = "VPN";

    /**
     * Returns whether the native side carried out the command; if the native library is not loaded
     * the call throws UnsatisfiedLinkError, which runCommand catches.
     */
    private final native boolean nativeNotificationAction(String action, String profile);

    /**
     * Posts on the "tunnel" channel, which onCreate must have created first. Buttons appear only
     * when both name and id are non-null: paused gives Resume plus Disconnect, otherwise Pause
     * plus Disconnect. The request codes 1, 2 and 3 differ because intents that differ only in
     * extras count as equal, and with FLAG_UPDATE_CURRENT one shared code would leave every button
     * carrying the last action.
     */
    public final Notification buildNotification(String text, String profileName, String profileId, boolean isPaused) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification.Builder builder = new Notification.Builder(this, "tunnel").setContentTitle(getString(R.string.notification_title)).setContentText(text).setSmallIcon(android.R.drawable.ic_lock_lock).setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setOngoing(true);
        Intrinsics.checkNotNullExpressionValue(builder, "setOngoing(...)");
        if (profileName != null && profileId != null) {
            if (isPaused) {
                builder.addAction(new Notification.Action.Builder(null, getString(R.string.notification_action_resume), commandIntent(this, profileId, "resume", 3)).build());
            } else {
                builder.addAction(new Notification.Action.Builder(null, getString(R.string.notification_action_pause), commandIntent(this, profileId, "pause", 1)).build());
            }
            builder.addAction(new Notification.Action.Builder(null, getString(R.string.notification_action_disconnect), commandIntent(this, profileId, "disconnect", 2)).build());
        }
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Targets this same service with a custom action, so a tap arrives in onStartCommand with the
     * command word and profile id as extras.
     */
    public static final PendingIntent commandIntent(TunnelService context, String profileId, String action, int requestCode) {
        Intent intent = new Intent(context, TunnelService.class);
        intent.setAction("vpnbox.notification.command");
        intent.putExtra("vpnbox.notification.action", action);
        intent.putExtra("vpnbox.notification.profile", profileId);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(pendingIntent, "getService(...)");
        return pendingIntent;
    }

    /**
     * Reposts under id 1, the foreground notification's id, so it replaces that notification
     * rather than adding a second one; null arguments throw before any field changes.
     */
    public final void showNotification(String profileName, String profileId, boolean isPaused) {
        String text;
        Intrinsics.checkNotNullParameter(profileName, "nome");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        this.displayName = profileName;
        this.profileId = profileId;
        if (isPaused) {
            text = getString(R.string.notification_paused, profileName);
        } else {
            text = getString(R.string.notification_running, profileName);
        }
        Intrinsics.checkNotNull(text);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.notify(1, buildNotification(text, profileName, profileId, isPaused));
    }

    /** Starts the foreground service and waits for it as {@link #attendiServizio} does. */
    public static TunnelService attendiAvvio(Context context) throws InterruptedException {
        // Only a service that is not yet running gets a closed latch of one; for a running service
        // onCreate will not run again, so the latch stays open and the wait returns at once.
        if (instance == null) {
            startedLatch = new CountDownLatch(1);
        }
        context.startForegroundService(new Intent(context, TunnelService.class));
        return attendiServizio();
    }

    /** Waits up to five seconds for onCreate to open the latch, and answers the running service. */
    public static TunnelService attendiServizio() throws InterruptedException {
        TunnelService avviato = null;
        // await returns false after five seconds; instance is also read after success because
        // onDestroy may already have cleared it, and either case ends in the
        // IllegalStateException.
        if (startedLatch.await(5000L, TimeUnit.MILLISECONDS)) {
            avviato = instance;
        }
        if (avviato == null) {
            throw new IllegalStateException("il servizio VPN non e' partito entro 5 secondi");
        }
        return avviato;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published before countDown so a waiter released by the latch never reads null.
        instance = this;
        NotificationChannel notificationChannel = new NotificationChannel("tunnel", getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
        String text = getString(R.string.notification_connecting);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        // Passes null name and id, so this first notification has no buttons; calling
        // startForeground here is what lets the service live after startForegroundService.
        startForeground(1, buildNotification(text, null, null, false));
        startedLatch.countDown();
        Log.i("VPNBox", "VpnService foreground pronto");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String currentAction;
        // Only two actions are handled; any other intent, including the null one a sticky restart
        // delivers, just returns START_STICKY.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "vpnbox.notification.command")) {
            final String action = intent.getStringExtra("vpnbox.notification.action");
            final String profile = intent.getStringExtra("vpnbox.notification.profile");
            if (action != null) {
                String[] commands = {"pause", "resume", "disconnect"};
                LinkedHashSet<String> allowedCommands = new LinkedHashSet<>(MapsKt.mapCapacity(3));
                for (int index = 0; index < 3; index++) {
                    allowedCommands.add(commands[index]);
                }
                // The flag is taken last, only after the command word and profile pass; taking it
                // for a rejected command would leave it set forever, since no runCommand would run
                // to clear it.
                if (allowedCommands.contains(action) && profile != null && this.commandRunning.compareAndSet(false, true)) {
                    // The native call runs off the main thread so a slow handler cannot block the
                    // service's callbacks.
                    new Thread(() -> runCommand(this, action, profile)).start();
                }
            }
        } else {
            if (intent != null) {
                currentAction = intent.getAction();
            } else {
                currentAction = null;
            }
            // A missing name falls back to "VPN", but without a profile id nothing is posted at
            // all.
            if (Intrinsics.areEqual(currentAction, "vpnbox.notification.show-paused")) {
                String name = intent.getStringExtra("vpnbox.notification.name");
                if (name == null) {
                    name = "VPN";
                }
                String pausedProfile = intent.getStringExtra("vpnbox.notification.profile");
                if (pausedProfile != null) {
                    showNotification(name, pausedProfile, true);
                }
            }
        }
        // START_STICKY asks Android to restart the service after it is killed, redelivering a null
        // intent.
        return START_STICKY;
    }

    /**
     * If the native side refuses, only a warning is logged and the notification stays as it was.
     */
    public static final void runCommand(TunnelService tunnelService, String action, String profileId) {
        // On success, pause and resume repost with the stored display name, and disconnect closes
        // the tunnel and stops the service; any other word does nothing. The finally block
        // releases commandRunning even when the native call throws.
        try {
            if (tunnelService.nativeNotificationAction(action, profileId)) {
                switch (action) {
                    case "resume":
                        tunnelService.showNotification(tunnelService.displayName, profileId, false);
                        break;
                    case "pause":
                        tunnelService.showNotification(tunnelService.displayName, profileId, true);
                        break;
                    case "disconnect":
                        tunnelService.closeTunnel();
                        tunnelService.stopSelf();
                        break;
                }
            } else {
                Log.w("VPNBox", "Comando " + action + " non eseguito dal gestore VPN");
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e("VPNBox", "Gestore VPN nativo non disponibile", e);
        } finally {
            tunnelService.commandRunning.set(false);
        }
    }

    public final int establishTunnel(TunnelConfig config) throws PackageManager.NameNotFoundException, IOException, InterruptedException {
        Log.i("VPNBox", "VpnService establish richiesto: " + config.addresses.size() + " indirizzi, " + config.routes.size() + " rotte, " + config.dnsServers.size() + " DNS");
        Log.i("VPNBox", "VpnService configurazione TUN: routes=" + CollectionsKt.joinToString(config.routes, ", ", "", "", -1, "...", PrefixLabel.ROUTES) + "; dns=" + CollectionsKt.joinToString(config.dnsServers, ", ", "", "", -1, "...", null) + "; excluded=" + CollectionsKt.joinToString(config.excludedRoutes, ", ", "", "", -1, "...", PrefixLabel.EXCLUDED));
        // Any previous interface is closed first, so only one descriptor is ever held at a time.
        closeTunnel();
        VpnService.Builder session = new VpnService.Builder().setSession(config.session);
        session.setMtu(config.mtu);
        Intrinsics.checkNotNullExpressionValue(session, "setMtu(...)");
        ArrayList addressList = config.addresses;
        int size = addressList.size();
        for (int i = 0; i < size; i++) {
            NetworkPrefix address = (NetworkPrefix) addressList.get(i);
            session.addAddress(address.address, address.prefixLength);
        }
        Iterator it = config.routes.iterator();
        while (it.hasNext()) {
            NetworkPrefix route = (NetworkPrefix) it.next();
            session.addRoute(route.address, route.prefixLength);
        }
        Iterator it2 = config.excludedRoutes.iterator();
        while (it2.hasNext()) {
            NetworkPrefix excluded = (NetworkPrefix) it2.next();
            // Excluded routes take a prefix built from the parsed address. A malformed address
            // throws an IOException.
            session.excludeRoute(new IpPrefix(InetAddress.getByName(excluded.address), excluded.prefixLength));
        }
        Iterator it3 = config.dnsServers.iterator();
        while (it3.hasNext()) {
            session.addDnsServer((String) it3.next());
        }
        Iterator it4 = config.searchDomains.iterator();
        while (it4.hasNext()) {
            session.addSearchDomain((String) it4.next());
        }
        // Leaves this app's own traffic outside the tunnel.
        session.addDisallowedApplication(getPackageName());
        // establish returns null when the app lacks VPN permission, which ends in the last
        // IllegalStateException.
        ParcelFileDescriptor fd = session.establish();
        if (fd != null) {
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            // Poll for up to five seconds until Android reports a network with TRANSPORT_VPN
            long nanos = TimeUnit.MILLISECONDS.toNanos(5000L) + System.nanoTime();
            while (true) {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
                int length = allNetworks.length;
                int i2 = 0;
                while (true) {
                    if (i2 >= length) {
                        break;
                    }
                    Network network = allNetworks[i2];
                    i2++;
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        // Stored only on success; on the timeout and interrupt paths the
                        // descriptor is closed and the field stays null, as closeTunnel left it.
                        this.tunnelDescriptor = fd;
                        Log.i("VPNBox", "VpnService.Builder.establish riuscito; Android espone TRANSPORT_VPN");
                        String text = getString(R.string.notification_running, config.session);
                        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        notificationManager.notify(1, buildNotification(text, config.session, this.profileId, false));
                        // The int stays owned by the ParcelFileDescriptor, so it becomes invalid
                        // as soon as closeTunnel runs.
                        return fd.getFd();
                    }
                }
                // The deadline is checked after a full scan, so a VPN that appears just before the
                // five seconds run out is still found.
                if (System.nanoTime() >= nanos) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // An interrupted wait closes the descriptor too, as the timeout does.
                    fd.close();
                    throw e;
                }
            }
            fd.close();
            Log.e("VPNBox", "Builder.establish ha restituito un FD, ma Android non espone TRANSPORT_VPN");
            throw new IllegalStateException("Android non ha attivato la rete VPN (TRANSPORT_VPN assente)");
        }
        throw new IllegalStateException("Android non ha concesso la scheda di rete");
    }

    /**
     * Used by establishTunnel, runCommand, onDestroy and onRevoke; an IOException from close
     * passes through sneakyThrow so those callers need no throws clause, and the field is left set
     * when close fails.
     */
    public final void closeTunnel() {
        try {
            ParcelFileDescriptor parcelFileDescriptor = this.tunnelDescriptor;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            this.tunnelDescriptor = null;
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only tells Java that this path ends
            // here.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void onDestroy() {
        // The descriptor is released before instance is cleared, so a waiter never gets a null
        // instance while a tunnel is still open.
        closeTunnel();
        instance = null;
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // Called when the system takes the VPN away, for instance when another VPN starts; the
        // tunnel is closed and the service stops itself.
        closeTunnel();
        stopSelf();
        super.onRevoke();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates unchanged.
        throw (T) thrown;
    }
}
