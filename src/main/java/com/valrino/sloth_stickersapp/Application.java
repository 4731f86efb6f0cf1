package com.valrino.sloth_stickersapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orhanobut.hawk.Hawk;

/**
 * Starts Hawk before any screen reads it, and gives the helpers that have no context of their
 * own this application as one.
 */
public class Application extends android.app.Application {
    private static Application instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return instance;
    }

    /** True when the device has a connected network. */
    public static boolean isOnline() {
        // Uses the instance set in onCreate. A null manager, or no active network, gives false.
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before any activity is created, so every screen can read Hawk.
        Hawk.init(this).build();
    }
}
