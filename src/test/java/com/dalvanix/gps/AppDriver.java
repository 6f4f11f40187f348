/*
 * Test helper that runs the app's screens under Robolectric against a TrackingServer started on
 * free local ports. server() must come first in each test: it starts the server once per JVM,
 * writes its address to the tracking.server system property, and clears the statics of App and
 * IOClient. launch, follow, close and recreate keep one ActivityController per activity in a
 * shared map. waitFor and idle move the main looper's clock on, so that posted work and the app's
 * handling of replies run. signIn chains these steps into a full login.
 */
package com.dalvanix.gps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.TrackingServer;

/**
 * Drives the app under Robolectric as a user would, against the tracking server's stand-in: it
 * starts the server once, points the app at it through the tracking.server setting, runs the
 * main looper while requests are answered, and follows the activities the app starts.
 */
public final class AppDriver {
    public static final String USER = "0790000001", PASSWORD = "demo1234";
    public static final String LIMITED_USER = "0790000002", LIMITED_PASSWORD = "fleet5678";

    /**
     * Created by the first server() call and kept for the rest of the JVM; url holds its HTTP
     * address.
     */
    private static TrackingServer server;
    private static String url;
    /**
     * Maps each launched activity to its controller, so that close and recreate can drive its
     * lifecycle.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private AppDriver() {
    }

    /** Starts the stand-in server on free ports (once) and clears what the app keeps in statics and its socket. */
    public static TrackingServer server() {
        // Robolectric's log goes to stdout only when the app.log property is set; otherwise it is
        // dropped.
        org.robolectric.shadows.ShadowLog.stream = System.getProperty("app.log") != null ? System.out : null;
        if (server == null) {
            try {
                int http = freePort();
                // The first port serves HTTP and is the one the app is pointed at; the second goes
                // to the server and is not recorded here.
                server = TrackingServer.start(http, freePort());
                url = "http://127.0.0.1:" + http;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has its own server here: the setting names this one.
        System.setProperty("tracking.server", url);
        // Controllers left from the previous test are dropped without being paused, stopped or
        // destroyed.
        controllers.clear();
        resetStatics(App.class);
        // The last test's socket and listeners would take this test's live updates too.
        com.dalvanix.socketio.IOClient.getInstance().disconnect();
        resetStatics(com.dalvanix.socketio.IOClient.class);
        return server;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes before returning, so the port
        // is only likely to be free still when the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A new Robolectric application starts each test; the app's static caches must too. */
    private static void resetStatics(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Final and synthetic statics are skipped, so constants keep their values.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and collections are emptied in place, so holders of the same instance see
                // them empty; a long becomes 0, other primitives such as int or boolean keep their
                // last value, and any other object field becomes null.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (field.getType() == long.class) field.setLong(null, 0);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s of real time). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock while each round moves the looper 50 ms, so the app may
        // see far more than 10 s pass before the test gives up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task due within the next 50 ms of the looper's clock, delayed posts
            // included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // A short real pause gives threads outside the main looper time to answer before
                // the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Closes the activity as the platform does when its task is cleared or the app restarts. */
    public static void close(Activity activity) {
        // remove returns null for an activity not started by launch, follow or recreate, and the
        // chain then throws NullPointerException.
        controllers.remove(activity).pause().stop().destroy();
        idle(50);
    }

    /** Recreates the activity from its saved state, as the platform does on a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        // recreate produces a new activity instance, so the map is re-keyed from the old instance
        // to the new one.
        ActivityController<?> controller = controllers.remove(activity).recreate();
        controllers.put(controller.get(), controller);
        idle(50);
        return (T) controller.get();
    }

    /** Waits for the next activity the app starts and brings it up as the platform would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the intent is kept in the
        // one-element array for use after the lambda; it is polled on every waitFor round.
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // An intent without an explicit component throws NullPointerException here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fragment shown in the activity's frame_container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity) {
        // Null when frame_container holds no fragment; the cast is unchecked, so a wrong T fails
        // only where the result is used.
        return (T) activity.getSupportFragmentManager().findFragmentById(com.dalvanix.snipergmtccgps.R.id.frame_container);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Idles so that work posted by the click runs before the next step.
        idle(50);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Signs in from the login screen and returns the main screen once its units are loaded. */
    public static MainContainerActivity signIn(String username, String password) {
        // Resets the server setting and the statics first, so every sign-in starts from an empty
        // App.
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = launch(LoginActivity.class, intent);
        type(login, com.dalvanix.snipergmtccgps.R.id.et_mobile, username);
        type(login, com.dalvanix.snipergmtccgps.R.id.et_password, password);
        click(login, com.dalvanix.snipergmtccgps.R.id.btn_submit);
        Activity next = follow();
        // Throws ClassCastException if the login leads anywhere other than MainContainerActivity.
        MainContainerActivity main = (MainContainerActivity) next;
        waitFor("the units", () -> !App.getTrackerMap().isEmpty() && shown(main) != null);
        return main;
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has no size, so it is skipped and no file is
        // written.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; a directory that cannot be written shows up as the
        // stream's exception below.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
