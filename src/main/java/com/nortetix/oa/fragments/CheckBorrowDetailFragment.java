/*
 * Shows one borrow request for review and sends the reviewer's decision to BorrowService.
 * newInstance stores the Borrow as a Parcelable argument. onActivityCreated reads it back after
 * the annotated views are bound, then fills the text fields and inflates one row per checking
 * step. The planYes and planNo clicks each open a confirmation dialog whose listener calls
 * checkBorrow with 1 or -1; that shows a progress dialog and starts the service. The reply arrives
 * as a CheckBorrowEvent over EventBus, which closes the progress dialog and shows the returned
 * message.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.BorrowPhotoActivity_;
import com.nortetix.oa.activities.CheckBorrowResultActivity;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.ExpenseCheckingProcessAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.model.ExpenseCheckingStep;
import com.nortetix.oa.services.BorrowService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_borrow_detail)
public class CheckBorrowDetailFragment extends Fragment {
    /**
     * CheckBorrowListFragment uses this same key for the Intent extra it sends to
     * CheckBorrowDetailActivity_.
     */
    public static final String ARG_BORROW = "com.nortetix.oa.fragments.CheckBorrowDetailFragment.borrow";

    /**
     * Dereferenced without a null check by updateUI, checkBorrow and viewPhoto, so the argument
     * must be present.
     */
    Borrow borrow;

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

    @ViewById(R.id.fragment_check_borrow_confirm_remark)
    EditText remarkET;

    public CheckBorrowDetailFragment() {
    }

    public static CheckBorrowDetailFragment newInstance(Borrow borrow) {
        CheckBorrowDetailFragment fragment = new CheckBorrowDetailFragment_();

        Bundle args = new Bundle();
        args.putParcelable(ARG_BORROW, borrow);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this callback the generated subclass has bound the views, so updateUI can write to
        // them.
        borrow = getArguments().getParcelable(ARG_BORROW);

        updateUI();
    }

    private void updateUI() {
        seqNoTV.setText(borrow.getSeqNo());
        nameTV.setText(borrow.getUser());
        createTimeTV.setText(borrow.getCreateTime());
        // String concatenation hands setText a CharSequence; an int passed directly would pick the
        // overload that treats it as a string resource id.
        amountTV.setText("" + borrow.getAmount());
        statusTV.setText(borrow.getCheckResult());
        reasonTV.setText(borrow.getReason());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Rows are numbered in getSteps() order, so the third step is bound with index 2. choose
        // is handed a pos that it uses as an index into that same list.
        int index = 0;
        for (final ExpenseCheckingStep step : borrow.getSteps()) {
            // Inflated against processContainer only for its layout parameters and not attached,
            // because addView below attaches it.
            View view = inflater.inflate(R.layout.recyclerview_item_purchase_checking_process, processContainer, false);
            ExpenseCheckingProcessAdapter.bindDataToStepView(index, getActivity(), step, view, new ExpenseCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int pos) {
                    ExpenseCheckingStep s = borrow.getSteps().get(pos);
                    // A step whose status is null or empty opens nothing; any non-empty status
                    // opens CheckBorrowResultActivity for that step.
                    if(!TextUtils.isEmpty(s.getStatus())) {
                        startActivity(CheckBorrowResultActivity.newIntent(getActivity(), s));
                    }
                }
            });
            processContainer.addView(view);

            index++;
        }
    }
    

    /**
     * Nothing is sent on the click itself; checkBorrow(-1) runs only when the listener given to
     * showDialog fires.
     */
    @Click(R.id.planNo)
    void checkBorrowNo(){
        final OABaseActivity activity = (OABaseActivity)getActivity();

        activity.showDialog(
                getString(R.string.loading_title),
                getString(R.string.confirm_reject_borrow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkBorrow(-1);
                    }
                });

    }
    /**
     * Both decision paths end here: result is -1 from planNo and 1 from planYes. The remark is
     * read at send time and may be empty. The progress dialog shown here is dismissed only in
     * onEvent(CheckBorrowEvent).
     */
    private void checkBorrow(int result){
        final OABaseActivity activity = (OABaseActivity)getActivity();
        activity.showProgressDialog();

        Intent intent = new Intent(getActivity(), BorrowService.class);
        intent.setAction("com.nortetix.oa.services.BorrowService.check.borrow");
        intent.putExtra("com.nortetix.oa.services.BorrowService.check.id", borrow.getBorrowID());
        intent.putExtra("com.nortetix.oa.services.BorrowService.check.result", result);
        intent.putExtra("com.nortetix.oa.services.BorrowService.check.remark", remarkET.getText().toString());
        // startService returns at once; the outcome comes back later as an event rather than as a
        // return value.
        getActivity().startService(intent);
    }

    @Click(R.id.planYes)
    void checkBorrowYes(){
        final OABaseActivity activity = (OABaseActivity)getActivity();

        activity.showDialog(
                getString(R.string.loading_title),
                getString(R.string.confirm_pass_order),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkBorrow(1);
                    }
                });
    }

    @Click(R.id.viewPhoto)
    void viewPhoto() {
        Intent i = new Intent(getActivity(), BorrowPhotoActivity_.class);
        i.putExtra("com.nortetix.oa.fragments.BorrowPhotoFragment.photo.path", borrow.getPhotoPath());
        startActivity(i);
    }

    /**
     * EventBus finds this subscriber by its onEvent name and parameter type. It closes the
     * progress dialog from checkBorrow before showing the message.
     */
    public void onEvent(CheckBorrowEvent event) {
        OABaseActivity activity = (OABaseActivity)getActivity();
        activity.dismissProgressDialog();
        activity.showDialog(
                getString(R.string.loading_title),
                event.opResult.getMsg()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration starts in onResume but is only undone in onStop, and onResume can run
        // again without onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with the guarded register in onResume; once stopped, the fragment receives no
     * CheckBorrowEvent.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * onEvent reads only getMsg() from the wrapped OpResult.
     */
    public static class CheckBorrowEvent {
        OpResult opResult;

        public CheckBorrowEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
