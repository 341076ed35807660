/*
 * Shows the follow-up add fragment for a ContractFollowup read from the Intent. It finishes on the
 * toolbar's home button, and other items go to the base class.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ContractFollowupAddFragment;
import com.nortetix.oa.model.ContractFollowup;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractFollowupAddActivity extends SingleFragmentActivity
{

	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, because AndroidAnnotations fills toolbar only once a
		// content view is set.
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		// Callers must use this exact key; without it, newInstance gets null.
		return ContractFollowupAddFragment
				.newInstance((ContractFollowup) getIntent().getParcelableExtra("com.nortetix.oa.fragments.ContractFollowupAddFragment.contract.followup"));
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
