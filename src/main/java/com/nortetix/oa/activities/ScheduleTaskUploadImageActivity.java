/*
 * Shows a ScheduleTaskUploadImageFragment for one task and operation type. newIntent writes the
 * task ID and opType as int extras. GetAppendingFragment reads them back under the same keys and
 * passes them in the same argument order.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ScheduleTaskUploadImageActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // Missing extras read as 0, so an intent not built by newIntent gives the fragment task ID
        // 0 and opType 0.
        return ScheduleTaskUploadImageFragment.newInstance(
                getIntent().getIntExtra("com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.id", 0),
                getIntent().getIntExtra("com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.opType", 0)
        );
    }

    public static Intent newIntent(Context context,int taskId, int opType){
        // Uses the generated ScheduleTaskUploadImageActivity_ class so that AndroidAnnotations
        // binds the toolbar.
        Intent intent= new Intent(context, ScheduleTaskUploadImageActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.id", taskId);
        intent.putExtra("com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.opType", opType);
        return intent;
    }
}
