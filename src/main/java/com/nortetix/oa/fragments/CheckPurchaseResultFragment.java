/*
 * Displays one purchase-check step. The step given to newInstance travels in the argument bundle
 * and is read back once the activity is created, filling the result, date, log and remark views.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.PurchaseCheckingStep;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_purchase_result)
public class CheckPurchaseResultFragment extends Fragment{
    /**
     * Key under which newInstance stores the step and updateUI reads it back.
     */
    public static final String  KEY_PURCHASE_CHECK_STEP = "com.nortetix.oa.fragments.CheckPurchaseResultFragment.Step";
    PurchaseCheckingStep step;
    @ViewById(R.id.tv_check_result)
    TextView resultTV;
    @ViewById(R.id.tv_check_date_result)
    TextView dateTV;
    @ViewById(R.id.et_remark)
    EditText remarkET;
    @ViewById(R.id.et_log)
    EditText logET;
    public static CheckPurchaseResultFragment newInstance(PurchaseCheckingStep step){
        CheckPurchaseResultFragment f = new CheckPurchaseResultFragment_();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PURCHASE_CHECK_STEP, step);
        f.setArguments(args);
        return f;
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUI();
    }

    /**
     * Reads the step from the arguments rather than a field, so it is still available when the
     * fragment is recreated with its arguments. The result line joins user name and status with a
     * colon; a name "a" and status "b" show "a:b".
     */
    private  void updateUI(){

        if(getArguments() != null){
            step = getArguments().getParcelable(KEY_PURCHASE_CHECK_STEP);
            resultTV.setText(String.format("%s:%s", step.getUserName(), step.getStatus()));
            dateTV.setText(step.getCheckDate());
            logET.setText(step.getLog());
            remarkET.setText(step.getRemark());

        }

    }
}
