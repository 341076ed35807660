/*
 * Shows the follow-up list fragment for one contract id, carried as an int extra, and finishes on
 * the toolbar's home button.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractFollowupListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractFollowupListActivity extends SingleFragmentActivity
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
		// getIntExtra gives 0 when the key is absent, so launching without the id passes 0 to
		// newInstance.
		return ContractFollowupListFragment.newInstance(
				getIntent().getIntExtra("com.nortetix.oa.fragments.ContractFollowupListFragment.contract.id", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only home keeps true; any other item returns what the base class decides.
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
