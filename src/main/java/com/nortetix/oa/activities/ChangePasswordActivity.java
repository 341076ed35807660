/*
 * Hosts the change-password fragment in a SingleFragmentActivity screen with a toolbar, and closes
 * itself when the toolbar's home button is pressed.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ChangePasswordFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChangePasswordActivity extends SingleFragmentActivity
{
	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This call runs after super.onCreate because AndroidAnnotations injects the toolbar field
		// only once a content view is set; earlier, toolbar would still be null.
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		return ChangePasswordFragment.newInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true so the home case reports the item as handled; any other item returns
		// whatever the base class decides.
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
