package com.nortetix.oa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.model.User;
import com.nortetix.oa.server.OfficeServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: one stub office server for the whole run (the app reads its
 * address from the system property oa.server once), reset to its seed before each test; services
 * the app starts are run as Android would run them; the main looper is idled until Retrofit's
 * answers have come back. Below that, the small helpers every test uses to play the user, the
 * other apps on the device (camera, barcode scanner) and other people's devices.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    private static OfficeServer server;

    /** The screens this test opened, closed after it so they leave the event bus. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    protected static synchronized OfficeServer server() {
        if (server == null) {
            try {
                int port;
                // Port 0 lets the OS pick a free port. The socket is closed at once so the server
                // can bind that port.
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                server = OfficeServer.start(port);
            } catch (IOException e) {
                // The failure becomes an AssertionError so callers need no throws clause and the
                // test fails at once.
                throw new AssertionError(e);
            }
            // This is set only once the server is up, and only on the first call, so the address
            // the app reads once stays valid for the whole run.
            System.setProperty("oa.server", server.url());
        }
        return server;
    }

    /** Each test starts with the server's seed and a new event bus (screens of earlier tests stay registered on the old one). */
    @Before
    public void resetServer() throws Exception {
        server().reset();
        // This works only while EventBus keeps its default bus in a static field named
        // defaultInstance. If the library renames it, getDeclaredField throws and every test fails
        // here. Once the field is null, the next getDefault() builds a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Screens are torn down newest first, as a back stack would close them. Clearing the list
     * keeps controller() from finding the last test's screens.
     */
    @After
    public void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs a seeded user in the way LoginActivity does; the main screen then sets up the image loader. */
    protected static void loginAs(int userId, String name) {
        NorteTixApplication.getInstance().setUserId(userId);
        NorteTixApplication.getInstance().setUser(new User(userId, name, name));
        NorteTixApplication.initImageLoader();
    }

    /**
     * The name is taken from the server's seed for this id.
     */
    protected static void loginAs(int userId) {
        loginAs(userId, server().data.userName(userId));
    }

    /**
     * setup() runs create, start and resume. The controller is kept for turn, leave, comeBack,
     * cover and closeScreens.
     */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** The screen the app just started, checked to be of this class. */
    protected static Intent expect(Activity from, Class<?> cls) {
        // Each call takes one Intent off the started queue, so two calls check two successive
        // starts.
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the app just started, checking it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(cls, expect(from, cls));
    }

    /**
     * Screens are matched by identity, and only screens opened by this test through open or follow
     * are found.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) return (ActivityController<T>) screen;
        }
        throw new AssertionError(activity + " was not opened by this test");
    }

    /** Turns the phone: the screen is recreated from its saved state. */
    protected static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = controller(activity);
        // recreate() builds a new activity. Callers must use the returned instance, not the old
        // one.
        controller.recreate();
        settle();
        return controller.get();
    }

    /** The user leaves the screen for another one. */
    protected static void leave(Activity activity) {
        // This does not settle, so work the app starts on stop is still pending afterwards.
        controller(activity).pause().stop();
    }

    /** The user comes back to the screen left. */
    protected static void comeBack(Activity activity) {
        controller(activity).restart().resume();
        settle();
    }

    /** A dialog-style screen covers this one and closes again: paused and resumed, never stopped. */
    protected static void cover(Activity activity) {
        controller(activity).pause().resume();
        settle();
    }

    /** Runs started services and idles the main looper until the server and the app are quiet. */
    protected static void settle() {
        // The condition never holds, so this returns after 300 ms of quiet (30 rounds) or at the
        // ten-second deadline. The result is ignored.
        waitUntil(() -> false, 300);
    }

    /** Settles until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 10_000)) throw new AssertionError("condition not met in time");
    }

    private static boolean waitUntil(BooleanSupplier condition, long quietMillis) {
        long deadline = System.currentTimeMillis() + 10_000;
        // counted in rounds, not by the clock, so a pause of the whole JVM (a collection) is not quiet
        int quietRounds = 0;
        // No served count equals -1, so the first round always counts as busy.
        int served = -1;
        while (System.currentTimeMillis() < deadline) {
            boolean ranService = runStartedServices();
            // the screens' clock goes with the wall clock, so their frames and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked before the quiet test, so it wins even in a busy round.
            if (condition.getAsBoolean()) return true;
            if (ranService || server.inFlight() > 0 || server.served() != served || workersBusy()) {
                served = server.served();
                quietRounds = 0;
            } else if (++quietRounds * 10 >= quietMillis) {
                // Each quiet round counts as 10 ms. For example, 300 ms needs 30 quiet rounds in a
                // row.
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

    /** Answers come back on their own time: waits (up to ten seconds) until the app shows the expected one. */
    protected static void eventually(String expected, Supplier<String> actual) {
        // A timeout is swallowed so the assertion below reports both the expected and the actual
        // text.
        try {
            waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError late) {
            // the assertion below tells what was shown instead
        }
        assertEquals(expected, actual.get());
    }

    /** Whether a Retrofit call or an AsyncTask of the app is running on its worker thread. */
    private static boolean workersBusy() {
        // Workers are found by thread name prefix. A pool thread that is WAITING or TIMED_WAITING
        // counts as idle.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((t.getName().startsWith("Retrofit-") || t.getName().startsWith("AsyncTask"))
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The queue is drained, so a service started from another service's onStartCommand runs in the
     * same call. Each service is created fresh, given start id 1 and never destroyed.
     */
    private static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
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
        // This takes the Intent off the queue. It returns null when nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** All visible text below a view, one entry per line. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Empty texts add no line. Children are
     * visited depth-first in layout order: a row holding "Alice" and "Not checked in" gives
     * "Alice\nNot checked in\n".
     */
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

    /** The visible text of the screen's content. */
    protected static String screen(Activity activity) {
        return text(activity.findViewById(android.R.id.content));
    }

    /** The visible text of the screen's view with this id. */
    protected static String shown(Activity activity, int id) {
        // The trim drops the trailing newline, so a single TextView yields exactly its text.
        return text(activity.findViewById(id)).trim();
    }

    /** The screen's list with this id. */
    protected static ViewGroup rows(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the screen's view with this id, then settles. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the screen's options menu item with this id, then settles. */
    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest notice, confirm or picker dialog (progress dialogs aside). */
    private static AlertDialog dialog() {
        // Dialogs are searched newest first. A non-progress dialog that is not an AlertDialog
        // fails the cast. DatePickerDialog passes, being an AlertDialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no dialog shown");
    }

    /** The latest dialog's message, or null if it has none. */
    protected static String dialogMessage() {
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps OK on the latest dialog, then settles. */
    protected static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Sets the date in the date picker the app just opened and taps OK. */
    protected static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months run 0 to 11. For example, 2026-12-20 becomes updateDate(2026, 11, 20).
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        confirm();
    }

    protected static String today() {
        // ISO yyyy-MM-dd in the default time zone.
        return LocalDate.now().toString();
    }

    /** Types the text into the screen's EditText with this id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first child of a list whose text contains this. */
    protected static View row(ViewGroup list, String contains) {
        // This is a substring match, so the first row containing the text wins. On failure the
        // message holds the whole list's text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(contains)) return list.getChildAt(i);
        }
        throw new AssertionError(contains + " not in " + text(list));
    }

    /**
     * Taps the button that opens ChooseFieldDialogFragment, picks the field with this name in its
     * list (which FieldService fills) and taps OK; settles after each tap.
     */
    protected static void chooseField(Activity activity, int button, String name) {
        click(activity, button);
        // The tag must match the one the app shows the fragment with. Its view exists only after
        // the click has settled.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment-choose-field");
        row(dialog.getView().findViewById(R.id.fragment_choose_field_dialog_recyclerview), name).performClick();
        dialog.getView().findViewById(R.id.fragment_choose_field_positivebutton).performClick();
        settle();
    }

    /** The device's position, as the location hardware would report it. */
    protected static void locate(double lat, double lng) {
        // Permissions are granted before the fix is reported, and the fix is stamped with the
        // current time.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A camera app on the device, answering MediaStore.ACTION_IMAGE_CAPTURE. */
    protected static void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity starts only resolve to filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Writes a small real JPEG, as a camera does, to the file and returns it. */
    protected static File writeJpeg(File file) throws IOException {
        // An 8 by 8 RGB image with one coloured pixel, so the file decodes as a real JPEG.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 2, 0xcc3300);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * The camera app's answer to the capture the app just started: a small real JPEG in the file
     * the app put in MediaStore.EXTRA_OUTPUT, and RESULT_OK. Returns that file; does not settle.
     */
    protected static File shoot(Activity activity) throws IOException {
        Intent capture = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo goes to the path the app chose in EXTRA_OUTPUT. The result Intent below
        // carries no data, as with a camera that writes to that path.
        File photo = writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /**
     * The barcode scanner app's answer to the scan the app just started: the code read, or a
     * cancelled scan (null); then settles.
     */
    protected static void scan(Activity activity, String code) {
        Intent scan = nextStarted(activity);
        // A cancelled scan answers RESULT_CANCELED with no Intent at all.
        Intent result = code == null ? null : new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        settle();
    }

    /**
     * What the stub server answers at this API path (after api/), as another user's device asks it:
     * a GET, or a POST of the body when given (JSON if it starts with '{', else a form).
     */
    protected static String call(String path, String body) {
        try {
            // server().url() is expected to end in a slash.
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "api/" + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                // A body starting with "{" goes as JSON; anything else, like "Lat=1.5&Addr=Gate",
                // goes as a form. The body is sent exactly as given.
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a 4xx or 5xx answer getInputStream throws, and the test fails with that error.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stub server's JSON answer at this API path (after api/), read with its Gson. */
    protected static <T> T fetch(String path, Class<T> type) {
        // This uses the server's own Gson so field names match what it wrote.
        return server().gson.fromJson(call(path, null), type);
    }

    /** The bytes served at this URL (an uploaded file, a document). */
    protected static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
