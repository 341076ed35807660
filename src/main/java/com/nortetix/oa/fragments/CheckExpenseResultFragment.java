/*
 * Shows one expense checking step: newInstance stores the step as a Parcelable argument, and
 * onActivityCreated reads it back and copies its status, check date and remark into the injected
 * views. The fragment must be created through newInstance, since the arguments bundle is read
 * without a null check.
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

@EFragment(R.layout.fragment_check_expense_result)
public class CheckExpenseResultFragment extends Fragment {
    public static final String KEY_CHECKING_RESULT = "com.nortetix.oa.fragments.CheckExpenseResultFragment.checking.result";

    @ViewById(R.id.tv_check_result)
    TextView resultTV;
    @ViewById(R.id.tv_check_date_result)
    TextView dateTV;
    @ViewById(R.id.et_remark)
    EditText remarkET;

    ExpenseCheckingStep step;

    public static CheckExpenseResultFragment newInstance(ExpenseCheckingStep step) {
        CheckExpenseResultFragment fragment = new CheckExpenseResultFragment_();

        Bundle args = new Bundle();
        args.putParcelable(KEY_CHECKING_RESULT, step);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The step comes back under the same key newInstance used.
        step = getArguments().getParcelable(KEY_CHECKING_RESULT);

        updateUI();
    }

    private void updateUI() {
        resultTV.setText(step.getStatus());
        dateTV.setText(step.getCheckDate());
        remarkET.setText(step.getRemark());
    }
}
