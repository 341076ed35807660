/*
 * Shows the plan list fragment for a user number and a date string. newIntent writes both as
 * Intent extras, and GetAppendingFragment reads them back under the same two keys.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckPlanListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckPlanListActivity extends SingleFragmentActivity
{
	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		// Missing extras fall back by type: getIntExtra gives 0 for the user and getStringExtra
		// gives null for the date. For example, newIntent(ctx, 7, d) leads to newInstance(7, d).
		return CheckPlanListFragment.newInstance(
				getIntent().getIntExtra("com.nortetix.oa.fragments.CheckPlanListFragment.user", 0),
				getIntent().getStringExtra("com.nortetix.oa.fragments.CheckPlanListFragment.date"));
	}
	
	public static Intent newIntent(Context context, int User, String Date)
	{
		Intent i = new Intent(context, CheckPlanListActivity_.class);
		i.putExtra("com.nortetix.oa.fragments.CheckPlanListFragment.user", User);
		i.putExtra("com.nortetix.oa.fragments.CheckPlanListFragment.date", Date);
		return i;
	}
}
