/*
 * Grants permissions, resets static state the app and its libraries keep across starts (through
 * reflection where no setter exists), and configures Robolectric's media player and service
 * binding. All of this runs before EllarenApplication.onCreate, so the app's own startup already
 * sees every reset and setting. The order inside matters only in that everything the superclass
 * reads on start must be in place before super.onCreate, which runs last.
 */
package com.ellaren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ellaren.chat.service.ChatFirebaseService;
import com.ellaren.core.view.Utils;
import com.ellaren.database.ItemDao;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.ffmpegcamerite.FFmpegDecoderEllaren;
import com.google.firebase.FirebaseApp;
import com.segment.analytics.Analytics;
import com.tutk.IOTC.Camera;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app as Robolectric runs it (robolectric.properties names it), doing the host's part of a
 * start: the normal permissions the manifest asks for are granted, and since every test starts the
 * app again in one JVM, Segment's per-process registry and the DAOs' caches are emptied as a new
 * process would have them; the device's media player opens any stream it is given after a moment,
 * with a picture size; a bind to one of the app's declared services creates the real service, as
 * the device does (Robolectric's robolectric.bindRealServices); and Firebase's init provider sets up
 * the default FirebaseApp before the app starts (anew each time: it lives in a static). The TUTK SDK
 * starts released, with no sessions, as in a new process; and the loader's part for the app's native
 * decoder is done: a device loads it (System.loadLibrary("ffmpeg-ellaren")), this host can't, and the
 * app never calls its native methods.
 */
public class TestEllarenApplication extends EllarenApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.FOREGROUND_SERVICE);
        try {
            // getDeclaredField throws NoSuchFieldException if a library or DAO field is renamed.
            // The catch below turns that into an IllegalStateException, so the run stops at start
            // instead of carrying state from the previous test.
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // The field is static, so the target object passed to set is null.
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            // So are the DAOs' caches of the stored user, whitelabel and chat groups, over a database that is new,
            // the chat group last on screen and the home screen's block of repeated taps.
            for (Field cache : new Field[]{UserDao.class.getDeclaredField("storeUser"),
                    WhitelabelDao.class.getDeclaredField("storeWhitelabel"), ItemDao.class.getDeclaredField("storeCameras")}) {
                // setAccessible is needed because these cache fields are not public; they are
                // static, so null is both the target and the value written.
                cache.setAccessible(true);
                cache.set(null, null);
            }
            ChatFirebaseService.clearActiveGroup();
            Field clickBlock = Utils.class.getDeclaredField("isClickBlocked");
            clickBlock.setAccessible(true);
            // Writing false means a test's first tap is not swallowed by a block left over from an
            // earlier test in the same JVM.
            clickBlock.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // Wrapping the exception as unchecked keeps onCreate's signature, and any missing
            // field stops the application from starting at all.
            throw new IllegalStateException(e);
        }
        Camera.e0();
        // With isLoaded true and loadError cleared, code that checks these flags proceeds as if
        // System.loadLibrary had succeeded.
        FFmpegDecoderEllaren.isLoaded = true;
        FFmpegDecoderEllaren.loadError = null;
        // A stream takes a moment to open in the device's media player, and has a picture size (which
        // ShadowMediaPlayer keeps in fields it has no setter for).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
        // The provider above gives every source a 60000 ms duration and a 1000 ms preparation
        // delay. This listener runs for each new MediaPlayer's shadow and writes 640×360 into its
        // private size fields through ReflectionHelpers.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        // A bind to one of the app's declared services creates that service and hands its binder on.
        System.setProperty("robolectric.bindRealServices", "true");
        // The default FirebaseApp is this start's: the push stand-in keeps its token per FirebaseApp.
        FirebaseApp.clearInstancesForTest();
        // clearInstancesForTest runs first because initializeApp throws an IllegalStateException
        // when a default FirebaseApp already exists in this JVM.
        FirebaseApp.initializeApp(this);
        // Called last so the app's own startup runs on top of every grant, reset and setting
        // above.
        super.onCreate();
    }
}
