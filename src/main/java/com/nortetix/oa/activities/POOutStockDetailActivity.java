/*
 * Shows the detail of one stock entry. newIntent packs the stock id as an int extra, and
 * GetAppendingFragment unpacks it to construct a POOutStockDetailFragment under the app-bar
 * toolbar.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POOutStockDetailFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POOutStockDetailActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set up only once super.onCreate has returned.
        setupToolbar(this, toolbar);
    }

    @Override
    protected android.app.Fragment GetAppendingFragment() {
        // The key here and in newIntent must stay identical; a missing extra falls back to 0.
        int id = getIntent().getIntExtra("com.nortetix.oa.fragments.POOutStockDetailFragment.PurchaseOrder.Stock.ID", 0);
        return POOutStockDetailFragment.newInstance(id);
    }

    public static Intent newIntent(Context context, int stockId) {
        // The intent points at POOutStockDetailActivity_, the class generated by
        // AndroidAnnotations, so that the @ViewById toolbar is injected.
        final Intent intent = new Intent(context, POOutStockDetailActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.POOutStockDetailFragment.PurchaseOrder.Stock.ID", stockId);
        return intent;
    }
}
