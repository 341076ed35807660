/*
 * Drives the attendance screens under Robolectric against the test server. It covers signing in
 * and out with a location fix and a camera photo, per-field monthly sign statistics, and one staff
 * member's monthly detail. Each test logs in, opens an activity, and clicks through it. It then
 * checks what the views show, or what the server returns for the same records. Comparing the
 * server's served-request count before and after an action proves that the action sent nothing.
 * attend prepares the location and camera before the screen opens, and keeps the taken photo's
 * bytes for later comparison.
 */
package com.nortetix.oa;

import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortetix.oa.activities.AttendanceActivity_;
import com.nortetix.oa.activities.SignStatDetailActivity_;
import com.nortetix.oa.activities.SignStatListActivity_;
import com.nortetix.oa.activities.SignStatStaffListActivity_;
import com.nortetix.oa.dto.SignItemDetailDTO;
import com.nortetix.oa.model.SignItemDetail;
import com.nortetix.oa.server.Data;

import org.junit.Test;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AttendanceTest extends Host {

    /**
     * The location text the screen shows, and the server stores, for a fix at 31.2304,121.4737.
     */
    private static final String HERE = "31.230400,121.473700";
    /**
     * The text for the fix at 39.9042,116.4074, where Alice signs in; it must never appear among
     * Carol's days.
     */
    private static final String ELSEWHERE = "39.904200,116.407400";

    /**
     * Bytes of the picture taken by the latest attend call; a later call replaces them.
     */
    private byte[] photo;

    /**
     * The attendance screen with the device at lat/lng and a photo taken by the camera app, ready to
     * sign in or out.
     */
    private AttendanceActivity_ attend(double lat, double lng) throws Exception {
        // Location and camera are set before the activity opens, so the screen finds both in place
        // from its first frame.
        locate(lat, lng);
        installCamera();

        AttendanceActivity_ attendance = open(AttendanceActivity_.class, null);
        attendance.findViewById(R.id.activity_attendance_take_photo).performClick();
        // shoot returns the file the camera app wrote; its bytes are kept to compare with the
        // photo the server later serves.
        photo = Files.readAllBytes(shoot(attendance).toPath());
        ImageView preview = attendance.findViewById(R.id.activity_attendance_photo);
        // The preview fills in asynchronously; waiting for its drawable means the photo is
        // attached before the caller signs.
        waitUntil(() -> preview.getDrawable() != null);
        return attendance;
    }

    private static String month(int offset) {
        // With offset -1 this gives the month before the current one, rolling back across the year
        // as Calendar.add does.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, offset);
        // The yyyy-MM form the statistics screens show in their month field.
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    @Test
    public void signInAndOutWithPlaceAndPhoto() throws Exception {
        loginAs(2, "Bob Manager");
        AttendanceActivity_ attendance = attend(31.2304, 121.4737);
        // The fix set by attend is shown as this text before anything is sent.
        assertEquals(HERE, shown(attendance, R.id.activity_attendance_location));
        // The manager signs for a staff member of the site.
        row(attendance.findViewById(R.id.activity_attendance_staff_recyclerview), "Carol Staff").performClick();
        assertEquals("Carol Staff", shown(attendance, R.id.activity_attendance_user));
        // Sign-in and sign-out are each acknowledged in a dialog before the next step.
        click(attendance, R.id.activity_attendance_sign_in);
        assertEquals("Signed in", dialogMessage());
        click(attendance, R.id.activity_attendance_sign_out);
        assertEquals("Signed out", dialogMessage());

        // The server keeps both, with the place and the photo, as Carol's day.
        SignItemDetail day = fetch("Sign/GetUserSignDetailByDate?userId=3&monthStart=" + Data.now("yyyy-MM-dd"),
                SignItemDetailDTO.class).getItems().get(0);
        // Both addresses are stored from the same fix, and the on-duty time carries today's date.
        assertEquals(HERE, day.getOnAddr());
        assertEquals(HERE, day.getOffAddr());
        assertTrue(day.getOnTime().startsWith(Data.now("yyyy-MM-dd")));
        // The off-duty photo field holds a path that fetch can download; its bytes must equal
        // exactly what the camera wrote.
        assertArrayEquals(photo, fetch(day.getOffPhoto()));
    }

    @Test
    public void signNeedsAPhoto() throws Exception {
        loginAs(3, "Carol Staff");
        AttendanceActivity_ attendance = open(AttendanceActivity_.class, null);
        // If this count is unchanged after the click, the refused sign-in never reached the
        // server.
        int served = server().served();
        click(attendance, R.id.activity_attendance_sign_in);
        // Carol never opened the camera here, so signing in is refused with the take-photo prompt.
        assertEquals(attendance.getString(R.string.take_photo), dialogMessage());
        assertEquals(served, server().served());
    }

    @Test
    public void monthlyStatisticsPerField() throws Exception {
        loginAs(3, "Carol Staff");
        // One sign-in today for Carol is the only record, so only her current-month count becomes
        // 1.
        click(attend(31.2304, 121.4737), R.id.activity_attendance_sign_in);

        loginAs(2, "Bob Manager");
        SignStatListActivity_ stat = open(SignStatListActivity_.class, null);
        chooseField(stat, R.id.choose_field, "Head Office");
        ViewGroup rows = stat.findViewById(R.id.activity_sign_stat_recyclerview);
        assertEquals("Head Office", shown(stat, R.id.choose_field));
        assertEquals(month(0), shown(stat, R.id.current_month_textview));
        // One row per member of the chosen field: the name, then the days signed in this month.
        assertEquals("Alice Boss\n0天\nBob Manager\n0天\nCarol Staff\n1天\n", text(rows));
        // The previous month has no sign-ins, so every count there is 0; nxt brings the current
        // month's counts back.
        click(stat, R.id.prv);
        assertEquals(month(-1), shown(stat, R.id.current_month_textview));
        assertEquals("Alice Boss\n0天\nBob Manager\n0天\nCarol Staff\n0天\n", text(rows));
        click(stat, R.id.nxt);
        assertEquals("Alice Boss\n0天\nBob Manager\n0天\nCarol Staff\n1天\n", text(rows));
        chooseField(stat, R.id.choose_field, "North Site");
        // Another field lists only its own members.
        assertEquals("Dave Guard\n0天\n", text(rows));
    }

    @Test
    public void statisticsWaitForAChosenField() throws Exception {
        loginAs(2, "Bob Manager");
        SignStatListActivity_ stat = open(SignStatListActivity_.class, null);
        int served = server().served();
        // Paging months before any field is chosen must not send a request.
        click(stat, R.id.prv);
        assertEquals(served, server().served());

        // OK with no field picked closes the dialog and asks for nothing.
        click(stat, R.id.choose_field);
        DialogFragment dialog = (DialogFragment) stat.getFragmentManager().findFragmentByTag("fragment-choose-field");
        served = server().served();
        dialog.getView().findViewById(R.id.fragment_choose_field_positivebutton).performClick();
        // Lets the dismissal run before the fragment manager is asked for the dialog.
        settle();
        assertNull(stat.getFragmentManager().findFragmentByTag("fragment-choose-field"));
        assertEquals(served, server().served());
        assertEquals("Choose field", shown(stat, R.id.choose_field));
        // No field means no rows, and the chooser keeps its prompt text.
        assertEquals(0, ((ViewGroup) stat.findViewById(R.id.activity_sign_stat_recyclerview)).getChildCount());
    }

    @Test
    public void staffMonthlyDetailWithPhotos() throws Exception {
        loginAs(3, "Carol Staff");
        AttendanceActivity_ attendance = attend(31.2304, 121.4737);
        click(attendance, R.id.activity_attendance_sign_in);
        click(attendance, R.id.activity_attendance_sign_out);
        loginAs(1, "Alice Boss");
        // Alice's sign-in elsewhere must not be mixed into Carol's days below.
        click(attend(39.9042, 116.4074), R.id.activity_attendance_sign_in);

        // The boss picks Carol in last month's statistics, then pages to this month.
        SignStatListActivity_ stat = open(SignStatListActivity_.class, null);
        chooseField(stat, R.id.choose_field, "Head Office");
        click(stat, R.id.prv);
        row(stat.findViewById(R.id.activity_sign_stat_recyclerview), "Carol Staff").performClick();
        SignStatStaffListActivity_ staff = turn(follow(stat, SignStatStaffListActivity_.class)); // the month survives turning the phone
        assertEquals(month(-1), shown(staff, R.id.current_month_textview));
        // Carol had no days last month, so the list is empty.
        assertEquals(0, rows(staff, R.id.activity_sign_stat_staff_recyclerview).getChildCount());
        click(staff, R.id.nxt);
        staff = turn(staff); // and so do its days
        ViewGroup rows = rows(staff, R.id.activity_sign_stat_staff_recyclerview);
        assertEquals(month(0), shown(staff, R.id.current_month_textview));
        // Today's sign-in and sign-out form a single row.
        assertEquals(1, rows.getChildCount());
        String row = text(rows);
        assertTrue(row, row.contains(HERE) && !row.contains(ELSEWHERE));

        rows.getChildAt(0).performClick();
        SignStatDetailActivity_ detail = follow(staff, SignStatDetailActivity_.class);
        assertEquals(HERE, shown(detail, R.id.activity_sign_stat_detail_on_addr));
        assertEquals(HERE, shown(detail, R.id.activity_sign_stat_detail_off_addr));
        // The off-duty field begins with today's date.
        assertTrue(shown(detail, R.id.activity_sign_stat_detail_off_user).startsWith(Data.now("yyyy-MM-dd")));
        ImageView on = detail.findViewById(R.id.activity_sign_stat_detail_on_photo);
        ImageView off = detail.findViewById(R.id.activity_sign_stat_detail_off_photo);
        // Both photos load asynchronously from the server; the test ends once both drawables are
        // set.
        waitUntil(() -> on.getDrawable() != null && off.getDrawable() != null);
    }
}
