/*
 * Shows the detail fragment for one Borrow taken from the launching Intent, under a toolbar. This
 * class does not override onOptionsItemSelected, so the base class handles menu items.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckBorrowDetailFragment;
import com.nortetix.oa.model.Borrow;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckBorrowDetailActivity extends SingleFragmentActivity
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
		// The Borrow is read under this exact key, so a caller must put it there; if it is absent,
		// getParcelableExtra gives null to newInstance.
		return CheckBorrowDetailFragment.newInstance(
				(Borrow) getIntent().getParcelableExtra("com.nortetix.oa.fragments.CheckBorrowDetailFragment.borrow"));
	}
}
