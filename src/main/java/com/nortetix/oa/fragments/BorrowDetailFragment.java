/*
 * Shows one borrow record taken from the fragment's arguments: sequence number, user, creation
 * time, amount, status and reason, followed by one inflated row per checking step. Tapping a step
 * that has a status opens its result screen. The edit button passes the whole borrow to the form
 * activity, and the photo button passes only its photo path.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.BorrowFormActivity_;
import com.nortetix.oa.activities.BorrowPhotoActivity_;
import com.nortetix.oa.activities.CheckBorrowResultActivity;
import com.nortetix.oa.adapters.ExpenseCheckingProcessAdapter;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.model.ExpenseCheckingStep;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_borrow_detail)
public class BorrowDetailFragment extends Fragment {
    public static final String ARG_BORROW = "com.nortetix.oa.fragments.BorrowDetailFragment.borrow";

    @ViewById(R.id.tv_fragment_borrow_detail_seq_no_result)
    TextView seqNoTV;
    @ViewById(R.id.tv_fragment_borrow_detail_name_result)
    TextView nameTV;
    @ViewById(R.id.tv_fragment_borrow_detail_created_date)
    TextView createTimeTV;
    @ViewById(R.id.tv_fragment_borrow_detail_amount)
    TextView amountTV;

    @ViewById(R.id.tv_fragment_borrow_detail_status)
    TextView statusTV;
    @ViewById(R.id.tv_fragment_reason)
    TextView reasonTV;

    @ViewById(R.id.fragment_borrow_detail_process_container)
    LinearLayout processContainer;
    Borrow borrow;

    public static BorrowDetailFragment newInstance(Borrow borrow) {
        BorrowDetailFragment fragment = new BorrowDetailFragment_();

        Bundle args = new Bundle();
        args.putParcelable(ARG_BORROW, borrow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the @ViewById fields are bound, so updateUI can write to them.
        borrow = getArguments().getParcelable(ARG_BORROW);
        updateUI();
    }

    private void updateUI() {
        seqNoTV.setText(borrow.getSeqNo());
        nameTV.setText(borrow.getUser());
        createTimeTV.setText(borrow.getCreateTime());
        // Concatenating with an empty string turns the numeric amount into text for setText.
        amountTV.setText("" + borrow.getAmount());
        statusTV.setText(borrow.getCheckResult());
        reasonTV.setText(borrow.getReason());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // index tracks each row's position in getSteps; the handler later uses that position to
        // look the step up again.
        int index = 0;
        for (ExpenseCheckingStep step : borrow.getSteps()) {
            // The row is inflated without attaching it so the container's layout params apply; it
            // only appears once addView runs below.
            View itemView = inflater.inflate(R.layout.recyclerview_item_purchase_checking_process, processContainer, false);
            ExpenseCheckingProcessAdapter.bindDataToStepView(index, getActivity(), step, itemView, new ExpenseCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int pos) {
                    ExpenseCheckingStep s = borrow.getSteps().get(pos);
                    // Steps that have no status yet open nothing.
                    if (!TextUtils.isEmpty(s.getStatus()))
                        startActivity(CheckBorrowResultActivity.newIntent(getActivity(), s));
                }
            });
            processContainer.addView(itemView);
            index++;
        }
    }

    @Click(R.id.fragment_borrow_detail_edit)
    void editBorrow() {
        Intent intent = new Intent(getActivity(), BorrowFormActivity_.class);
        // The borrow goes under the form fragment's own key, the same key BorrowFormFragment reads
        // its borrow from.
        intent.putExtra(BorrowFormFragment.ARG_BORROW, borrow);
        startActivity(intent);
    }

    @Click(R.id.fragment_borrow_detail_photo)
    void viewPhoto() {
        Intent intent = new Intent(getActivity(), BorrowPhotoActivity_.class);
        intent.putExtra("com.nortetix.oa.fragments.BorrowPhotoFragment.photo.path", borrow.getPhotoPath());
        startActivity(intent);
    }
}
