package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.BorrowDetailFragment;
import com.nortetix.oa.model.Borrow;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the detail screen for one of my Borrows, passed in as a parcelable extra under
 * BorrowDetailFragment.ARG_BORROW.
 */
@EActivity
public class BorrowDetailActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        return BorrowDetailFragment.newInstance(
                (Borrow) getIntent().getParcelableExtra(BorrowDetailFragment.ARG_BORROW));
    }
}
