/*
 * Shows the outbound stock log for one purchase order. The id is supplied by callers under
 * KEY_PURCHASE_ORDER_ID and handed to a POOutStockLogFragment; the Home button finishes the
 * screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POOutStockLogFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POOutStockLogActivity extends SingleFragmentActivity {
    /**
     * Callers must write the purchase order id as an int under this public key, because no
     * newIntent factory builds the intent for them.
     */
    public static final String KEY_PURCHASE_ORDER_ID = "com.nortetix.oa.activities.POOutStockLogActivity.purchase.order.id";

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected android.app.Fragment GetAppendingFragment() {
        // A missing extra yields 0 rather than an error.
        int id = getIntent().getIntExtra(KEY_PURCHASE_ORDER_ID, 0);
        return POOutStockLogFragment.newInstance(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home closes the activity and returns true; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
