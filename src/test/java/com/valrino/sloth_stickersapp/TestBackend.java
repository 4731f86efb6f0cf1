package com.valrino.sloth_stickersapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import backend.BackendServer;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: one backend stand-in for the whole run, which ApiClient reaches through api.url,
 * and a wait that lets the main looper run the network callbacks.
 */
public final class TestBackend {
    /**
     * Started lazily and kept for the whole run; reset() restores its data between tests.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * Synchronized so two first calls start only one server.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (IOException e) {
                // Wrapped so callers need no throws clause.
                throw new IllegalStateException(e);
            }
            // Set once, only after the server has started, so api.url always names a running
            // server.
            System.setProperty("api.url", server.url());
        }
        return server;
    }

    /** The backend stand-in as its data file has it, before a test. */
    public static BackendServer reset() {
        try {
            server().reset();
            // answers the app cached from an earlier test would hide the reset
            ((okhttp3.OkHttpClient) app.sticker2.ApiClient.getClient().callFactory()).cache().evictAll();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Already set by the server() call above.
        return server;
    }

    /** Posts a form to the backend stand-in, as a client other than the app would. */
    public static int post(String path, String form) throws IOException {
        // The path is joined directly before the two key segments, so it needs its own trailing
        // slash.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(server().url() + path + "API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the response code sends the form and waits for the answer.
        return connection.getResponseCode();
    }

    /** The view types of a list's rows, in order. */
    public static List<Integer> rowTypes(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 10 000 ms, checked before each step.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advances the main looper's clock 20 ms so posted and delayed callbacks run; the
            // short sleep lets network threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the condition or the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever the last callback posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the layout does once the user lets go: its refresh listener runs. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // A private field of SwipeRefreshLayout; if the library renames it, this fails as an
            // AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Turns the indicator on first, as the gesture does, so the listener sees a refresh in
            // progress.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the app would, with the backend stand-in running. */
    public static <T extends AppCompatActivity> T launch(Class<T> activity, Intent intent) {
        return start(activity, intent).get();
    }

    /** The same, keeping the controller that moves the activity through its lifecycle. */
    public static <T extends AppCompatActivity> ActivityController<T> start(Class<T> activity, Intent intent) {
        server();
        // The system starts the manifest's providers before any activity; Robolectric leaves it to us.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // setup() moves the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // Runs what the lifecycle methods posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
