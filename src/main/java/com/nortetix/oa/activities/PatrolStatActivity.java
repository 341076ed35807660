/*
 * Shows a PatrolListFragment, built without arguments, under the app-bar toolbar and overrides
 * onOptionsItemSelected to finish the activity.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PatrolListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PatrolStatActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is configured after super.onCreate has run.
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return PatrolListFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
