/*
 * Exercises the patrol screens. This covers recording a patrol by scanning a field's code and
 * taking a photo, the checks on that form, committing a round, the personal and per-field patrol
 * lists, and the alarm that tells a guard a round is due. Data another device would have made is
 * posted straight to the stub server. Results are read back from its JSON answers, which Gson
 * turns into maps with Double numbers. The alarm tests read Robolectric's shadow of AlarmManager
 * to see what was scheduled.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.nortetix.oa.activities.LoginActivity_;
import com.nortetix.oa.activities.PatrolAddActivity_;
import com.nortetix.oa.activities.PatrolListActivity_;
import com.nortetix.oa.activities.PatrolStatActivity_;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatrolTest extends Host {

    // ---- shared with TourTest ----

    /** Opens the floating action menu and taps the sub-button carrying this tag. */
    static void fab(Activity activity, int tag) {
        // Both searches start from the screen's content view, so the buttons are found anywhere in
        // the layout. The main button is tapped first so that the sub-buttons exist to be found
        // and tapped.
        ViewGroup content = activity.findViewById(android.R.id.content);
        find(content, v -> v instanceof FloatingActionButton).performClick();
        // Boxing the int lets equals compare it with the view's Object tag; a tag of any other
        // type never matches.
        find(content, v -> v instanceof SubActionButton && Integer.valueOf(tag).equals(v.getTag())).performClick();
        settle();
    }

    /**
     * Searches depth first, checking a parent before its children and the children in index order.
     * It returns the first match, or null when nothing in the tree matches. A root that matches is
     * returned without looking at its children.
     */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String json) throws IOException {
        // Gson maps a raw List to maps whose numbers are Double, which is why callers compare
        // UserID with 4.0.
        return server().gson.fromJson(json, List.class);
    }

    static int status(String url) throws IOException {
        // Only the status code is read, for example 200 when the server has the image; the
        // response body is never opened.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static long minutesAfter(String time, int minutes) throws Exception {
        // The time is parsed to the minute in the default time zone, and the minutes are
        // multiplied as a long: 30 minutes adds 1,800,000 ms.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() + minutes * 60_000L;
    }

    /** A patrol recorded earlier on another device. */
    private static void patrolled(int user, int field, String tag) throws IOException {
        // Every such patrol has the same coordinates and the address Gate, so a shown address of
        // Gate comes from here.
        call("Patrol/AddPatrol", "Lat=1.5&Lng=2.5&Addr=Gate&UserID=" + user + "&FieldID=" + field + "&Tag=" + tag);
    }

    /**
     * The located position is shown with six decimals. The scanned text gives field 2 and the tag
     * North gate. The saved record must keep the user, the position and a photo the server can
     * serve. A second scan and submit then shows that a photo is not needed for every point.
     */
    @Test
    public void scanPhotoAndSubmitRecordsAPatrol() throws Exception {
        loginAs(4, "Dave Guard");
        locate(39.915, 116.404);
        installCamera();
        PatrolListActivity_ list = open(PatrolListActivity_.class, null);
        menu(list, R.id.action_patrol_add);
        PatrolAddActivity_ add = follow(list, PatrolAddActivity_.class);
        assertEquals("39.915000,116.404000", shown(add, R.id.tv_fragment_tour_add_patrol_result));
        cover(add);

        add.findViewById(R.id.btn_fragment_patrol_add_field).performClick();
        scan(add, "P, 2, North gate");
        assertEquals("Scanned:North gate", shown(add, R.id.btn_fragment_patrol_add_field));
        add.findViewById(R.id.fragment_patrol_add_photo).performClick();
        shoot(add);
        settle();
        click(add, R.id.btn_submit_patrol_add);

        assertEquals(add.getString(R.string.commit_success), dialogMessage());
        // Asks the server for field 2's patrols of today; one record means this submit saved
        // exactly one patrol.
        List<Map<String, Object>> kept = list(call("Patrol/PatrolByField?field=2&date=" + today(), null));
        assertEquals(1, kept.size());
        Map<String, Object> patrol = kept.get(0);
        assertEquals("North gate", patrol.get("Tag"));
        assertEquals(4.0, patrol.get("UserID"));
        assertEquals(39.915, (double) patrol.get("Lat"), 1e-9);
        assertEquals(116.404, (double) patrol.get("Lng"), 1e-9);
        // ImageUrl is relative, so it is appended to the server's base URL before the image is
        // requested.
        assertEquals(200, status(server().url() + patrol.get("ImageUrl")));

        add.findViewById(R.id.btn_fragment_patrol_add_field).performClick();
        scan(add, "P, 2, Generator shed");
        click(add, R.id.btn_submit_patrol_add); // the next point, without a new photo
        assertEquals(add.getString(R.string.commit_success), dialogMessage());
    }

    /**
     * Submitting before any scan asks for a scan. A cancelled scan shows a toast, while a
     * non-numeric field id or a code with only two parts raises the invalid code dialog. A photo
     * with no folder to hold it starts no camera.
     */
    @Test
    public void patrolFormChecksTheScanAndTheStorage() throws Exception {
        loginAs(4, "Dave Guard");
        installCamera();
        PatrolAddActivity_ add = open(PatrolAddActivity_.class, null);
        add.findViewById(R.id.btn_submit_patrol_add).performClick();
        assertEquals(add.getString(R.string.scan_qr), dialogMessage());

        add.findViewById(R.id.btn_fragment_patrol_add_field).performClick();
        scan(add, null);
        assertEquals(add.getString(R.string.scan_cancel), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_fragment_patrol_add_field).performClick();
        scan(add, "P, gate, North gate");
        assertEquals(add.getString(R.string.invalid_qr_code), dialogMessage());
        add.findViewById(R.id.btn_fragment_patrol_add_field).performClick();
        scan(add, "P,2");
        assertEquals(add.getString(R.string.invalid_qr_code), dialogMessage());

        // No place for the photo: the camera's folder cannot be made.
        new File(add.getFilesDir(), "images").createNewFile();
        add.findViewById(R.id.fragment_patrol_add_photo).performClick();
        assertEquals(add.getString(R.string.invalid_media_path), dialogMessage());
        assertNull(nextStarted(add));
        // Zero records for user 4 shows that none of the refused attempts was saved.
        assertEquals(0, list(call("Patrol/PatrolByUser?user=4&type=3", null)).size());
    }

    /**
     * Sub-button 2 of the floating menu reveals the round's submit button. After confirming, the
     * next alarm must be a wake-up alarm set 30 minutes after the server's latest round time; a
     * round at 10:00, for example, arms it for 10:30.
     */
    @Test
    public void committingARoundReArmsTheAlarm() throws Exception {
        loginAs(4, "Dave Guard");
        PatrolListActivity_ list = open(PatrolListActivity_.class, null);
        fab(list, 2);
        list.findViewById(R.id.btn_submit_patrol_round).performClick();
        assertEquals(list.getString(R.string.confirm_commit_patrol_round), dialogMessage());
        confirm();

        assertEquals("Patrol round committed", ShadowToast.getTextOfLatestToast());
        String latest = (String) server().gson.fromJson(call("Patrol/LatestPatrolRound?userId=4", null), Map.class).get("LatestTime");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(minutesAfter(latest, 30), alarm.triggerAtTime);
    }

    /**
     * Two patrols are recorded by different users in different fields. After choosing the fourth
     * spinner entry, the list must hold user 4's patrol with the user's name and today's date, and
     * not the Lobby patrol.
     */
    @Test
    public void myPatrolRecordsListOnlyMine() throws Exception {
        patrolled(4, 2, "North gate");
        patrolled(3, 1, "Lobby");
        loginAs(4, "Dave Guard");
        PatrolListActivity_ list = open(PatrolListActivity_.class, null);
        cover(list);
        ((Spinner) list.findViewById(R.id.fragment_patrol_list_spinner)).setSelection(3);
        settle();
        String shown = text(list.findViewById(R.id.fragment_patrol_list_recyclerview));
        assertTrue(shown, shown.contains("North gate") && shown.contains("Dave Guard " + today()) && shown.contains("Gate"));
        assertTrue(shown, !shown.contains("Lobby"));
        // Back leaves the screen: the first list is not on the back stack for Back to pop first
        assertEquals(0, list.getFragmentManager().getBackStackEntryCount());
    }

    /**
     * The manager sees the patrols of the chosen field and day: one row for the North gate patrol,
     * and none after stepping back a day.
     */
    @Test
    public void aFieldsPatrolsOfOneDay() throws Exception {
        patrolled(4, 2, "North gate");
        patrolled(3, 1, "Lobby");
        loginAs(2, "Bob Manager");
        PatrolStatActivity_ stat = open(PatrolStatActivity_.class, null);
        cover(stat);
        chooseField(stat, R.id.choose_field, "North Site");
        RecyclerView rows = stat.findViewById(R.id.fragment_patrol_list_recyclerview);
        assertEquals("North Site", shown(stat, R.id.choose_field));
        assertEquals(1, rows.getChildCount());
        assertTrue(text(rows), text(rows).contains("North gate") && text(rows).contains("Dave Guard"));

        click(stat, R.id.prev_day);
        assertEquals(0, rows.getChildCount());
        // The date label uses a two-digit year; the expected text is the current time minus
        // 86,400,000 ms, which is one day.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L)),
                shown(stat, R.id.date_text));
    }

    /**
     * With no field chosen, moving the day must neither call the server, as the unchanged request
     * count shows, nor raise an alert.
     */
    @Test
    public void noFieldChosenSendsNothing() throws Exception {
        loginAs(2, "Bob Manager");
        PatrolStatActivity_ stat = open(PatrolStatActivity_.class, null);
        int served = server().served();
        click(stat, R.id.next_day);
        assertEquals(served, server().served());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Logging in as guard schedules the round-due alarm. Sending its PendingIntent by hand, as
     * AlarmManager would at the trigger time, must show the due toast.
     */
    @Test
    public void loginSetsTheAlarmThatTellsTheRoundIsDue() throws Exception {
        LoginActivity_ login = open(LoginActivity_.class, null);
        type(login, R.id.login_username, "guard");
        type(login, R.id.login_password, "guard123");
        long before = System.currentTimeMillis();
        click(login, R.id.login_btn);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // No round yet: North Site's 30 minutes count from the login (to the minute).
        assertTrue(alarm.triggerAtTime > before + 29 * 60_000L && alarm.triggerAtTime <= System.currentTimeMillis() + 30 * 60_000L);
        alarm.operation.send();
        settle();
        assertEquals("The next patrol round is due", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAlarmWithoutAPatrolInterval() throws Exception {
        // The stub data is changed before the login, so the interval is already zero when the
        // login happens.
        server().data.field(2).PatrolMinutes = 0;
        LoginActivity_ login = open(LoginActivity_.class, null);
        type(login, R.id.login_username, "guard");
        type(login, R.id.login_password, "guard123");
        click(login, R.id.login_btn);
        // User id 4 shows the login itself succeeded, so the missing alarm comes from the zero
        // interval alone.
        assertEquals(4, NorteTixApplication.getInstance().getUserId());
        assertNull(alarms().getNextScheduledAlarm());
    }
}
