/*
 * Hosts a PurchaseDetailFragment for the PurchaseOrder carried in the launching intent, below the
 * app toolbar.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PurchaseDetailFragment;
import com.nortetix.oa.model.PurchaseOrder;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PurchaseDetailActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // This extra key has to match the one the launcher used. A missing extra passes null on to
        // the fragment.
        return PurchaseDetailFragment.newInstance(
                (PurchaseOrder)
                        getIntent().getParcelableExtra("com.nortetix.oa.fragments.PurchaseDetailFragment.PurchaseOrder"));
    }
}
