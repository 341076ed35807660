/*
 * Shows the purchase confirmation fragment, built from three Intent extras: one PurchaseOrder and
 * two lists of its items, the second under a key for modified items. GetAppendingFragment reads
 * all three and passes them to newInstance in that order. The home button finishes the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckPurchaseConfirmFragment;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckPurchaseConfirmActivity extends SingleFragmentActivity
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
		PurchaseOrder order = (PurchaseOrder) 
				getIntent().getParcelableExtra("com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order");
		
		// The two lists come from separate keys, so a caller who swaps the keys hands the fragment
		// the original and modified items reversed. Either list is null when its key is absent.
		ArrayList<PurchaseOrderItem> orderItems = 
				getIntent().getParcelableArrayListExtra("com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order.items");
		ArrayList<PurchaseOrderItem> modifiedOrderItems = 
				getIntent().getParcelableArrayListExtra("com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order.modified.items");
		
		return CheckPurchaseConfirmFragment.newInstance(order, orderItems, modifiedOrderItems);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// True only for home; every other item returns the base class result.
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
