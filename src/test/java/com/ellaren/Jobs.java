/*
 * Shared steps for tests that talk to a local BackendServer. They start it and publish its address
 * through the ellaren.server system property, drive Robolectric's paused main looper while network
 * threads deliver answers, and sign in through AuthActivity. A test calls startServer first, then
 * signIn or waitUntil, and stop last, so no late answer reaches the next test.
 */
package com.ellaren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellaren.server.BackendServer;
import com.ellaren.ui.activity.AuthActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the job tests share: the server replacement, waiting for the app's network work, signing in. */
public final class Jobs {

    public static final String EMAIL = "ana@exemplo.com.br";
    public static final String PASSWORD = "senha123";

    private Jobs() {
    }

    /** Starts the server replacement and points the app at it (stop it with {@link #stop}). */
    public static BackendServer startServer() throws IOException {
        BackendServer server = BackendServer.start();
        System.setProperty("ellaren.server", server.url());
        return server;
    }

    /**
     * Lets the answers still on their way reach the app within this test (the next test's app would get
     * them otherwise), then stops the server replacement.
     */
    public static void stop(BackendServer server) {
        // Ten rounds of idle plus a 20 ms sleep give answers still in flight about 200 ms to
        // arrive and run their main-thread callbacks.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // The property is cleared before the server stops, so code that starts afterwards can't
        // pick up the address of a stopped server.
        System.clearProperty("ellaren.server");
        server.stop();
    }

    /** Runs the main looper until done holds; network answers come on OkHttp's threads meanwhile. */
    public static void waitUntil(String what, BooleanSupplier done) {
        // 500 rounds of 20 ms wait at least 10 s, plus the time spent idling and checking, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first runs callbacks already posted from network threads, so done sees their
            // effects in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out waiting for " + what);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the waiting itself goes on.
            Thread.currentThread().interrupt();
        }
    }

    /** Signs the seeded user in from the sign-in page, as the app does; returns the home screen's intent. */
    public static Intent signIn() {
        Context context = RuntimeEnvironment.getApplication();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        auth.loginWithCredentials(EMAIL, PASSWORD);
        // The one-slot array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] home = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the found intent
        // is kept here; calling it again would give the next one or null.
        waitUntil("the home screen after sign-in", () -> (home[0] = shadowOf(auth).getNextStartedActivity()) != null);
        assertNotNull(home[0]);
        return home[0];
    }
}
