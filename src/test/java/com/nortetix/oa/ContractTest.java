package com.nortetix.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.nortetix.oa.activities.ContractAddActivity_;
import com.nortetix.oa.activities.ContractFollowupAddActivity_;
import com.nortetix.oa.activities.ContractFollowupListActivity_;
import com.nortetix.oa.activities.ContractListActivity_;
import com.nortetix.oa.activities.ContractMsgListActivity_;
import com.nortetix.oa.activities.ContractPhotoListActivity_;
import com.nortetix.oa.activities.MainActivity_;
import com.nortetix.oa.fragments.ContractAddFragment;
import com.nortetix.oa.fragments.ContractFollowupListFragment;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.model.ContractPhoto;
import com.nortetix.oa.services.ContractService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Contract tests: adding and editing contracts, their follow-ups and photos, and the expiry
 * reminders, all as Bob Manager against the stub server.
 */
public class ContractTest extends Host {

    /**
     * Computed once when the class loads, so every test in a run uses the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * The default locale is JVM-wide; it is saved here so restoreLocale can undo the GERMANY
     * default one test sets before later tests run.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @Before
    public void logIn() {
        loginAs(2, "Bob Manager");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    // ---- helpers ----

    /** What an earlier session of the app left on the server: runs one ContractService action. */
    private static void given(String action, String key, Parcelable extra) throws IOException {
        // Runs the service directly instead of going through a screen; settle waits for its
        // request to finish.
        app().startService(new Intent(app(), ContractService.class).setAction(action).putExtra(key, extra));
        settle();
    }

    private static void givenContract(String name, LocalDate sign, LocalDate expiry) throws IOException {
        Contract c = new Contract();
        c.setName(name);
        c.setAmount(1200);
        c.setSignDate(sign.toString());
        c.setExpiredDate(expiry.toString());
        // Every given contract has amount 1200, which the list and form show as 1200.00.
        given(ContractService.ACTION_ADD_CONTRACT, ContractService.ARG_ADD_CONTRACT, c);
    }

    private static Contract[] contracts() throws IOException {
        return fetch("contract/ListContracts", Contract[].class);
    }

    private static ContractFollowup[] followups(int contractId) throws IOException {
        return fetch("contract/ListContractFollowup?contractId=" + contractId, ContractFollowup[].class);
    }

    /** From the contract list, the first contract's form. */
    private static ContractAddActivity_ openFirstContract() {
        ContractListActivity_ list = open(ContractListActivity_.class, null);
        // Each test has only one contract, so the first row is that contract.
        rows(list, R.id.fragment_contract_list_recyclerview).getChildAt(0).performClick();
        return follow(list, ContractAddActivity_.class);
    }

    /** Opens the date picker behind a button and sets the date in it. */
    private static void pick(Activity activity, int button, LocalDate date) {
        click(activity, button);
        pickDate(date);
        // The button then shows the date in the yyyy-MM-dd form that LocalDate.toString gives.
        assertEquals(date.toString(), shown(activity, button));
    }

    private static ContractPhotoListActivity_ openPhotos() {
        ContractAddActivity_ contract = openFirstContract();
        menu(contract, R.id.action_view_photo);
        return follow(contract, ContractPhotoListActivity_.class);
    }

    @Test
    public void addingAContractKeepsItOnTheServer() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a phone that writes decimals with a comma
        ContractListActivity_ list = open(ContractListActivity_.class, null);
        menu(list, R.id.action_add_contract);
        ContractAddActivity_ form = follow(list, ContractAddActivity_.class);
        type(form, R.id.et_fragment_name, "Office lease");
        // The amount is typed with a dot, and it must still reach the server as 1200.5 even though
        // the default locale writes decimals with a comma.
        type(form, R.id.et_fragment_amount, "1200.5");
        type(form, R.id.et_fragment_contact, "Li Wei");
        type(form, R.id.et_fragment_phone, "555-0101");
        type(form, R.id.et_fragment_finance_contact, "Zhang Min");
        type(form, R.id.et_fragment_finance_phone, "555-0102");
        type(form, R.id.et_fragment_remark, "Two floors");
        pick(form, R.id.choose_sign_date, TODAY.minusDays(3));
        pick(form, R.id.choose_expired_date, TODAY.plusYears(1));
        assertEquals("Li Wei", shown(form, R.id.et_fragment_contact)); // typed text survives the pickers
        click(form, R.id.committed);

