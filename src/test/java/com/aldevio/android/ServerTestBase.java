/*
 * Base for every test here. Tests run under Robolectric, and each test class shares one
 * TrackingServer started on a free port. logIn writes the server address and API key through
 * DataSaver as a login would. waitFor polls the main looper for up to 10 seconds. startedActivity
 * and mapOf bridge two things Robolectric leaves undone: it records intents without starting them,
 * and it delivers the map callback asynchronously.
 */
package com.aldevio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.aldevio.android.api.API;
import com.aldevio.android.utils.DataSaver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/** Runs the app under Robolectric against the tracking server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static TrackingServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server take any free port; baseUrl reports the address it actually
        // bound.
        server = TrackingServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the server and the seed account's key as a login does. */
    protected static void logIn() throws IOException {
        DataSaver.getInstance(context()).save("server_base", server.baseUrl());
        // A real login request to the server. If the login fails, body() is null and this throws a
        // NullPointerException.
        String key = API.get(context()).login("demo@example.com", "demo123").execute().body().user_api_hash;
        DataSaver.getInstance(context()).save("api_key", key);
    }

    /** Idles the main looper, where Retrofit posts its callbacks, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because network threads run outside the looper. Each
        // round idles the main looper, checks the condition, then sleeps 20 ms so those threads
        // can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity of the given class that the activity started. */
    protected static Intent startedActivity(Activity activity, Class<?> started) {
        Intent intent;
        // Drains the started-activity queue, discarding intents with no component or another
        // class, until a match or an empty queue. A null result fails with the class name.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(started.getName())));
        assertNotNull(started.getSimpleName() + " not started", intent);
        return intent;
    }

    protected static GoogleMap mapOf(FragmentActivity activity, int fragmentId) {
        // The map arrives through a looper callback, so it is held in an AtomicReference that the
        // lambda can set and waitFor can poll.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }
}
