package com.renrotix.listen;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renrotix.listen.helper.AudioPlayerServives;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;

import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does for the app and Robolectric leaves out: it lets the app draw overlays,
 * points the remote addresses at the stand-in server, hands bindService the audio service's
 * binder, and runs the services that startService asked for.
 */
public class AndroidHost {

    private static int port;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public AudioPlayerServives audioService;

    public AndroidHost() throws Exception {
        if (port == 0) {
            port = StandInServer.start(0);
        }
        System.setProperty("listen.service", "http://127.0.0.1:" + port);
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        audioService = service(AudioPlayerServives.class, null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerServives.class), audioService.onBind(null));
    }

    /** Runs every startService the app made since the last call; returns the last service started. */
    public Service runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Service last = null;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            try {
                last = service(Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<?> type, Intent intent) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService((Class<T>) type, intent).create();
            services.put(type, controller);
        } else if (intent != null) {
            controller.withIntent(intent);
        }
        if (intent != null) {
            controller.startCommand(0, 1);
        }
        return (T) controller.get();
    }

    /** Holds the main looper while the app's loaders finish their work (at most 10 s). */
    public static void loadersDone() throws InterruptedException {
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("unnamed.AsyncLoader")); i++) {
            Thread.sleep(20);
        }
    }

    /** Ends the app's loaders in the test that started them, so none posts into the next test's start. */
    public static void settle() throws InterruptedException {
        loadersDone();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's worker threads finish: runs the main looper until done holds (at most 8 s). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
