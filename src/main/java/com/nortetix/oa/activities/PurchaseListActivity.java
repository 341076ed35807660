/*
 * Hosts a PurchaseListFragment, which takes no arguments, under the app toolbar. The toolbar's
 * home button finishes the activity.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PurchaseListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PurchaseListActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // Creates a new fragment on each call and passes nothing from the intent to it.
        return PurchaseListFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
