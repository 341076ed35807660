/*
 * Shows the result fragment for an ExpenseCheckingStep read from the Intent, and closes on the
 * home button. CheckBorrowResultActivity takes the same model type, but this class reads the step
 * under a different key and has no newIntent, so callers build the Intent and key themselves.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckExpenseResultFragment;
import com.nortetix.oa.model.ExpenseCheckingStep;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckExpenseResultActivity extends SingleFragmentActivity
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
		// A missing or differently keyed extra reaches newInstance as null.
		return CheckExpenseResultFragment.newInstance((ExpenseCheckingStep) getIntent().getParcelableExtra("com.nortetix.oa.fragments.CheckExpenseResultFragment.checking.result"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
