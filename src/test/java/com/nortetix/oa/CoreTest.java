/*
 * Covers login, the main screen's menu and notices, and changing the password, all against the
 * test server. Tests type into the login form and press its button. They then use expect or
 * nextStarted to see which activity would start. Where its content matters, they open it with the
 * returned intent. The notice test seeds approvals in the server's data before Bob logs in, so
 * every count shown comes from that data.
 */
package com.nortetix.oa;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nortetix.oa.activities.ChangePasswordActivity_;
import com.nortetix.oa.activities.CheckBorrowListActivity_;
import com.nortetix.oa.activities.CheckExpenseListActivity_;
import com.nortetix.oa.activities.CheckPurchaseListActivity_;
import com.nortetix.oa.activities.ExpenseListActivity_;
import com.nortetix.oa.activities.LoginActivity_;
import com.nortetix.oa.activities.MainActivity_;
import com.nortetix.oa.activities.SignStatListActivity_;
import com.nortetix.oa.server.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoreTest extends Host {

    /**
     * Opens a fresh login screen and fills both fields, leaving the button press to the caller.
     */
    private LoginActivity_ typeLogin(String name, String password) {
        LoginActivity_ login = open(LoginActivity_.class, null);
        type(login, R.id.login_username, name);
        type(login, R.id.login_password, password);
        return login;
    }

    @Test
    public void loginOpensTheMainScreenWithTheUsersMenu() throws Exception {
        LoginActivity_ login = typeLogin("staff", "staff123");
        click(login, R.id.login_btn);
        // expect checks that the main screen is started and returns its intent, which is opened
        // below.
        Intent next = expect(login, MainActivity_.class);
        // A successful login stores the user id in the application; the account staff is user 3.
        assertEquals(3, NorteTixApplication.getInstance().getUserId());
        // the password travels in the request's body, not in a URL that logs and proxies keep
        assertFalse(server().log.toString(), server().log.toString().contains("staff123"));

        MainActivity_ main = open(MainActivity_.class, next);
        RecyclerView grid = main.findViewById(R.id.recyclerview_function);
        String menu = text(grid);
        // Staff see their own purchases but not purchase checking.
        assertTrue(menu, menu.contains("My purchases"));
        assertTrue(menu, !menu.contains("Check purchases"));
        // One grid cell for each menu entry the server holds for user 3.
        assertEquals(server().data.user(3).Menus.size(), grid.getChildCount());
    }

    @Test
    public void wrongPasswordShowsIncorrectLoginInfo() {
        LoginActivity_ login = typeLogin("staff", "wrong");
        click(login, R.id.login_btn);
        // A failed login starts no activity and explains itself in a dialog.
        assertNull(nextStarted(login));
        assertEquals(login.getString(R.string.incorrect_login_info), dialogMessage());
    }

    @Test
    public void rememberMeFillsTheFormNextTime() {
        LoginActivity_ login = typeLogin("staff", "staff123");
        ((CheckBox) login.findViewById(R.id.login_rememberme)).setChecked(true);
        click(login, R.id.login_btn);
        expect(login, MainActivity_.class);

        // A new login screen fills in the saved name and password and the checkbox state.
        LoginActivity_ again = open(LoginActivity_.class, null);
        assertEquals("staff", shown(again, R.id.login_username));
        assertEquals("staff123", shown(again, R.id.login_password));
        assertTrue(((CheckBox) again.findViewById(R.id.login_rememberme)).isChecked());
    }

    /** The main menu's item with this name. */
    private static View menuItem(MainActivity_ main, String name) {
        ViewGroup grid = main.findViewById(R.id.recyclerview_function);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell matches when its whole text is the name and one newline.
            if (text(grid.getChildAt(i)).equals(name + "\n")) return grid.getChildAt(i);
        }
        throw new AssertionError("no menu item " + name + " in " + text(grid));
    }

    @Test
    public void menuItemOpensTheScreenDeclaringItsAction() {
        loginAs(1, "Alice Boss");
        MainActivity_ main = turn(open(MainActivity_.class, null)); // the menu survives turning the phone
        menuItem(main, "Sign statistics").performClick();
        Intent next = nextStarted(main);
        // The menu launches by action string, not by class; resolving the action through the
        // package manager must reach the generated statistics activity.
        assertEquals("com.nortetix.oa.activities.SignStatListActivity", next.getAction());
        assertEquals(SignStatListActivity_.class.getName(),
                next.resolveActivity(main.getPackageManager()).getClassName());
        SignStatListActivity_ stat = open(SignStatListActivity_.class, next);
        assertTrue(text(stat.getWindow().getDecorView()).contains("Choose field"));
    }

    @Test
    public void menuItemWithAnUndeclaredActionIsUnderDevelopment() {
        loginAs(1, "Alice Boss");
        MainActivity_ main = open(MainActivity_.class, null);
        // Reports has no activity declared for its action, so nothing starts and a toast says so.
        menuItem(main, "Reports").performClick();
        assertNull(nextStarted(main));
        assertEquals(main.getString(R.string.under_development), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesCountPendingWorkAndOpenItsList() throws Exception {
        Data data = server().data;
        // Seeds approvals directly in the server's data: Bob should see one purchase, two
        // expenses, one rejected expense and one borrow.
        data.approve("purchase", 1, 3);
        data.approve("expense", 1, 3);
        data.approve("expense", 2, 4);
        data.approve("expense", 3, 2).check(1, -1, "No receipt");
        data.approve("borrow", 1, 3);
        data.approve("borrow", 2, 2);

        loginAs(2, "Bob Manager");
        MainActivity_ main = open(MainActivity_.class, null);
        ViewGroup notices = main.findViewById(R.id.activity_main_notice_container);
        // Notices follow this order, one per line, each with its count filled into its string
        // resource.
        assertEquals(main.getString(R.string.main_notice_msg, 1) + "\n"
                + main.getString(R.string.main_notice_msg_expense, 2) + "\n"
                + main.getString(R.string.main_notice_reject_expense, 1) + "\n"
                + main.getString(R.string.main_notice_msg_borrow, 1) + "\n", text(notices));

        Class<?>[] lists = {CheckPurchaseListActivity_.class, CheckExpenseListActivity_.class,
                ExpenseListActivity_.class, CheckBorrowListActivity_.class};
        // Each notice opens its list in the same order; the rejected-expense notice leads to the
        // user's own expense list.
        for (int i = 0; i < lists.length; i++) {
            notices.getChildAt(i).performClick();
            expect(main, lists[i]);
        }
    }

    @Test
    public void changedPasswordLogsIn() {
        loginAs(3, "Carol Staff");
        MainActivity_ main = open(MainActivity_.class, null);
        // Chooses the change-password item from the options menu.
        menu(main, R.id.action_change_password);
        ChangePasswordActivity_ change = follow(main, ChangePasswordActivity_.class);
        type(change, R.id.fragment_change_password_new, "n3w-pass");
        click(change, R.id.fragment_change_password_submit);
        assertEquals("Password changed", dialogMessage());

        // The new password logs in on a fresh login screen.
        LoginActivity_ login = typeLogin("staff", "n3w-pass");
        click(login, R.id.login_btn);
        expect(login, MainActivity_.class);
    }
}
