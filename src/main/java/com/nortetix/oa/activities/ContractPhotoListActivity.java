/*
 * Hosts the contract photo list in a single-fragment activity with the shared app bar, and passes
 * the contract id from the launching intent on to the fragment.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractPhotoListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractPhotoListActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // If the intent has no contract id extra, the fragment gets 0 and the screen still opens.
        return ContractPhotoListFragment.newInstance(this.getIntent().getIntExtra("com.nortetix.oa.fragments.ContractPhotoListFragment.contract.id", 0));
    }
}
