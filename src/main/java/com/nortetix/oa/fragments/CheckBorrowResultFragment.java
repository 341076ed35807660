/*
 * Shows the outcome of one checking step, read-only. newInstance stores the ExpenseCheckingStep in
 * the arguments. onActivityCreated runs after the annotated views are bound, reads the step back
 * and copies its status, check date and remark into the views.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.ExpenseCheckingStep;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_borrow_result)
public class CheckBorrowResultFragment extends Fragment {
    public static final String KEY_BORROW_CHECK_STEP = "com.nortetix.oa.fragments.CheckBorrowResultFragment.Step";

    ExpenseCheckingStep step;

    @ViewById(R.id.tv_check_result)
    TextView resultTV;

    @ViewById(R.id.tv_check_date_result)
    TextView dateTV;

    @ViewById(R.id.et_remark)
    EditText remarkET;

    @ViewById(R.id.et_log)
    EditText logET;

    public static CheckBorrowResultFragment newInstance(ExpenseCheckingStep step) {
        // The generated subclass is required because it binds the @ViewById fields; an instance of
        // this class alone would leave them null.
        CheckBorrowResultFragment fragment = new CheckBorrowResultFragment_();

        Bundle args = new Bundle();
        args.putParcelable(KEY_BORROW_CHECK_STEP, step);

        fragment.setArguments(args);
        return fragment;
    }

    public CheckBorrowResultFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must use KEY_BORROW_CHECK_STEP, the key newInstance stored the step under.
        step = getArguments().getParcelable(KEY_BORROW_CHECK_STEP);

        updateUI();
    }

    private void updateUI() {
        if (getArguments() != null) {
            resultTV.setText(step.getStatus());
            dateTV.setText(step.getCheckDate());
            remarkET.setText(step.getRemark());
        }
    }


}
