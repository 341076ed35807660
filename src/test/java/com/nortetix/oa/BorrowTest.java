/*
 * Exercises borrow requests end to end. A staff member fills the form with an amount, a reason and
 * a camera photo. The server stores the request and starts its approval. The staff member then
 * views and edits the request, and a checker approves it from the main screen's notice.
 * staffBorrows seeds a borrow through the Retrofit BorrowAPI without the UI, and borrowsOf reads
 * back what the server keeps. Each test then compares the screens and dialogs with the stored
 * record and its approval steps.
 */
package com.nortetix.oa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nortetix.oa.activities.BorrowDetailActivity_;
import com.nortetix.oa.activities.BorrowFormActivity_;
import com.nortetix.oa.activities.BorrowListActivity_;
import com.nortetix.oa.activities.BorrowPhotoActivity;
import com.nortetix.oa.activities.BorrowPhotoActivity_;
import com.nortetix.oa.activities.CheckBorrowDetailActivity_;
import com.nortetix.oa.activities.CheckBorrowListActivity_;
import com.nortetix.oa.activities.MainActivity_;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.rest.BorrowAPI;
import com.nortetix.oa.server.Data;
import com.nortetix.oa.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BorrowTest extends Host {

    /** Staff (3) posts a borrow with a photo the way the form's service does (BorrowAPI.addBorrow). */
    private static void staffBorrows(double amount, String reason) throws IOException {
        // writeJpeg fills a temp file with an image, so the multipart upload carries a real photo.
        File photo = writeJpeg(File.createTempFile("borrow", ".jpg"));
        // The callback runs after addBorrow returns, not inside it; the one-element array lets the
        // anonymous callback report back, and waitUntil below waits for it.
        boolean[] done = {false};
        new RestAdapter.Builder().setEndpoint(Constant.API_URL).build().create(BorrowAPI.class)
                .addBorrow(0, 3, amount, reason, new TypedFile("multipart/form-data", photo), new Callback<OpResult>() {
                    @Override
                    public void success(OpResult result, Response response) {
                        // done takes result.success, so a reply reporting failure never satisfies
                        // the wait below.
                        done[0] = result.success;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request is rethrown rather than ignored.
                        throw error;
                    }
                });
        waitUntil(() -> done[0]);
    }

    /** What the server keeps for a user: GET /borrow/MyBorrows, newest first. */
    private static Borrow[] borrowsOf(int user) {
        // Tests take index 0 as the newest request, relying on the server's order.
        return fetch("borrow/MyBorrows?userId=" + user, Borrow[].class);
    }

    @Test
    public void staffRequestsABorrowWithAPhoto() throws Exception {
        loginAs(3, "Carol Staff");
        BorrowFormActivity_ form = open(BorrowFormActivity_.class, null);
        // A fractional amount checks that 250.5 is stored exactly.
        type(form, R.id.et_fragment_amount, "250.5");
        type(form, R.id.fragment_borrow_form_reason, "Site visit travel");

        installCamera();
        // The photo button starts the camera; shoot completes it and returns the file written.
        form.findViewById(R.id.fragment_borrow_form_photo).performClick();
        File shot = shoot(form);
        byte[] taken = Files.readAllBytes(shot.toPath());
        ImageView preview = form.findViewById(R.id.fragment_borrow_form_iv);
        waitUntil(() -> preview.getDrawable() != null);

        form.findViewById(R.id.fragment_borrow_form_add).performClick();
        // Adding first asks for confirmation; nothing is sent until confirm.
        assertEquals(form.getString(R.string.confirm_add_borrow), dialogMessage());
        confirm();

        Borrow kept = borrowsOf(3)[0];
        // The success dialog names the new borrow's sequence number, read back from the server's
        // newest record.
        assertTrue(dialogMessage(), dialogMessage().contains(kept.getSeqNo()));
        assertEquals(250.5, kept.getAmount(), 0);
        assertEquals("Site visit travel", kept.getReason());
        assertEquals("Carol Staff", kept.getUser());
        // The same status is checked after the edit and resubmission in
        // myBorrowsShowStepsAndPhotoAndCanBeEdited.
        assertEquals(1, kept.getCheckStatus());
        // The stored path is a URL on the test server, so fetch can download it for the byte
        // comparison.
        assertTrue(kept.getPhotoPath(), kept.getPhotoPath().startsWith(server().url()));
        assertArrayEquals(taken, fetch(kept.getPhotoPath()));
        // The new request's approval waits on user 2, the manager in these tests.
        assertTrue(server().data.approval("borrow", kept.getBorrowID()).waitsFor(2));
        // The form is cleared and the local photo removed.
        assertEquals("", shown(form, R.id.et_fragment_amount));
        // The preview keeps its BitmapDrawable, but the bitmap inside is cleared to null.
        assertNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertFalse(shot.exists());
        // The cleared form takes the next request, now without the sent (and deleted) photo.
        type(form, R.id.et_fragment_amount, "30");
        form.findViewById(R.id.fragment_borrow_form_add).performClick();
        confirm();
        // The second request carries no photo, which the server stores as an empty path.
        assertEquals("", borrowsOf(3)[0].getPhotoPath());
        assertEquals(30, borrowsOf(3)[0].getAmount(), 0);
    }

    @Test
    public void theFormRefusesABadAmountAndAPhotoWithNowhereToGo() throws Exception {
        loginAs(3, "Carol Staff");
        BorrowFormActivity_ form = open(BorrowFormActivity_.class, null);
        // An empty amount, zero and a lone minus sign are each refused with a toast, and no
        // confirmation dialog opens.
        for (String amount : new String[]{"", "0", "-"}) {
            type(form, R.id.et_fragment_amount, amount);
            form.findViewById(R.id.fragment_borrow_form_add).performClick();
            assertEquals(form.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Lets any queued work run, then checks the server holds no borrow for Carol.
        settle();
        assertEquals(0, borrowsOf(3).length);

        // No external storage and the app's image folder cannot be made.
        installCamera();
        // A plain file named images blocks mkdirs for the app's image folder, so
        // createInternalImageFile returns null and the camera has no file to write.
        assertTrue(new File(form.getFilesDir(), "images").createNewFile());
        form.findViewById(R.id.fragment_borrow_form_photo).performClick();
        assertEquals(form.getString(R.string.invalid_media_path), dialogMessage());
        // The camera is never started.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void myBorrowsShowStepsAndPhotoAndCanBeEdited() throws Exception {
        staffBorrows(120, "Train tickets");
        // User 2 checks the first step with a remark, which the detail must then list.
        server().data.approval("borrow", 1).check(2, 1, "Fine by me");
        loginAs(3, "Carol Staff");
        BorrowListActivity_ list = open(BorrowListActivity_.class, null);
        RecyclerView rows = list.findViewById(R.id.fragment_borrow_list_recyclerview);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        // The amount comes back as a double, so 120 shows as 120.0.
        assertTrue(text(rows), text(rows).contains("Carol Staff\n") && text(rows).contains("120.0"));

        rows.getChildAt(0).performClick();
        BorrowDetailActivity_ detail = follow(list, BorrowDetailActivity_.class);
        String shown = text(detail.findViewById(android.R.id.content));
        // The detail shows the reason, the overall state, and each step's role and checker with
        // its result and remark.
        for (String part : new String[]{"Train tickets", "Partly approved", "Manager:Bob Manager", "Approved", "Fine by me",
                "Director:Alice Boss"}) {
            assertTrue(shown, shown.contains(part));
        }

        Borrow kept = borrowsOf(3)[0];
        detail.findViewById(R.id.fragment_borrow_detail_photo).performClick();
        // The intent is taken without opening it; it carries the stored photo URL to the photo
        // screen.
        Intent view = nextStarted(detail);
        assertEquals(kept.getPhotoPath(), view.getStringExtra(BorrowPhotoActivity.KEY_PHOTO_PATH));
        BorrowPhotoActivity_ photo = open(BorrowPhotoActivity_.class, view);
        // The photo screen loads the image from the server asynchronously.
        waitUntil(() -> ((ImageView) photo.findViewById(R.id.expense_photo)).getDrawable() != null);

        detail.findViewById(R.id.fragment_borrow_detail_edit).performClick();
        BorrowFormActivity_ form = follow(detail, BorrowFormActivity_.class);
        EditText amount = form.findViewById(R.id.et_fragment_amount);
        // Editing prefills the form from the stored borrow.
        assertEquals("120.0", amount.getText().toString());
        amount.setText("150");
        form.findViewById(R.id.fragment_borrow_form_add).performClick();
        confirm();

        Borrow[] now = borrowsOf(3);
        // The edit updates the same record instead of adding one, keeping its reason and photo.
        assertEquals(1, now.length);
        assertEquals(150, now[0].getAmount(), 0);
        assertEquals("Train tickets", now[0].getReason());
        assertEquals(kept.getPhotoPath(), now[0].getPhotoPath());
        // Resubmitted: checking starts again with the manager.
        assertEquals(1, now[0].getCheckStatus());
        assertTrue(server().data.approval("borrow", 1).waitsFor(2));
    }

    @Test
    public void aCheckerApprovesABorrowFromTheNotice() throws Exception {
        staffBorrows(80, "Client lunch");
        loginAs(2, "Bob Manager");
        MainActivity_ main = open(MainActivity_.class, null);
        // The borrow notice's format filled with 1 for the single waiting request.
        String notice = String.format(main.getString(R.string.main_notice_msg_borrow), 1);
        View notices = main.findViewById(R.id.activity_main_notice_container);
        waitUntil(() -> text(notices).contains(notice));

        ((ViewGroup) notices).getChildAt(0).performClick();
        CheckBorrowListActivity_ list = follow(main, CheckBorrowListActivity_.class);
        RecyclerView rows = list.findViewById(R.id.fragment_borrow_check_list_recyclerview);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        assertTrue(text(rows), text(rows).contains("Carol Staff\n") && text(rows).contains("80.0"));

        rows.getChildAt(0).performClick();
        CheckBorrowDetailActivity_ detail = follow(list, CheckBorrowDetailActivity_.class);
        cover(detail); // a dialog-style screen covers the detail for a moment
        assertTrue(text(detail.findViewById(android.R.id.content)).contains("Client lunch"));
        type(detail, R.id.fragment_check_borrow_confirm_remark, "Go ahead");
        // planYes approves, but only after a confirmation dialog.
        detail.findViewById(R.id.planYes).performClick();
        assertEquals(detail.getString(R.string.confirm_pass_order), dialogMessage());
        confirm();
        assertEquals("Borrow request approved", dialogMessage());

        Data.Approval approval = server().data.approval("borrow", 1);
        assertEquals(2, approval.Status);
        // The remark typed in the detail is stored on the first step.
        assertEquals("Go ahead", approval.Steps.get(0).Remark);
        // After Bob's approval the next step waits on user 1, the director in the steps shown
        // earlier.
        assertTrue(approval.waitsFor(1));
        // The checker picks the reviewed ones, opens one and comes back: the list keeps that filter.
        ((Spinner) list.findViewById(R.id.fragment_borrow_check_list_spinner)).setSelection(1);
        // Runs the work the selection queued before the rows are counted.
        settle();
        assertEquals(1, rows.getChildCount());
        // leave and comeBack pause and resume the list; the rows after resuming must still follow
        // the chosen filter.
        leave(list);
        comeBack(list);
        assertEquals(1, rows.getChildCount());
        main = open(MainActivity_.class, null);
        // Waits for the latest dialog to close before the notices are read.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Once approved, the borrow no longer counts as pending for Bob.
        assertFalse(text(main.findViewById(R.id.activity_main_notice_container)).contains(notice));
    }
}