        // eventually keeps polling until the success dialog shows.
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);
        Contract[] kept = contracts();
        assertEquals(1, kept.length);
        Contract c = kept[0];
        assertEquals("Office lease", c.getName());
        // The amount is a float, so the comparison allows a 0.001 tolerance.
        assertEquals(1200.5f, c.getAmount(), 0.001);
        assertEquals(TODAY.minusDays(3).toString(), c.getSignDate());
        assertEquals(TODAY.plusYears(1).toString(), c.getExpiredDate());
        assertEquals("Li Wei|555-0101|Zhang Min|555-0102|Two floors", String.join("|",
                c.getContact(), c.getPhone(), c.getFinanceContact(), c.getFinancePhone(), c.getRemark()));
    }

    @Test
    public void aContractWithoutDatesGetsThemFromThePickers() throws Exception {
        Contract undated = new Contract();
        undated.setName("Office lease");
        // With empty date strings the form must still open and take its dates from the pickers.
        undated.setSignDate("");
        undated.setExpiredDate("");
        ContractAddActivity_ form = open(ContractAddActivity_.class,
                new Intent().putExtra(ContractAddFragment.ARG_CONTRACT, undated));
        pick(form, R.id.choose_sign_date, TODAY);
        pick(form, R.id.choose_expired_date, TODAY.plusYears(1));
        click(form, R.id.committed);
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);
        // Both dates are joined into one string, so a failure shows both of them.
        assertEquals(TODAY + " - " + TODAY.plusYears(1), contracts()[0].getSignDate() + " - " + contracts()[0].getExpiredDate());
    }

    @Test
    public void contractFormChecks() throws Exception {
        ContractListActivity_ list = open(ContractListActivity_.class, null);
        menu(list, R.id.action_add_contract);
        ContractAddActivity_ form = follow(list, ContractAddActivity_.class);
        int served = server().served();

        click(form, R.id.committed);
        // An empty name is the first thing refused.
        eventually(form.getString(R.string.input_contract_name), Host::toast);

        type(form, R.id.et_fragment_name, "Office lease");
        // A sign date of tomorrow is refused with sign_latter; the unchanged served count shows
        // nothing was sent.
        pick(form, R.id.choose_sign_date, TODAY.plusDays(1));
        click(form, R.id.committed);
        eventually(form.getString(R.string.sign_latter), Host::toast);
        assertEquals(served, server().served());

        pick(form, R.id.choose_sign_date, TODAY);
        // Text that is not a number is not refused; the contract is saved with amount 0.
        type(form, R.id.et_fragment_amount, "twelve");
        click(form, R.id.committed);
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);
        assertEquals(0f, contracts()[0].getAmount(), 0);
    }

    @Test
    public void editingAContractShowsInTheList() throws Exception {
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        ContractListActivity_ list = open(ContractListActivity_.class, null);
        ViewGroup rows = rows(list, R.id.fragment_contract_list_recyclerview);
        waitUntil(() -> rows.getChildCount() == 1);
        // Each row is name:amount with two decimals, then sign date - expiry date.
        eventually("Office lease:1200.00\n" + TODAY + " - " + TODAY.plusYears(1) + "\n", () -> text(rows));

        rows.getChildAt(0).performClick();
        // The list is paused while the form is on top; comeBack resumes it and shows the edit.
        leave(list);
        ContractAddActivity_ form = follow(list, ContractAddActivity_.class);
        assertEquals("Office lease", shown(form, R.id.et_fragment_name));
        assertEquals("1200.00", shown(form, R.id.et_fragment_amount));
        type(form, R.id.et_fragment_name, "Office lease, 2nd floor");
        type(form, R.id.et_fragment_amount, "1500");
        pick(form, R.id.choose_expired_date, TODAY.plusYears(2));
        click(form, R.id.committed);
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);

        comeBack(list);
        eventually("Office lease, 2nd floor:1500.00\n" + TODAY + " - " + TODAY.plusYears(2) + "\n", () -> text(rows));
        // Editing replaced the contract instead of adding a second one.
        assertEquals(1, contracts().length);
    }

    @Test
    public void addingAndEditingAFollowup() throws Exception {
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        ContractAddActivity_ contract = openFirstContract();
        menu(contract, R.id.action_view_followup);
        Intent toList = nextStarted(contract);
        // The contract id travels to the follow-up list in the intent; the value is 0 if the extra
        // is missing.
        int contractId = toList.getIntExtra(ContractFollowupListFragment.ARG_CONTRACT_ID, 0);
        ContractFollowupListActivity_ list = open(ContractFollowupListActivity_.class, toList);

        menu(list, R.id.action_add_contract_followup);
        leave(list);
        ContractFollowupAddActivity_ form = follow(list, ContractFollowupAddActivity_.class);
        // A new follow-up has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.delete_followup).getVisibility());
        type(form, R.id.et_fragment_followers, "Li Wei, Zhang Min");
        type(form, R.id.et_fragment_remark, "Renewal talks");
        pick(form, R.id.choose_start_date, TODAY.plusDays(1));
        pick(form, R.id.choose_expired_date, TODAY.plusDays(14));
        form.findViewById(2131558689).performClick(); // the submit button @Click(2131558689) binds
        settle();
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);

        comeBack(list);
        ViewGroup rows = rows(list, R.id.fragment_contract_followup_list_recyclerview);
        // Each row is start:end, then the followers.
        eventually(TODAY.plusDays(1) + ":" + TODAY.plusDays(14) + "\nLi Wei, Zhang Min\n", () -> text(rows));

        rows.getChildAt(0).performClick();
        form = follow(list, ContractFollowupAddActivity_.class);
        assertEquals("Renewal talks", shown(form, R.id.et_fragment_remark));
        type(form, R.id.et_fragment_followers, "Li Wei");
        click(form, R.id.committed);
        eventually(form.getString(R.string.commit_success), Host::dialogMessage);
        ContractFollowup[] kept = followups(contractId);
        // Still only one follow-up: the edit replaced it.
        assertEquals(1, kept.length);
        assertEquals("Li Wei|Renewal talks|" + TODAY.plusDays(1) + "|" + TODAY.plusDays(14),
                String.join("|", kept[0].getFollowers(), kept[0].getRemark(), kept[0].getStartDate(), kept[0].getEndDate()));
    }

    @Test
    public void followupFormChecks() throws Exception {
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        ContractFollowup followup = new ContractFollowup();
        followup.setContractID(contracts()[0].getID());
        ContractFollowupAddActivity_ form = open(ContractFollowupAddActivity_.class,
                new Intent().putExtra("com.nortetix.oa.fragments.ContractFollowupAddFragment.contract.followup", followup));
        int served = server().served();
        // A start date two days ahead is refused with followup_latter before any request is sent.
        pick(form, R.id.choose_start_date, TODAY.plusDays(2));
        click(form, R.id.committed);
        eventually(form.getString(R.string.followup_latter), Host::toast);
        assertEquals(served, server().served());
    }

    @Test
    public void deletingAFollowup() throws Exception {
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        int contractId = contracts()[0].getID();
        ContractFollowup followup = new ContractFollowup();
        followup.setContractID(contractId);
        followup.setFollowers("Li Wei");
        given(ContractService.ACTION_ADD_FOLLOWUP, ContractService.ARG_ADD_FOLLOWUP, followup);

        ContractFollowupListActivity_ list = open(ContractFollowupListActivity_.class,
                new Intent().putExtra(ContractFollowupListFragment.ARG_CONTRACT_ID, contractId));
        rows(list, R.id.fragment_contract_followup_list_recyclerview).getChildAt(0).performClick();
        ContractFollowupAddActivity_ form = follow(list, ContractFollowupAddActivity_.class);
        form.findViewById(R.id.delete_followup).performClick();
        // Deleting asks for confirmation first.
        eventually(form.getString(R.string.confirm_delete_followup), Host::dialogMessage);
        confirm();

        eventually(form.getString(R.string.commit_success), Host::dialogMessage);
        assertEquals(0, followups(contractId).length);
    }

    @Test
    public void addingAndDeletingContractPhotos() throws Exception {
        installCamera();
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        NorteTixApplication.initImageLoader(); // the main screen does this before any menu opens
        ContractPhotoListActivity_ photos = openPhotos();

        menu(photos, R.id.action_add_photo);
        File shot = shoot(photos);
        // The index reads "current / total" and updates once the upload is done and the list has
        // reloaded.
        waitUntil(() -> "1 / 1".equals(shown(photos, R.id.photo_index)));

        int contractId = contracts()[0].getID();
        ContractPhoto[] kept = fetch("contract/ListContractPhotos?contractId=" + contractId, ContractPhoto[].class);
        assertEquals(1, kept.length);
        // FilePath is relative to the server URL; the stored bytes equal the shot.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(server().url() + kept[0].getFilePath()));
        menu(photos, R.id.action_add_photo);
        shoot(photos);
        waitUntil(() -> "1 / 2".equals(shown(photos, R.id.photo_index)));
        click(photos, R.id.next_photo);
        waitUntil(() -> "2 / 2".equals(shown(photos, R.id.photo_index)));

        menu(photos, R.id.action_delete_photo);
        eventually(photos.getString(R.string.confirm_delete_photo), Host::dialogMessage);
        confirm();
        eventually("Photo deleted", Host::toast);
        assertEquals(1, fetch("contract/ListContractPhotos?contractId=" + contractId, ContractPhoto[].class).length);
        eventually("1 / 1", () -> shown(photos, R.id.photo_index)); // the photo left is shown

        // The user leaves the photos before the photo has come, and then its load fails.
        ContractAddActivity_ contract = openFirstContract();
        menu(contract, R.id.action_view_photo);
        ImageLoader.getInstance().clearMemoryCache(); // not seen before on this phone
        ImageLoader.getInstance().clearDiscCache();
        // Loading is paused so the photo cannot arrive before the screen is destroyed and the
        // server's file removed.
        ImageLoader.getInstance().pause();
        try {
            ActivityController<ContractPhotoListActivity_> left = Robolectric.buildActivity(ContractPhotoListActivity_.class,
                    expect(contract, ContractPhotoListActivity_.class)).setup();
            settle();
            // With the file gone, the paused load fails once it resumes.
            for (File file : new File(server().files, "Upload/contract").listFiles()) file.delete();
            // The screen is destroyed while its load is still pending; the failure toast must
            // still appear afterwards.
            left.pause().stop().destroy();
        } finally {
            ImageLoader.getInstance().resume();
        }
        // String.valueOf turns a missing toast into "null", so the check keeps waiting until a
        // toast arrives.
        waitUntil(() -> String.valueOf(toast()).startsWith(contract.getString(R.string.load_image_fail)));
    }

    @Test
    public void photoScreenChecks() throws Exception {
        installCamera();
        givenContract("Office lease", TODAY, TODAY.plusYears(1));
        ContractPhotoListActivity_ photos = openPhotos();
        int served = server().served();

        menu(photos, R.id.action_delete_photo);
        confirm(); // no photo: nothing is sent
        assertEquals(served, server().served());

        File images = new File(photos.getFilesDir(), "images");
        // A plain file where the photo folder should be gives invalid_media_path.
        Files.write(images.toPath(), new byte[0]); // a file where the photo folder should be
        menu(photos, R.id.action_add_photo);
        eventually(photos.getString(R.string.invalid_media_path), Host::dialogMessage);

        images.delete();
        Files.createSymbolicLink(images.toPath(), new File("/sys").toPath()); // a folder nobody can write
        menu(photos, R.id.action_add_photo);
        // isDirectory follows the link, so mkdirs is skipped and createTempFile fails instead;
        // this gives invalid_photo, and the camera is not started.
        eventually(photos.getString(R.string.invalid_photo), Host::dialogMessage);
        assertNull(nextStarted(photos));
    }

    @Test
    public void remindersAreCountedListedAndHandled() throws Exception {
        // Only the contract ending in ten days is expected in the reminders; the one ending in a
        // year is not.
        givenContract("Office lease", TODAY.minusYears(1), TODAY.plusDays(10));
        givenContract("Cleaning", TODAY, TODAY.plusYears(1));
        MainActivity_ main = open(MainActivity_.class, null);
        View notices = main.findViewById(R.id.activity_main_notice_container);
        String notice = String.format(main.getString(R.string.main_notice_contract_msg), 1);
        // This notice is the only one shown, with a count of 1.
        eventually(notice + "\n", () -> text(notices));

        ((android.view.ViewGroup) notices).getChildAt(0).performClick();
        ContractMsgListActivity_ msgs = follow(main, ContractMsgListActivity_.class);
        ViewGroup rows = rows(msgs, R.id.fragment_msg_list_recyclerview);
        String row = "Office lease:1200.00\n" + TODAY.minusYears(1) + " - " + TODAY.plusDays(10) + "\n";
        eventually(row + "Handle\n", () -> text(rows));

        rows.getChildAt(0).findViewById(R.id.recyclerview_item_contract_list_handle_button).performClick();
        settle();
        eventually("Message handled", Host::toast);
        // Handling changes the button label and brings the server's open reminder count to 0.
        eventually(row + "Handled\n", () -> text(rows));
        assertEquals(0, server().data.openContractMsgs.getAsInt());

        rows.getChildAt(0).performClick();
        // Tapping the row opens the contract form with the contract passed as a parcel.
        Intent toContract = expect(msgs, ContractAddActivity_.class);
        Contract opened = toContract.getParcelableExtra(ContractAddFragment.ARG_CONTRACT);
        assertEquals("Office lease", opened.getName());
    }
}
