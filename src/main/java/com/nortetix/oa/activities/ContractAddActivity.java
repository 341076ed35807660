/*
 * Shows the contract add fragment for a Contract taken from the Intent; ContractListActivity
 * launches it with a new, empty Contract under the same key. The home button finishes the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractAddFragment;
import com.nortetix.oa.model.Contract;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractAddActivity extends SingleFragmentActivity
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
		// The cast assumes the extra is a Contract; a missing extra reaches newInstance as null.
		return ContractAddFragment.newInstance((Contract)getIntent().getParcelableExtra("com.nortetix.oa.fragments.ContractAddFragment.contract"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		// Only home keeps true; every other item returns the base class result.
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
