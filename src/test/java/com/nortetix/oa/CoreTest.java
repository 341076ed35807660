package com.nortetix.oa;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.activities.LoginActivity_;
import com.nortetix.oa.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoreTest extends Host {

    private LoginActivity_ typeLogin(String name, String password) {
        LoginActivity_ login = open(LoginActivity_.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        return login;
    }

    @Test
    public void loginOpensTheMainScreenWithTheUsersMenu() throws Exception {
        LoginActivity_ login = typeLogin("staff", "staff123");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        Intent next = nextStarted(login);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(3, NorteTixApplication.getInstance().getUserId());

        MainActivity_ main = open(MainActivity_.class, next);
        RecyclerView grid = main.findViewById(R.id.recyclerview_function);
        String menu = text(grid);
        assertTrue(menu, menu.contains("My purchases"));
        assertTrue(menu, !menu.contains("Check purchases"));
        assertEquals(server().data.user(3).Menus.size(), grid.getChildCount());
    }

    @Test
    public void wrongPasswordShowsIncorrectLoginInfo() {
        LoginActivity_ login = typeLogin("staff", "wrong");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertNull(nextStarted(login));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.incorrect_login_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
