package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.BorrowFormFragment;
import com.nortetix.oa.model.Borrow;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the borrow form. An existing Borrow comes in under BorrowFormFragment.ARG_BORROW when
 * editing; without it (a new request, e.g. from the main menu) a blank Borrow is passed, since the
 * form dereferences it.
 */
@EActivity
public class BorrowFormActivity extends SingleFragmentActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(this, toolbar);
    }

    @Override
    protected Fragment GetAppendingFragment() {
        Borrow borrow = getIntent().getParcelableExtra(BorrowFormFragment.ARG_BORROW);
        if (borrow == null) {
            borrow = new Borrow();
        }
        return BorrowFormFragment.newInstance(borrow);
    }
}
