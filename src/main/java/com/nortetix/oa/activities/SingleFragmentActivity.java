/*
 * Base for screens that host a single Fragment in the activity_fragment_container of
 * activity_single_fragment. onCreate asks the subclass for the fragment through
 * GetAppendingFragment and inserts it only on a fresh start. Home finishes the activity.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.nortetix.oa.R;

public abstract class SingleFragmentActivity extends OABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // On recreation the FragmentManager restores the fragment it already holds; replacing it
        // here would swap in a new instance and lose that fragment's state.
        if (savedInstanceState == null) {
            appendFragment();
        }
    }

    private void appendFragment() {
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment = GetAppendingFragment();
        // replace removes anything already in the container. The tag lets the fragment be found
        // again later.
        fragmentTransaction.replace(R.id.activity_fragment_container, fragment, "appending-fragment");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Home is consumed here, so the superclass never sees it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Called once per fresh start to supply the fragment to show.
     */
    protected abstract Fragment GetAppendingFragment();
}
