package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ExpenseAddFragment;
import com.nortetix.oa.fragments.ExpenseListFragment;
import com.nortetix.oa.model.Expense;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The user's own expense claims; the menu starts a new claim.
 */
@EActivity
public class ExpenseListActivity extends SingleFragmentActivity {
    private static final int MENU_ADD_EXPENSE = Menu.FIRST;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return ExpenseListFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_EXPENSE, Menu.NONE, R.string.new_expense)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == MENU_ADD_EXPENSE) {
            Intent intent = new Intent(this, ExpenseAddActivity_.class);
            // ExpenseAddFragment fills in the Expense it is given, so a new claim gets a blank one.
            intent.putExtra(ExpenseAddFragment.ARG_EXPENSE, new Expense());
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
