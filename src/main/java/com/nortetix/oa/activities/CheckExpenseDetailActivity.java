/*
 * Shows the detail fragment for one Expense taken from the launching Intent. It finishes when the
 * toolbar's home button is pressed and passes other menu items to the base class.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckExpenseDetailFragment;
import com.nortetix.oa.model.Expense;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckExpenseDetailActivity extends SingleFragmentActivity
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
		// The key names ExpenseDetailFragment, not CheckExpenseDetailFragment, and callers must
		// use it exactly as written; a missing extra reaches newInstance as null.
		return CheckExpenseDetailFragment.newInstance(
				(Expense) getIntent().getParcelableExtra("com.nortetix.oa.fragments.ExpenseDetailFragment.Expense"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// True marks the home press as consumed; only the default branch replaces it.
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
