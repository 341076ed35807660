/*
 * Shows the result fragment for one PurchaseCheckingStep read from the Intent, and closes on the
 * home button.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckPurchaseResultFragment;
import com.nortetix.oa.model.PurchaseCheckingStep;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckPurchaseResultActivity extends SingleFragmentActivity
{
	/**
	 * Public so that launching code can put the step under the same key GetAppendingFragment
	 * reads; if the extra is missing, the fragment receives null.
	 */
	public static final String KEY_PURCHASE_CHECK_STEP ="com.nortetix.oa.fragments.CheckPurchaseResultFragment.Step";
	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept after super.onCreate, since the toolbar field is injected only once the content
		// view is set.
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		return CheckPurchaseResultFragment.newInstance((PurchaseCheckingStep) getIntent().getParcelableExtra(KEY_PURCHASE_CHECK_STEP));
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
