/*
 * Robolectric tests that drive the expense-claim screens as a user would. Staff fill the add form,
 * with items from a dialog, a photo from the installed camera and a field, and the claim is
 * uploaded to the stub server; a manager and a director then approve or reject it. Other tests
 * cover rejection notices, the detail screen, resubmission, deletion and the form's input checks.
 * Each test starts from the server's seed, reset by Host, and reads the claim back as expense
 * approval 1 to check the server's side. The helpers build on Host's open, follow and settle, so
 * each step has finished before the next assertion.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortetix.oa.activities.CheckExpenseDetailActivity_;
import com.nortetix.oa.activities.CheckExpenseListActivity_;
import com.nortetix.oa.activities.ExpenseAddActivity_;
import com.nortetix.oa.activities.ExpenseDetailActivity_;
import com.nortetix.oa.activities.ExpenseListActivity_;
import com.nortetix.oa.activities.ExpensePhotoActivity_;
import com.nortetix.oa.activities.MainActivity_;
import com.nortetix.oa.server.Data;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExpenseTest extends Host {

    /**
     * addItem always picks this entry, so every item row in these tests reads "Meal".
     */
    private static final int MEAL = 1; // position of "Meal" in R.array.expense_items

    /** A camera app is installed on the device. */
    @Before
    public void device() {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the form's photo button has a camera
        // to start and shoot() finds the capture intent.
        installCamera();
    }

    // ---- helpers: the add screen as the user drives it ----

    private ExpenseAddActivity_ newClaimForm() {
        // The list screen is opened fresh, so the add screen is reached through its menu, as a
        // user would reach it.
        ExpenseListActivity_ list = open(ExpenseListActivity_.class, null);
        menu(list, R.id.action_add_expense);
        // follow asserts that the started intent targets the add screen before building it, so a
        // wrong navigation fails here.
        return follow(list, ExpenseAddActivity_.class);
    }

    private static DialogFragment openItemDialog(Activity form) {
        click(form, R.id.expense_add_item);
        // click has already settled, so the dialog fragment is attached and can be found by its
        // tag.
        return (DialogFragment) form.getFragmentManager().findFragmentByTag("fragment-add-expense");
    }

    private static void addItem(Activity form, String amount, String remark) {
        // The spinner and both EditTexts are filled before the dialog's add button is tapped, so
        // the new row holds these values.
        View dialog = openItemDialog(form).getView();
        ((Spinner) dialog.findViewById(R.id.expense_name_spinner)).setSelection(MEAL);
        ((EditText) dialog.findViewById(R.id.expense_amount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.expense_remark)).setText(remark);
        dialog.findViewById(R.id.expense_add).performClick();
        // The dialog's add button is tapped directly, without click(), so this settle lets the new
        // row appear before callers count rows.
        settle();
    }

    /** Taps the form's photo button; the camera answers. */
    private static void takePhoto(Activity form) throws Exception {
        form.findViewById(R.id.expense_add_photo).performClick();
        // shoot does not settle, which is why this helper settles after the camera's result.
        shoot(form);
        settle();
    }

    /** Taps a button that asks for confirmation, then OK. */
    private static void confirm(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Tapping the button shows a confirm dialog; confirm() taps OK on the latest dialog that
        // is not a progress dialog.
        confirm();
    }

    /** Staff files a claim for one 12.5 meal from the list's menu. */
    private void submitClaim() throws Exception {
        // User 3 is the staff member whose claims wait for user 2, as the tests check through
        // approval().
        loginAs(3, "Carol Staff");
        ExpenseAddActivity_ form = newClaimForm();
        addItem(form, "12.5", "Client lunch");
        takePhoto(form);
        type(form, R.id.et_fragment_field, "Head Office");
        confirm(form, R.id.expense_add);
    }

    /** Taps the first row of a list screen and opens the screen it starts. */
    private static <T extends Activity> T openFirstRow(Activity list, int recycler, Class<T> next) {
        // The first child of the recycler is the newest or only claim in these tests.
        rows(list, recycler).getChildAt(0).performClick();
        return follow(list, next);
    }

    private static Data.Approval approval() throws Exception {
        // On a reset server, the first claim filed is expense approval 1; null means the server
        // holds no such claim.
        return server().data.approval("expense", 1);
    }

    @Test
    public void newClaimIsUploadedWithItsPhotoAndWaitsForTheManager() throws Exception {
        loginAs(3, "Carol Staff");
        ExpenseAddActivity_ form = newClaimForm();
        assertEquals("Carol Staff", shown(form, R.id.et_fragment_receiver));
        addItem(form, "12.5", "Client lunch");
        // turn recreates the activity from its saved state and returns the new instance, so the
        // old form reference must not be reused.
        form = turn(form); // items survive turning the phone, and the next one is numbered after them
        addItem(form, "8.25", "Dinner");
        // Each row reads as type, remark, amount and its Remove button, in that order.
        assertTrue(text(rows(form, R.id.expense_items)).contains("Meal\nClient lunch\n12.5\nRemove\nMeal\nDinner\n8.25"));
        takePhoto(form);
        assertEquals(1, rows(form, R.id.expense_photos).getChildCount());
        type(form, R.id.et_fragment_field, "Head Office");
        File uploads = new File(server().files, "Upload/expense");
        // The upload folder may not exist before the first upload, hence 0.
        int before = uploads.isDirectory() ? uploads.list().length : 0;
        confirm(form, R.id.expense_add);

        // dialogMessage is also passed as the assertion message, so a failure shows what the
        // dialog said instead.
        assertTrue(dialogMessage(), dialogMessage().endsWith("submitted"));
        assertEquals(0, rows(form, R.id.expense_items).getChildCount());
        assertEquals(0, rows(form, R.id.expense_photos).getChildCount());
        assertEquals("", shown(form, R.id.et_fragment_field));
        // Exactly one file is added for the single photo taken.
        assertEquals(before + 1, uploads.list().length);
        assertEquals(3, approval().Owner);
        // The claim waits for user 2, the manager, as its first checker.
        assertTrue(approval().waitsFor(2));

        ExpenseListActivity_ list = open(ExpenseListActivity_.class, null);
        assertTrue(text(rows(list, R.id.fragment_expense_list_recyclerview)).contains("Carol Staff"));
        // 12.5 + 8.25 = 20.75, the claim's total.
        assertTrue(text(rows(list, R.id.fragment_expense_list_recyclerview)).contains("20.75"));
        assertTrue(text(rows(list, R.id.fragment_expense_list_recyclerview)).contains("Unpaid"));
        // Last month's claims (none); a detail opened and closed again keeps that filter.
        ((Spinner) list.findViewById(R.id.fragment_expense_list_spinner)).setSelection(1);
        settle();
        // Pausing and stopping, then restarting and resuming, stand in for opening and closing a
        // detail screen; the filter at position 1 must still leave no rows.
        leave(list);
        comeBack(list);
        assertEquals(0, rows(list, R.id.fragment_expense_list_recyclerview).getChildCount());
    }

    @Test
    public void rejectedClaimIsNoticedAndItsDetailShowsItemsAndSteps() throws Exception {
        submitClaim();
        // User 2 rejects the claim (status -1) with this remark.
        approval().check(2, -1, "Receipt unreadable");

        MainActivity_ main = open(MainActivity_.class, null);
        ViewGroup notices = main.findViewById(R.id.activity_main_notice_container);
        // One notice, built from the count of rejected claims.
        assertEquals("1 of your expense claims were rejected\n", text(notices));
        notices.getChildAt(0).performClick();
        ExpenseListActivity_ list = follow(main, ExpenseListActivity_.class);
        assertEquals(1, rows(list, R.id.fragment_expense_list_recyclerview).getChildCount());

        ExpenseDetailActivity_ detail = openFirstRow(list, R.id.fragment_expense_list_recyclerview,
                ExpenseDetailActivity_.class);
        String shown = text(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Head Office"));
        // Amounts are shown with two decimals, so 12.5 appears as 12.50.
        assertTrue(shown, shown.contains("12.50\nStatus\nRejected"));
        assertTrue(shown, shown.contains("Meal:12.50\nClient lunch"));
        assertTrue(shown, shown.contains("Manager:Bob Manager"));
        assertTrue(shown, shown.contains("Receipt unreadable\nRejected"));
        assertTrue(shown, shown.contains("Director:Alice Boss"));

        // The user leaves the photo screen before the photo has come, and then its load fails.
        ImageLoader.getInstance().pause();
        try {
            detail.findViewById(R.id.fragment_expense_detail_bill_clickable).performClick();
            // The photo screen is built from the intent the detail screen started, while the image
            // loader is paused, so its load has not yet run.
            ActivityController<ExpensePhotoActivity_> photo = Robolectric.buildActivity(ExpensePhotoActivity_.class,
                    expect(detail, ExpensePhotoActivity_.class)).setup();
            // Deleting the uploaded files makes the pending load fail once the loader resumes,
            // after the screen is already destroyed.
            for (File kept : new File(server().files, "Upload/expense").listFiles()) kept.delete();
            photo.pause().stop().destroy();
        } finally {
            ImageLoader.getInstance().resume();
        }
        // String.valueOf keeps a missing toast from throwing, so the wait simply goes on until the
        // failure toast appears.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(detail.getString(R.string.load_image_fail)));
    }

    @Test
    public void rejectedClaimIsCorrectedAndResubmittedFromItsDetail() throws Exception {
        submitClaim();
        // The manager rejects the claim, which enables resubmission from the detail screen.
        approval().check(2, -1, "Amount is wrong");
        ExpenseListActivity_ list = open(ExpenseListActivity_.class, null);
        ExpenseDetailActivity_ detail = openFirstRow(list, R.id.fragment_expense_list_recyclerview,
                ExpenseDetailActivity_.class);

        detail.findViewById(R.id.fragment_expense_detail_bottom_button2).performClick();
        ExpenseAddActivity_ form = follow(detail, ExpenseAddActivity_.class);
        // The form comes back pre-filled from the rejected claim, with its field and its one item.
        assertEquals("Head Office", shown(form, R.id.et_fragment_field));
        ViewGroup items = rows(form, R.id.expense_items);
        assertEquals(1, items.getChildCount());
        ((EditText) items.getChildAt(0).findViewById(R.id.expense_amount)).setText("20.0");
        addItem(form, "12.75", "Taxi");
        addItem(form, "4.5", "Parking");
        // items is the same ViewGroup throughout, so its count includes both new rows.
        assertEquals(3, items.getChildCount());
        takePhoto(form);
        confirm(form, R.id.expense_add);

        assertTrue(dialogMessage(), dialogMessage().endsWith("submitted"));
        // Resubmitting puts the claim back to status 1, waiting again for the manager.
        assertEquals(1, approval().Status);
        assertTrue(approval().waitsFor(2));
        list = open(ExpenseListActivity_.class, null);
        String shown = text(rows(list, R.id.fragment_expense_list_recyclerview));
        assertTrue(shown, shown.contains("37.25")); // 20.0 + 12.75 + 4.5
    }

    @Test
    public void claimIsDeletedFromItsDetail() throws Exception {
        submitClaim();
        ExpenseListActivity_ list = open(ExpenseListActivity_.class, null);
        ExpenseDetailActivity_ detail = openFirstRow(list, R.id.fragment_expense_list_recyclerview,
                ExpenseDetailActivity_.class);
        // The detail screen is only paused and resumed here, so the delete button must still work
        // after a resume without a stop.
        cover(detail); // a dialog-style screen covers the detail for a moment

        confirm(detail, R.id.fragment_expense_detail_bottom_button1);

        assertEquals("Expense claim deleted", ShadowToast.getTextOfLatestToast());
        // After a successful delete, the detail screen finishes itself.
        assertTrue(detail.isFinishing());
        // The server no longer holds approval 1.
        assertNull(approval());
        list = open(ExpenseListActivity_.class, null);
        assertEquals(0, rows(list, R.id.fragment_expense_list_recyclerview).getChildCount());
    }

    private static CheckExpenseDetailActivity_ openClaimToCheck(int user, String name) {
        loginAs(user, name);
        // Each checker's check list shows only the claims in their hands, so its first row is the
        // claim just submitted.
        CheckExpenseListActivity_ list = open(CheckExpenseListActivity_.class, null);
        return openFirstRow(list, R.id.fragment_expense_check_list_recyclerview, CheckExpenseDetailActivity_.class);
    }

    @Test
    public void managerApprovesAndDirectorRejectsTheClaim() throws Exception {
        submitClaim();

        CheckExpenseDetailActivity_ check = openClaimToCheck(2, "Bob Manager");
        cover(check); // a dialog-style screen covers the detail for a moment
        String shown = text(check.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Meal:12.50\nClient lunch"));
        ((CheckBox) check.findViewById(R.id.cb_fragment_expense_detail_urgent)).setChecked(true);
        type(check, R.id.fragment_check_expense_confirm_remark, "Fine");
        confirm(check, R.id.tv_fragment_check_expense_detail_check_pass);
        assertEquals("Expense claim approved", dialogMessage());
        assertEquals(2, approval().Status);
        // The manager's approved step is recorded as 9, while the whole claim moves to status 2.
        assertEquals(9, approval().Steps.get(0).StatusNumber);
        assertEquals("Fine", approval().Steps.get(0).Remark);

        check = openClaimToCheck(1, "Alice Boss");
        // The urgent flag set by the manager was saved with the approval.
        assertTrue(((CheckBox) check.findViewById(R.id.cb_fragment_expense_detail_urgent)).isChecked());
        type(check, R.id.fragment_check_expense_confirm_remark, "Over budget");
        confirm(check, R.id.tv_fragment_check_expense_detail_check_fail);
        assertEquals("Expense claim rejected", dialogMessage());
        assertEquals(-1, approval().Status);
        // The director's step is the second, so a rejection sets both that step and the claim to
        // -1.
        assertEquals(-1, approval().Steps.get(1).StatusNumber);

        // Reopening with the same intent reloads the detail from the server, so both steps show
        // their remarks.
        check = open(CheckExpenseDetailActivity_.class, check.getIntent());
        shown = text(check.findViewById(R.id.fragment_check_expense_detail_process_container));
        assertTrue(shown, shown.contains("Manager:Bob Manager") && shown.contains("Fine\nApproved"));
        assertTrue(shown, shown.contains("Director:Alice Boss") && shown.contains("Over budget\nRejected"));

        // The claims she reviewed; a detail opened and closed again keeps that filter.
        CheckExpenseListActivity_ reviewed = open(CheckExpenseListActivity_.class, null);
        ((Spinner) reviewed.findViewById(R.id.fragment_expense_check_list_spinner)).setSelection(1);
        settle();
        leave(reviewed);
        comeBack(reviewed);
        // The reviewed filter at position 1 still lists the one claim after the screen is stopped
        // and restarted.
        assertEquals(1, rows(reviewed, R.id.fragment_expense_check_list_recyclerview).getChildCount());
    }

    // ---- Checks ----

    @Test
    public void itemDialogRefusesAnAmountThatIsNotANumberOrZero() {
        loginAs(3, "Carol Staff");
        ExpenseAddActivity_ form = newClaimForm();
        DialogFragment dialog = openItemDialog(form);
        // A value that does not parse and a zero amount are both refused.
        for (String amount : new String[]{"abc", "0"}) {
            ((EditText) dialog.getView().findViewById(R.id.expense_amount)).setText(amount);
            dialog.getView().findViewById(R.id.expense_add).performClick();
            settle();
            assertEquals(form.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
            // The dialog stays open after a refused amount, so the user can correct it.
            assertTrue(dialog.isAdded());
        }
        assertEquals(0, rows(form, R.id.expense_items).getChildCount());
    }

    @Test
    public void claimFormChecksAmountFieldPhotoAndItems() throws Exception {
        loginAs(3, "Carol Staff");
        ExpenseAddActivity_ form = newClaimForm();
        addItem(form, "12.5", "Client lunch");
        View row = rows(form, R.id.expense_items).getChildAt(0);
        ((EditText) row.findViewById(R.id.expense_amount)).setText("12,5");
        // The row's amount field checks on each edit, so a comma decimal shows the toast at once,
        // without a settle.
        assertEquals(form.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());

        confirm(form, R.id.expense_add);
        // The form is checked in order: field first, then photo, then items.
        assertEquals(form.getString(R.string.input_field_name), dialogMessage());

        type(form, R.id.et_fragment_field, "Head Office");
        confirm(form, R.id.expense_add);
        assertEquals(form.getString(R.string.upload_photo), dialogMessage());

        takePhoto(form);
        row.findViewById(R.id.remove_btn).performClick();
        settle();
        // With the only item removed, submitting must send no request, so the server's count of
        // answered requests stays the same.
        int served = server().served();
        confirm(form, R.id.expense_add);
        assertEquals(served, server().served());
        // With no items left, the dialog shows this message and nothing is stored.
        assertEquals(form.getString(R.string.confirm_add_expense), dialogMessage());
        assertNull(approval());

        addItem(form, "12.5", "Client lunch");
        // The photo upload now fails on the server side.
        server().route("/expense/UploadFile", r -> {
            throw new IllegalStateException("disk full");
        });
        confirm(form, R.id.expense_add);
        // The error dialog starts with the server error text, followed by details of the failure.
        assertTrue(dialogMessage(), dialogMessage().startsWith(form.getString(R.string.access_server_error)));
        assertNull(approval());
    }

    @Test
    public void cameraFileErrorsAreShown() throws Exception {
        loginAs(3, "Carol Staff");
        ExpenseAddActivity_ form = newClaimForm();
        File images = new File(form.getFilesDir(), "images");
        // An empty file in place of the images folder means the photo folder cannot be created.
        Files.write(images.toPath(), new byte[0]); // a file where the photo folder should be
        form.findViewById(R.id.expense_add_photo).performClick();
        assertEquals(form.getString(R.string.invalid_media_path), dialogMessage());

        images.delete();
        // The symbolic link points to a folder the app cannot write, so the photo file cannot be
        // made there.
        Files.createSymbolicLink(images.toPath(), new File("/sys").toPath()); // a folder nobody can write
        form.findViewById(R.id.expense_add_photo).performClick();
        assertEquals(form.getString(R.string.invalid_photo), dialogMessage());
        // No camera intent is started when the file fails.
        assertNull(nextStarted(form));
        // Deleting the path removes only the link, so later tests start without it.
        Files.delete(images.toPath());
    }
}
