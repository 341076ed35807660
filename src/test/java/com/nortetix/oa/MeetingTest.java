/*
 * Drives the meeting screens end to end against the stub server, using the helpers inherited from
 * Host. Each list screen is opened, the test waits until its rows appear and reads them as text,
 * and a tapped row leads to the detail screen it starts. The tests cover a meeting's attendees,
 * files and remark, and checking in by scanning a code. They also cover the rejection of cancelled
 * or malformed scans, and a PDF download whose completion the test reports by hand in the download
 * manager's place. Each test logs in first, because what the lists show depends on the user.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nortetix.oa.activities.MeetingDetailActivity_;
import com.nortetix.oa.activities.MeetingListActivity_;
import com.nortetix.oa.activities.MeetingRemarkActivity_;
import com.nortetix.oa.activities.MyMeetingListActivity_;
import com.nortetix.oa.activities.PDFViewerActivity_;
import com.nortetix.oa.utils.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingTest extends Host {

    /**
     * Both meeting list screens keep their rows in a RecyclerView with this same id, so rows and
     * openRow work for either screen.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.fragment_meeting_list_recyclerview);
    }

    /** The rows of a meeting list once the server's answer is shown (the first call can be slow). */
    private static String rows(Activity activity) {
        waitUntil(() -> list(activity).getChildCount() > 0);
        return text(list(activity));
    }

    /** Taps a meeting row and opens the detail screen it starts. */
    private static MeetingDetailActivity_ openRow(Activity listScreen, int row) {
        // getChildAt counts laid-out children, so row 0 is the topmost meeting shown. The click
        // must come before follow, which picks up the activity the click started.
        list(listScreen).getChildAt(row).performClick();
        return follow(listScreen, MeetingDetailActivity_.class);
    }

    /**
     * As user 3, both seeded meetings are listed. The first row opens Monthly review, whose three
     * attendees all start unchecked, and the remark button opens the meeting's note.
     */
    @Test
    public void meetingListOpensDetailWithAttendeesFilesAndRemark() {
        loginAs(3, "Carol Staff");
        MeetingListActivity_ meetings = open(MeetingListActivity_.class, null);
        String rows = rows(meetings);
        assertTrue(rows, rows.contains("Monthly review") && rows.contains("2026-12-20 09:30") && rows.contains("Room 301"));
        assertTrue(rows, rows.contains("Safety training"));

        MeetingDetailActivity_ detail = openRow(meetings, 0);
        String shown = text(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Monthly review") && shown.contains("Room 301") && shown.contains("Agenda"));
        String attendees = text(detail.findViewById(R.id.fragment_attendee_list_recyclerview));
        assertEquals("Alice Boss\nNot checked in\nBob Manager\nNot checked in\nCarol Staff\nNot checked in\n", attendees);

        detail.findViewById(R.id.view_remark).performClick();
        MeetingRemarkActivity_ remark = follow(detail, MeetingRemarkActivity_.class);
        assertEquals("Bring the monthly figures.",
                shown(remark, R.id.fragment_meeting_remark));
    }

    /**
     * The personal list holds only the user's own meetings, so Safety training is absent. The
     * scanned text has three comma parts: a kind, meeting id 1 and the check-in action. Afterwards
     * the user's attendee line carries a time matching year, month, day, hour and minute, then any
     * further text.
     */
    @Test
    public void scanningAMeetingsCodeChecksInAndShowsTheCheckTime() {
        loginAs(3, "Carol Staff");
        MyMeetingListActivity_ mine = open(MyMeetingListActivity_.class, null);
        String rows = rows(mine);
        assertTrue(rows, rows.contains("Monthly review"));
        assertFalse(rows, rows.contains("Safety training"));

        menu(mine, R.id.action_check);
        scan(mine, "meeting,1,checkin");
        assertEquals("Checked in to Monthly review", ShadowToast.getTextOfLatestToast());

        // the list came back from the server again; the detail shows the check-in it keeps
        MeetingDetailActivity_ detail = openRow(mine, 0);
        String attendees = text(detail.findViewById(R.id.fragment_attendee_list_recyclerview));
        assertTrue(attendees, attendees.matches(
                "Alice Boss\nNot checked in\nBob Manager\nNot checked in\nCarol Staff\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d .*\n"));
    }

    @Test
    public void myMeetingsRejectsCancelledAndInvalidScans() throws Exception {
        loginAs(3, "Carol Staff");
        MyMeetingListActivity_ mine = open(MyMeetingListActivity_.class, null);
        rows(mine);
        // This is the stub server's request count once the list has loaded. Comparing it at the
        // end shows none of the three scans reached the server.
        int served = server().served();

        menu(mine, R.id.action_check);
        // A null scan result stands for the user backing out of the scanner.
        scan(mine, null);
        assertEquals(mine.getString(R.string.scan_cancel), ShadowToast.getTextOfLatestToast());

        menu(mine, R.id.action_check);
        // Two comma parts instead of three is refused as an invalid code.
        scan(mine, "meeting,1");
        assertEquals(mine.getString(R.string.invalid_qr_code), dialogMessage());
        // Clearing Robolectric's record of the latest dialog makes the next dialogMessage read the
        // dialog from the following scan, not the one left over from this scan.
        ShadowDialog.reset();

        menu(mine, R.id.action_check);
        // The meeting id must be a number, so "one" in the second place is refused the same way.
        scan(mine, "meeting,one,checkin");
        assertEquals(mine.getString(R.string.invalid_qr_code), dialogMessage());

        // No service started and no new request both show that a rejected scan goes nowhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(served, server().served());
    }

    /**
     * The file row hands its download URL to the viewer. The test then plays the download
     * manager's part while the viewer is in the background, and finally checks that the progress
     * dialog closed and the saved bytes equal the stub server's file.
     */
    @Test
    public void meetingFileOpensInThePdfViewerAfterDownload() throws Exception {
        loginAs(3, "Carol Staff");
        MeetingListActivity_ meetings = open(MeetingListActivity_.class, null);
        rows(meetings);
        MeetingDetailActivity_ detail = openRow(meetings, 0);
        ((ViewGroup) detail.findViewById(R.id.fragment_meeting_detail_file_container)).getChildAt(0).performClick();
        Intent next = expect(detail, PDFViewerActivity_.class);
        String url = Constant.GetUrl("docs/agenda.pdf");
        assertEquals(url, next.getStringExtra("com.nortetix.oa.fragments.PDFViewerFragment.url"));

        PDFViewerActivity_ viewer = open(PDFViewerActivity_.class, next);
        cover(viewer);
        // A count of one shows that the viewer registered for the completion broadcast as soon as
        // it opened, before any download had finished.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        leave(viewer); // the download ends while the user is elsewhere
        // the device's download manager: fetch the file to where the app asked, then report it done
        DownloadManager dm = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor pending = dm.query(new DownloadManager.Query());
        assertTrue(pending.moveToFirst());
        // The first pending row is taken as the viewer's request, since nothing else is enqueued
        // in this test.
        long id = pending.getLong(pending.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(url, request.getUri().toString());
        File file = new File(request.getDestination().getPath());
        assertEquals("agenda.pdf", file.getName());
        // Files.write does not create missing folders, so the destination's parent is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), fetch(url));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion intent carries the same id the query returned, as the real download
        // manager's broadcast does.
        viewer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        comeBack(viewer);

        // The progress dialog must be closed even though the broadcast arrived while the screen
        // was stopped.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/docs/agenda.pdf").toPath()), Files.readAllBytes(file.toPath()));
    }
}
