/*
 * Opens the in-stock screen for one package. newIntent stores the package id as an int extra, and
 * GetAppendingFragment reads it back with the same key to build a POInStockFragment.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POInStockFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POInStockActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // When the activity is started without this extra, for example not through newIntent, the
        // id falls back to 0.
        int id = getIntent().getIntExtra("com.nortetix.oa.fragments.POInStockFragment.Package.id", 0);
        return POInStockFragment.newInstance(id);
    }

    public static Intent newIntent(Context context, int packageId) {
        // The intent targets POInStockActivity_, the subclass generated by AndroidAnnotations that
        // injects the toolbar.
        final Intent intent = new Intent(context, POInStockActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.POInStockFragment.Package.id", packageId);
        return intent;
    }
}
