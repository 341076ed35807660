/*
 * Shows a ScheduleTaskViewImageFragment for a task, a user and an operation type. newIntent stores
 * the three ints as extras. GetAppendingFragment reads them back under matching keys and passes
 * them in the order task ID, user ID, opType.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ScheduleTaskViewImageFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ScheduleTaskViewImageActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // Each getIntExtra falls back to 0. For example, an intent with only the task ID set
        // reaches the fragment as (taskId, 0, 0).
        return ScheduleTaskViewImageFragment.newInstance(
                getIntent().getIntExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.task.id", 0),
                getIntent().getIntExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.user.id", 0),
                getIntent().getIntExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.opType", 0));
    }

    public static Intent newIntent(Context context, int taskId, int userId, int opType){
        // Intents must target the generated ScheduleTaskViewImageActivity_ subclass, because that
        // is the class that does the AndroidAnnotations binding.
        Intent intent= new Intent(context, ScheduleTaskViewImageActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.task.id", taskId);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.user.id", userId);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.opType", opType);
        return intent;
    }
}
