/*
 * Opens the photo-upload step of stocking for one sub-order. newIntent writes the sub-order id as
 * an int extra, and GetAppendingFragment reads it under the same key to create a
 * POInStockUploadPhotoFragment.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POInStockUploadPhotoFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POInStockUploadPhotoActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // The key must match the one used in newIntent exactly; if the extra is absent, the
        // fragment receives 0.
        int id = getIntent().getIntExtra("com.nortetix.oa.fragments.POInStockUploadPhotoFragment.Sub.Order.Id", 0);
        return POInStockUploadPhotoFragment.newInstance(id);
    }

    public static Intent newIntent(Context context, int subOrderId) {
        // Launching the generated POInStockUploadPhotoActivity_ instead of this class is what lets
        // AndroidAnnotations fill the toolbar field.
        final Intent intent = new Intent(context, POInStockUploadPhotoActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.POInStockUploadPhotoFragment.Sub.Order.Id", subOrderId);
        return intent;
    }
}
