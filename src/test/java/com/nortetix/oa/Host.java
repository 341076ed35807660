package com.nortetix.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.model.User;
import com.nortetix.oa.server.OfficeServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: one stub office server for the whole run (the app reads its
 * address from the system property oa.server once), reset to its seed before each test; services
 * the app starts are run as Android would run them; the main looper is idled until Retrofit's
 * answers have come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    private static OfficeServer server;

    protected static synchronized OfficeServer server() throws IOException {
        if (server == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = OfficeServer.start(port);
            System.setProperty("oa.server", server.url());
        }
        return server;
    }

    /** Each test starts with the server's seed and a new event bus (screens of earlier tests stay registered on the old one). */
    @Before
    public void resetServer() throws Exception {
        server().reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs a seeded user in the way LoginActivity does. */
    protected static void loginAs(int userId, String name) {
        NorteTixApplication.getInstance().setUserId(userId);
        NorteTixApplication.getInstance().setUser(new User(userId, name, name));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs started services and idles the main looper until the server and the app are quiet. */
    protected static void settle() {
        waitUntil(() -> false, 150);
    }

    /** Settles until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 10_000)) throw new AssertionError("condition not met in time");
    }

    private static boolean waitUntil(BooleanSupplier condition, long quietMillis) {
        long deadline = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        int served = -1;
        while (System.currentTimeMillis() < deadline) {
            boolean ranService = runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (ranService || server.inFlight() > 0 || server.served() != served || workersBusy()) {
                served = server.served();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Whether a Retrofit call or an AsyncTask of the app is running on its worker thread. */
    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((t.getName().startsWith("Retrofit-") || t.getName().startsWith("AsyncTask"))
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    private static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ran = true;
        }
        return ran;
    }

    /** The next activity the app started, as an Intent. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** All visible text below a view, one entry per line. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
