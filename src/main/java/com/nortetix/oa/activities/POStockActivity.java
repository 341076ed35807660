/*
 * Hosts a POStockFragment beneath the app-bar toolbar, and offers newIntent as the way to launch
 * the screen.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.POStockFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class POStockActivity extends SingleFragmentActivity {
    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected android.app.Fragment GetAppendingFragment() {
        return POStockFragment.newInstance();
    }

    public static Intent newIntent(Context context) {
        // No extras are needed, because the fragment is built without arguments; only the
        // generated POStockActivity_ class has to be targeted.
        return new Intent(context, POStockActivity_.class);
    }
}
