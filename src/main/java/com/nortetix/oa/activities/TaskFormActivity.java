/*
 * Shows the task report form. newIntent stores a Task under the fragment's key, and
 * GetAppendingFragment reads it back from the intent to build TaskFormFragment. The toolbar is set
 * up after super.onCreate, which sets the content view the toolbar comes from.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.TaskFormFragment;
import com.nortetix.oa.model.Task;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 工作汇报-表单
@EActivity
public class TaskFormActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        Task task = getIntent().getParcelableExtra("com.nortetix.oa.fragments.TaskFormFragment.task");
        // The same key string is used as in newIntent, so a mismatch would reach the fragment as a
        // null task.
        return TaskFormFragment.newInstance(task);
    }

    /**
     * Targets the generated TaskFormActivity_ class so that the view injection for toolbar takes
     * effect.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, TaskFormActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.TaskFormFragment.task", task);
        return intent;
    }
}
