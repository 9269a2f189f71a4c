/*
 * Fans the system connectivity broadcast out to a static list of listeners. start registers a
 * single receiver on the application context, and each broadcast calls onConnectivityChanged on
 * every listener registered at that moment. Listeners can join or leave at any time, and the same
 * listener is never held twice.
 */
package com.zalmefen.connect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zalmefen.vodentertainer.AppClass;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells every listener when the network changes, through one receiver on the application context. */
public class ConnectivityMonitor {

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    /**
     * A copy-on-write list lets a listener remove itself, or let another listener be added, during
     * a dispatch without breaking the loop, because each loop walks a snapshot.
     */
    private static final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();
    /**
     * Holds the context the receiver was registered on; it is compared in start to avoid
     * registering twice.
     */
    private static Context registeredContext;

    public static void addListener(ConnectivityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    /** Registers the receiver once for the application context. */
    public static synchronized void start() {
        Context context = AppClass.getAppContext();
        // If start runs before the application context is set, it returns without recording
        // anything, so a later call can still register.
        if (context == null || context == registeredContext) {
            return;
        }
        registeredContext = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Listeners are called in the order they were added.
                for (ConnectivityListener listener : listeners) {
                    listener.onConnectivityChanged();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
