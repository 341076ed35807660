/*
 * Shows one Product in a ProductDetailFragment. Callers put the product in the intent under
 * KEY_PRODUCT, and the Home button closes the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ProductDetailFragment;
import com.nortetix.oa.model.Product;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ProductDetailActivity extends SingleFragmentActivity {

    /**
     * The key is public because launching code builds the intent itself and must store the Product
     * under exactly this string.
     */
    public static final String KEY_PRODUCT = "com.nortetix.oa.activities.ProductDetailActivity.product";

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // The generic getParcelableExtra infers Product from the assignment, so no cast is needed;
        // an absent extra gives null.
        Product product = this.getIntent().getParcelableExtra(KEY_PRODUCT);

        return ProductDetailFragment.newInstance(product);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home finishes and consumes the event; other items are handed to the superclass and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
