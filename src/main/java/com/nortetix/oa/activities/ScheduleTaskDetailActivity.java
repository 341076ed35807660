/*
 * Shows one Task in a ScheduleTaskDetailFragment. newIntent packs the task under the same extra
 * key that GetAppendingFragment reads back, so the two must change together.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ScheduleTaskDetailFragment;
import com.nortetix.oa.model.Task;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ScheduleTaskDetailActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return ScheduleTaskDetailFragment.newInstance((Task)getIntent().getParcelableExtra("com.nortetix.oa.fragments.ScheduleTaskDetailFragment.task"));
    }

    public static Intent newIntent(Context context, Task task){
        // Targets the generated ScheduleTaskDetailActivity_ class, the AndroidAnnotations subclass
        // that binds the @ViewById toolbar. Starting the plain class would skip that binding.
        Intent intent = new Intent(context, ScheduleTaskDetailActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskDetailFragment.task", task);
        return intent;
    }
}
