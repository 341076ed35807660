/*
 * Hosts a PurchaseAddServiceFragment for one purchase order item, which is passed in the launching
 * intent under KEY_ITEM. The fragment is supplied to the SingleFragmentActivity base through
 * GetAppendingFragment, and the toolbar's home button finishes the activity.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PurchaseAddServiceFragment;
import com.nortetix.oa.model.PurchaseOrderItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PurchaseAddServiceActivity extends SingleFragmentActivity{

    /**
     * Callers must put a PurchaseOrderItem parcelable under this key. Without it,
     * getParcelableExtra yields null and the fragment gets null.
     */
    public static final String KEY_ITEM =
            "com.nortetix.oa.activities.PurchaseAddServiceActivity.Purchase.Item";

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return PurchaseAddServiceFragment.newInstance((PurchaseOrderItem)
                getIntent().getParcelableExtra(KEY_ITEM));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
