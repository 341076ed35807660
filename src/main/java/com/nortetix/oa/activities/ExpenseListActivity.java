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
        getMenuInflater().inflate(R.menu.menu_expense_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_add_expense) {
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
