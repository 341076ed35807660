/*
 * Hosts the user's plan list in a single-fragment activity with the shared app bar. It also offers
 * a factory for the intent that opens it.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.MyPlanListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyPlanListActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // The fragment is created without arguments, so the launching intent carries nothing it
        // needs.
        return MyPlanListFragment.newInstance();
    }

    /**
     * Targets the generated MyPlanListActivity_ subclass, which AndroidAnnotations creates to do
     * the view injection, rather than this class.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, MyPlanListActivity_.class);
    }
}
