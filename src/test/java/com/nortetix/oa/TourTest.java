/*
 * Robolectric tests for the field-work (tour) screens: recording a tour with position, photo and
 * field, the form's checks, a user's own tour list and detail, and a manager's daily view of
 * everyone's tours. toured seeds tours straight through the server API, and tours reads them back,
 * so assertions check what reached the server rather than only what the screen shows. Every UI
 * test logs in before it opens an activity.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.nortetix.oa.activities.TourAddActivity_;
import com.nortetix.oa.activities.TourDetailActivity_;
import com.nortetix.oa.activities.TourListActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.nortetix.oa.PatrolTest.fab;
import static com.nortetix.oa.PatrolTest.list;
import static com.nortetix.oa.PatrolTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TourTest extends Host {

    /** Field work recorded earlier on another device. */
    private static void toured(int user, int field, String addr, String remark) throws IOException {
        // Posts a tour at fixed coordinates 30.5, 114.3 for the given user and field id, without
        // going through the form.
        call("Tour/AddOverTime", "lat=30.5&lng=114.3&addr=" + addr + "&user=" + user + "&field=" + field + "&remark=" + remark);
    }

    private static List<Map<String, Object>> tours(int user) throws IOException {
        // The "Tours" value is turned back into JSON text with the server's Gson because
        // PatrolTest.list takes a string and returns the rows as maps.
        return list(server().gson.toJson(server().gson.fromJson(call("Tour/GetMyTour?userId=" + user + "&queryType=3", null), Map.class).get("Tours")));
    }

    @Test
    public void recordFieldWorkWithLocationPhotoAndField() throws Exception {
        loginAs(3, "Carol Staff");
        locate(31.23, 121.47);
        installCamera();
        TourListActivity_ list = open(TourListActivity_.class, null);
        menu(list, R.id.action_tour_add);
        TourAddActivity_ add = follow(list, TourAddActivity_.class);
        // The form shows the fix from locate with six decimals, so 31.23 becomes "31.230000".
        assertEquals("31.230000,121.470000", shown(add, R.id.tv_fragment_tour_add_locate_result));

        chooseField(add, R.id.btn_fragment_tour_add_field, "North Site");
        assertEquals("North Site", shown(add, R.id.btn_fragment_tour_add_field));
        add.findViewById(R.id.btn_fragment_tour_add_take_photo).performClick();
        shoot(add);
        settle();
        type(add, R.id.et_fragment_tour_add_remark, "Fence repaired");
        click(add, R.id.btn_fragment_tour_add_ok);

        assertEquals("Field work recorded", dialogMessage());
        // The saved tour is read from the server, so this checks what the form actually sent.
        List<Map<String, Object>> kept = tours(3);
        assertEquals(1, kept.size());
        Map<String, Object> tour = kept.get(0);
        // Gson reads JSON numbers as Double, so the cast works, and the comparison allows a
        // tolerance of 1e-9.
        assertEquals(31.23, (double) tour.get("Lat"), 1e-9);
        assertEquals(121.47, (double) tour.get("Lng"), 1e-9);
        assertEquals("North Site", tour.get("Field"));
        assertEquals("Fence repaired", tour.get("Remark"));
        String photo = (String) tour.get("PhotoUrl");
        // The photo must have been uploaded to the test server: its URL starts with the server's
        // URL and fetching it answers 200.
        assertTrue(photo, photo.startsWith(server().url()));
        assertEquals(200, status(photo));
    }

    @Test
    public void tourFormNeedsPhotoStorageAndField() throws Exception {
        loginAs(3, "Carol Staff");
        locate(31.23, 121.47);
        installCamera();
        TourAddActivity_ add = open(TourAddActivity_.class, null);
        add.findViewById(R.id.btn_fragment_tour_add_ok).performClick();
        // With no photo yet, OK reports the missing photo before anything else.
        assertEquals(add.getString(R.string.take_photo), dialogMessage());

        // No place for the photo: the camera's folder cannot be made.
        File images = new File(add.getFilesDir(), "images");
        images.createNewFile();
        add.findViewById(R.id.btn_fragment_tour_add_take_photo).performClick();
        assertEquals(add.getString(R.string.invalid_media_path), dialogMessage());
        // No camera intent was started, because the photo's folder could not be prepared.
        assertNull(nextStarted(add));

        // Removing the blocking file lets the folder be created on the next try.
        images.delete();
        add.findViewById(R.id.btn_fragment_tour_add_take_photo).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_CANCELED, null); // the camera is closed without a photo
        add.findViewById(R.id.btn_fragment_tour_add_ok).performClick();
        // A cancelled camera result leaves the form without a photo, so the same message appears
        // again.
        assertEquals(add.getString(R.string.take_photo), dialogMessage());
        add.findViewById(R.id.btn_fragment_tour_add_take_photo).performClick();
        shoot(add);
        settle();
        add.findViewById(R.id.btn_fragment_tour_add_ok).performClick();
        // Once a photo exists, the missing field is the next thing reported.
        assertEquals(add.getString(R.string.choose_field), dialogMessage());
        settle();
        // After settle lets pending work finish, none of the rejected submissions stored a tour.
        assertEquals(0, tours(3).size());
    }

    @Test
    public void fieldWorkBeforeTheFirstFixWithAPhotoTakenAcrossATurn() throws Exception {
        loginAs(3, "Carol Staff");
        installCamera();
        TourAddActivity_ add = open(TourAddActivity_.class, null); // the device has no position yet
        add.findViewById(R.id.btn_fragment_tour_add_take_photo).performClick();
        add = turn(add); // the form is recreated while the camera is open
        shoot(add);
        settle();
        chooseField(add, R.id.btn_fragment_tour_add_field, "North Site");
        click(add, R.id.btn_fragment_tour_add_ok);

        assertEquals("Field work recorded", dialogMessage());
        List<Map<String, Object>> kept = tours(3);
        assertEquals(1, kept.size());
        // The photo taken before the turn still reaches the server, so the recreated form kept the
        // pending photo.
        assertEquals(200, status((String) kept.get(0).get("PhotoUrl")));
    }

    @Test
    public void myToursAndATourDetail() throws Exception {
        toured(3, 1, "Dock 4", "Checked pumps");
        // Seeds one tour for each of two users; only user 3's should appear in that user's own
        // list.
        toured(4, 2, "Gate 2", "Night round");
        loginAs(3, "Carol Staff");
        // opened under "This month", every tours query asks for this month, whichever answer comes last
        ActivityController<TourListActivity_> opening = Robolectric.buildActivity(TourListActivity_.class).setup();
        for (Intent query; (query = shadowOf(app()).getNextStartedService()) != null; ) {
            // The default of -1 makes a query without the list-type extra fail the check.
            assertEquals(0, query.getIntExtra("com.nortetix.oa.services.TourService.query.tour.list.type", -1));
        }
        // Back right away leaves the screen: the list is not on the back stack for Back to pop first
        assertEquals(0, opening.get().getFragmentManager().getBackStackEntryCount());
        // The first instance is destroyed before a fresh list is opened for the rest of the test.
        opening.destroy();
        TourListActivity_ list = open(TourListActivity_.class, null);
        cover(list);
        ((Spinner) list.findViewById(R.id.fragment_tour_list_spinner)).setSelection(2);
        settle();
        list = turn(list); // the tours survive turning the phone
        RecyclerView rows = list.findViewById(R.id.fragment_tour_list_recyclerview);
        // One row, because only Carol's tour matches; user 4's tour is left out.
        assertEquals(1, rows.getChildCount());
        String shown = text(rows);
        // The row joins the field name, the staff name followed by today's date, and the address.
        assertTrue(shown, shown.contains("Head Office") && shown.contains("Carol Staff " + today()) && shown.contains("Dock 4"));

        rows.getChildAt(0).performClick();
        // Tapping the row must start the detail screen, which shows the remark along with the
        // field and address.
        TourDetailActivity_ detail = follow(list, TourDetailActivity_.class);
        String details = text(detail.findViewById(android.R.id.content));
        assertTrue(details, details.contains("Checked pumps") && details.contains("Head Office") && details.contains("Dock 4"));
    }

    @Test
    public void everyonesToursOfADay() throws Exception {
        toured(3, 1, "Dock 4", "Checked pumps");
        toured(4, 2, "Gate 2", "Night round");
        loginAs(1, "Alice Boss");
        TourListActivity_ list = open(TourListActivity_.class, null);
        fab(list, 1);
        cover(list);
        RecyclerView rows = list.findViewById(R.id.fragment_tour_recyclerview);
        assertEquals(today(), shown(list, R.id.current_date_textview));
        // The boss sees both staff members' tours for today.
        assertEquals(2, rows.getChildCount());
        assertTrue(text(rows), text(rows).contains("Carol Staff") && text(rows).contains("Dave Guard"));
        row(rows, "Gate 2").performClick();
        // A tapped row in this view also leads to the detail screen.
        expect(list, TourDetailActivity_.class);

        click(list, R.id.prev_day_button);
        // Yesterday is now minus 86,400,000 ms, one day, formatted the same way as today().
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L)),
                shown(list, R.id.current_date_textview));
        // Neither tour was recorded yesterday, so the same list view now has no rows.
        assertEquals(0, rows.getChildCount());
    }
}
