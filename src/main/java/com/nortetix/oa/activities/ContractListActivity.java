/*
 * Shows the contract list fragment with an options menu whose items route the user onward. Home
 * finishes the screen, the add action opens ContractAddActivity_ with a new, empty Contract, and
 * the message action opens ContractMsgListActivity_ with no extras.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractListFragment;
import com.nortetix.oa.model.Contract;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractListActivity extends SingleFragmentActivity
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
		return ContractListFragment.newInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_contract_list, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		} else if (id == R.id.action_add_contract)
		{
			Intent intent = new Intent(this, ContractAddActivity_.class);
			// The new Contract goes under the key ContractAddActivity reads, so the add fragment
			// receives an object instead of null.
			intent.putExtra("com.nortetix.oa.fragments.ContractAddFragment.contract", new Contract());
			startActivity(intent);
		} else if (id == R.id.action_view_msg)
		{
			Intent intent = new Intent(this, ContractMsgListActivity_.class);
			startActivity(intent);
		} else
		{
			// Items that match no branch go to the base class, and its result is returned.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
