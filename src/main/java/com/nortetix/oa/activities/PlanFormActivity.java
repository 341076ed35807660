/*
 * Opens the plan form for one TaskPlan. newIntent writes the plan as a Parcelable extra, and
 * GetAppendingFragment casts it back to create a PlanFormFragment. The Home button finishes the
 * screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PlanFormFragment;
import com.nortetix.oa.model.TaskPlan;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PlanFormActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected android.app.Fragment GetAppendingFragment() {
        // getParcelableExtra returns null when the key is missing, for example if the activity was
        // started without newIntent, and the fragment then receives a null plan.
        return PlanFormFragment.newInstance((TaskPlan) this.getIntent().getParcelableExtra("com.nortetix.oa.fragments.PlanFormFragment.plan"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home finishes the activity and returns true; all other items are delegated to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public static Intent newIntent(Context context, TaskPlan plan) {
        // The intent targets PlanFormActivity_, the AndroidAnnotations subclass, and its key must
        // stay identical to the one read in GetAppendingFragment.
        final Intent intent = new Intent(context, PlanFormActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.PlanFormFragment.plan", plan);
        return intent;
    }
}
