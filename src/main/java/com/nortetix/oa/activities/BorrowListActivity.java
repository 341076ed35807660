package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.BorrowFormFragment;
import com.nortetix.oa.fragments.BorrowListFragment;
import com.nortetix.oa.model.Borrow;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * My borrow list screen; its menu adds an action to create a new borrow request.
 */
@EActivity
public class BorrowListActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return BorrowListFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_borrow_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add_borrow) {
            Intent intent = new Intent(this, BorrowFormActivity_.class);
            // Sends a blank Borrow so the form always gets a non-null object to fill.
            intent.putExtra(BorrowFormFragment.ARG_BORROW, new Borrow());
            startActivity(intent);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
