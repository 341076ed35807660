/*
 * Shows the contract message list fragment, which ContractListActivity opens with no extras, and
 * finishes on the toolbar's home button.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractMsgListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractMsgListActivity extends SingleFragmentActivity
{
	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept after super.onCreate, since the toolbar field is injected only once a content view
		// exists.
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		return ContractMsgListFragment.newInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only home keeps true; other items return the base class result.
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
