/*
 * Hosts a MyPlanTaskDetailFragment for one Task under the app-bar toolbar. The Task travels from
 * the caller to the fragment as an intent extra: newIntent writes it, and GetAppendingFragment
 * reads it back under the same key.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.MyPlanTaskDetailFragment;
import com.nortetix.oa.model.Task;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyPlanTaskDetailActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupToolbar runs after super.onCreate, so the base activity has finished its own setup
        // before the toolbar is configured.
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // The extra key must match the one written in newIntent; if the extra is absent the
        // fragment receives null.
        return MyPlanTaskDetailFragment.newInstance((Task) this.getIntent().getParcelableExtra("com.nortetix.oa.fragments.MyPlanTaskDetailFragment.task"));
    }

    public static Intent newIntent(Context context, Task task) {
        // The target is the generated MyPlanTaskDetailActivity_ subclass, because
        // AndroidAnnotations performs the @ViewById toolbar injection there.
        final Intent intent = new Intent(context, MyPlanTaskDetailActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.MyPlanTaskDetailFragment.task", task);
        return intent;
    }
}
