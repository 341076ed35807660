/*
 * Hosts the read-only view of one expense in a single-fragment activity. The Expense in the
 * launching intent goes to the fragment, the shared app bar is set up, and the toolbar's Up item
 * closes the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ExpenseDetailFragment;
import com.nortetix.oa.model.Expense;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ExpenseDetailActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // The key ends in "Expense" with a capital E, unlike the add screen's key, so the caller
        // must use this exact spelling or the fragment receives null.
        Expense expense = this.getIntent().getParcelableExtra("com.nortetix.oa.fragments.ExpenseDetailFragment.Expense");
        return ExpenseDetailFragment.newInstance(expense);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Up finishes the activity and returns true. Other items fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
