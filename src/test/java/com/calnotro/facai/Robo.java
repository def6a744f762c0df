package com.calnotro.facai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.utils.SharedPrefs;

import backend.StubServer;

/** Shared test helper: a fresh stand-in server that the app's host setting points at, and looper waits. */
public final class Robo {
    private Robo() {
    }

    /**
     * Starts a fresh stand-in server and clears the app's state that outlives a test in this JVM: the
     * preferences SharedPrefs binds once, the logged-in user, and the screens of earlier tests still on
     * the app's event bus.
     */
    public static StubServer startServer() throws Exception {
        Field prefs = SharedPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((java.util.Map<?, ?>) handlers.get(App.eventBus)).clear();
        App.setUser(null);
        StubServer s = new StubServer();
        System.setProperty("facai.api.host", s.start());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    /**
     * Logs the seed user with this phone in, the way LoginActivity ends a login: the server's user
     * becomes the app's user.
     */
    public static UserModel login(StubServer server, String phone) {
        UserModel u = StubServer.GSON.fromJson(server.find("users", "mobile", phone), UserModel.class);
        App.setUser(u);
        return u;
    }

    /**
     * Runs the main looper (where xUtils delivers its callbacks), moving its clock on 50 ms a step, until
     * cond holds; fails after 20 s of real time.
     */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks v as a user does: xUtils drops an @Event click that comes within 300 ms of the one before. */
    public static void click(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts a frame of stacked views shows: its shown children from the top down, to the first with an opaque background. */
    public static List<String> shown(ViewGroup frame) {
        List<String> out = new ArrayList<>();
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            View c = frame.getChildAt(i);
            out.addAll(texts(c));
            if (c.getVisibility() == View.VISIBLE && c.getBackground() != null && c.getBackground().getOpacity() == PixelFormat.OPAQUE) break;
        }
        return out;
    }

    /** The first shown view under root whose text is text. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The MIME types of what the app has saved into the host's media store, sorted. */
    public static List<String> album() {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, MediaStore.MediaColumns.MIME_TYPE)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** Picks the row with this text in whichever list of the view holds it. */
    public static boolean pick(View v, String text) {
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return lv.performItemClick(null, i, 0) || true;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (pick(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Starts the manifest's launcher activity, as the host does. */
    public static Activity launch() {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calnotro.facai");
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the app asked for last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) throw new AssertionError("no activity started");
        try {
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
