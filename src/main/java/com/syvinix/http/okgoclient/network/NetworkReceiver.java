/*
 * Process-wide singleton that tracks connectivity in a volatile flag, registered on the
 * application context so that no activity is held. register and unregister are synchronized; the
 * broadcast callback only reads the checker and writes the flag.
 */
package com.syvinix.http.okgoclient.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Keeps the network state up to date from connectivity broadcasts. Until it is registered the
 * network counts as available.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final NetworkReceiver INSTANCE = new NetworkReceiver();

    private Context registeredContext;
    private NetworkChecker networkChecker;
    /**
     * Volatile because onReceive writes it on the main thread while request threads read it.
     */
    private volatile boolean available = true;

    public static NetworkReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        Context app = context.getApplicationContext();
        // Registering again with the same application context only refreshes the flag; a different
        // context causes the old one to be unregistered first, so only one registration exists.
        if (app != registeredContext) {
            unregister(registeredContext);
            networkChecker = new NetworkChecker(app);
            app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredContext = app;
        }
        available = networkChecker.isAvailable();
    }

    public synchronized void unregister(Context context) {
        // Mismatched or null contexts are ignored, so an owner can only undo its own registration.
        if (registeredContext == null || context == null || context.getApplicationContext() != registeredContext) {
            return;
        }
        try {
            registeredContext.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // already gone
        }
        registeredContext = null;
        available = true;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Null until the first register.
     */
    public NetworkChecker getNetworkChecker() {
        return networkChecker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChecker checker = networkChecker;
        if (checker != null) {
            available = checker.isAvailable();
        }
    }
}
