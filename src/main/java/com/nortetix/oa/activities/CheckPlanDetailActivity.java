/*
 * Shows the detail fragment for one TaskPlan, passed in through the Intent that newIntent builds.
 * Menu items go to the base class, because this class does not override onOptionsItemSelected.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckPlanDetailFragment;
import com.nortetix.oa.model.TaskPlan;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckPlanDetailActivity extends SingleFragmentActivity
{

	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// AndroidAnnotations injects toolbar only once a content view is set, so this call must
		// stay after super.onCreate.
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		// Reads the key that newIntent below writes.
		return CheckPlanDetailFragment.newInstance(
				(TaskPlan) getIntent().getParcelableExtra("com.nortetix.oa.fragments.CheckPlanDetailFragment.plan"));
	}
	
	/**
	 * Returns an Intent that targets the generated CheckPlanDetailActivity_ class.
	 */
	public static Intent newIntent(Context context, TaskPlan plan)
	{
		Intent i = new Intent(context, CheckPlanDetailActivity_.class);
		// If this key changes, the read in GetAppendingFragment must change with it, or the
		// fragment receives null.
		i.putExtra("com.nortetix.oa.fragments.CheckPlanDetailFragment.plan", plan);
		return i;
	}
}
