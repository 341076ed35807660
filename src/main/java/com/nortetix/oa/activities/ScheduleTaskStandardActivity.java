/*
 * Shows a ScheduleTaskStandardFragment for a standard given as a string. newIntent stores the
 * string under the extra key that GetAppendingFragment reads, so the key must stay the same in
 * both places.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ScheduleTaskStandardFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ScheduleTaskStandardActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // getStringExtra yields null when the extra is absent, and that null goes on to the
        // fragment.
        return ScheduleTaskStandardFragment.
                newInstance(getIntent().
                        getStringExtra("com.nortetix.oa.fragments.ScheduleTaskStandardFragment.Standard"));
    }

    public static Intent newIntent(Context context, String standard){
        // Points at the generated ScheduleTaskStandardActivity_ subclass, which carries the
        // AndroidAnnotations view binding.
        Intent intent = new Intent(context, ScheduleTaskStandardActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskStandardFragment.Standard", standard);
        return intent;
    }
}
