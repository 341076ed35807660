/*
 * Hosts a POOutStockFragment for a list of purchase-order items that the caller places in the
 * intent under KEY_PURCHASE_ORDER_ITEMS. The Home button closes the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POOutStockFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POOutStockActivity extends SingleFragmentActivity {

    /**
     * The key is public because callers outside this class write the item list under it; no
     * newIntent helper exists here.
     */
    public static final String KEY_PURCHASE_ORDER_ITEMS = "com.nortetix.oa.activities.POOutStockActivity.PurchaseOrder.items";

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected android.app.Fragment GetAppendingFragment() {
        // If no list was stored, getParcelableArrayListExtra returns null and the fragment
        // receives null.
        return POOutStockFragment.newInstance(getIntent().getParcelableArrayListExtra(KEY_PURCHASE_ORDER_ITEMS));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but does not mark the event as handled; the superclass's
        // result is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
