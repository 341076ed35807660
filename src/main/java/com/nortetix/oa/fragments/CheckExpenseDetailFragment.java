/*
 * Shows one expense claim for review and sends the decision to ExpenseService. onActivityCreated
 * reads the Expense argument, fills the header at once and calls queryDetail. The items, steps and
 * photos come back as a QueryExpenseDetailEvent and are inflated by updateContainerUI. The
 * check_fail and check_pass clicks confirm through a dialog, then call checkExpense with -1 or 1,
 * which packs the urgent flag and remark into a CheckExpenseDTO. The result arrives as a
 * CheckExpenseEvent whose message is shown; both events are received only between onResume and
 * onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckExpenseResultActivity_;
import com.nortetix.oa.activities.ExpensePhotoActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.ExpenseCheckingProcessAdapter;
import com.nortetix.oa.adapters.ExpenseItemAdapter;
import com.nortetix.oa.dto.CheckExpenseDTO;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.model.ExpenseCheckingStep;
import com.nortetix.oa.model.ExpenseItem;
import com.nortetix.oa.model.ExpensePhoto;
import com.nortetix.oa.services.ExpenseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 采购申请的单据
 */
@EFragment(R.layout.fragment_check_expense_detail)
public class CheckExpenseDetailFragment extends Fragment {
    public static final String KEY_EXPENSE = "com.nortetix.oa.fragments.ExpenseDetailFragment.Expense";

    Expense expense;
    /**
     * These start as empty lists, so updateContainerUI and viewPhoto can run before any detail
     * reply arrives.
     */
    ArrayList<ExpenseItem> items = new ArrayList<>();
    ArrayList<ExpenseCheckingStep> steps = new ArrayList<>();
    ArrayList<ExpensePhoto> photoUrls = new ArrayList<>();

    @ViewById(R.id.tv_fragment_check_expense_detail_created_date_result)
    TextView dateTV;

    @ViewById(R.id.tv_fragment_expense_detail_seq_no_result)
    TextView seqNoTV;

    @ViewById(R.id.tv_fragment_check_expense_detail_field_name_result)
    TextView fieldTV;

    @ViewById(R.id.tv_fragment_check_expense_detail_name_result)
    TextView nameTV;

    @ViewById(R.id.tv_fragment_check_expense_detail_receiver_result)
    TextView receiverTV;

    @ViewById(R.id.tv_fragment_check_expense_detail_amount_result)
    TextView amountTV;

    @ViewById(R.id.tv_fragment_check_expense_detail_status_result)
    TextView statusTV;

    @ViewById(R.id.fragment_check_expense_detail_item_container)
    LinearLayout itemContainer;

    @ViewById(R.id.fragment_check_expense_detail_process_container)
    LinearLayout processContainer;

    @ViewById(R.id.cb_fragment_expense_detail_urgent)
    CheckBox isUrgentCB;

    @ViewById(R.id.fragment_check_expense_confirm_remark)
    EditText remarkET;

    public static CheckExpenseDetailFragment newInstance(Expense expense) {
        CheckExpenseDetailFragment fragment = new CheckExpenseDetailFragment_();

        Bundle args = new Bundle();
        args.putParcelable(KEY_EXPENSE, expense);

        fragment.setArguments(args);
        return fragment;
    }

    public CheckExpenseDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        expense = getArguments().getParcelable(KEY_EXPENSE);

        updateUI();
        queryDetail();
    }

    /**
     * Sends only the expense id, under an extra key equal to the action string. The progress
     * dialog stays up until the QueryExpenseDetailEvent handler dismisses it.
     */
    private void queryDetail() {
        ((OABaseActivity)getActivity()).showProgressDialog();
        
        Intent intent = new Intent(getActivity(), ExpenseService.class);
        intent.setAction("com.nortetix.oa.services.ExpenseService.query.expense.detail");
        intent.putExtra("com.nortetix.oa.services.ExpenseService.query.expense.detail", expense.getExpenseID());
        getActivity().startService(intent);
    }

    void updateUI() {
        seqNoTV.setText(expense.getSeqNo());
        fieldTV.setText(expense.getFieldName());
        nameTV.setText(expense.getUser());
        receiverTV.setText(expense.getReceiver());
        dateTV.setText(expense.getCreateDate());
        // Formats with two decimals in the default locale, e.g. 1234.5 is shown as 1234.50 where
        // the locale uses a period.
        amountTV.setText(String.format("%.2f", expense.getAmount()));
        statusTV.setText(expense.getStatus());
        // Any value above zero counts as urgent; otherwise the checkbox keeps its layout state.
        // The reviewer can toggle it, and checkExpense sends whatever it shows at that moment.
        if(expense.getIsUrgent() > 0) {
            isUrgentCB.setChecked(true);
        }
    }
    
    void updateContainerUI() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (ExpenseItem item : items) {
            // Inflated with the container for layout parameters but not attached, because addView
            // below attaches it.
            View view = inflater.inflate(R.layout.recyclerview_item_expense_detail_item, itemContainer, false);
            ExpenseItemAdapter.bindDataToItemView(getActivity(), item, view);

            itemContainer.addView(view);
        }

        // Rows are numbered in steps order and choose looks the step up by pos in that same list.
        // Only a step with a non-empty status opens CheckExpenseResultActivity_, with the step as
        // the extra.
        int index = 0;
        for (ExpenseCheckingStep step : steps) {
            View view = inflater.inflate(R.layout.recyclerview_item_purchase_checking_process, processContainer, false);
            ExpenseCheckingProcessAdapter.bindDataToStepView(index, getActivity(), step, view, new ExpenseCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int pos) {
                    ExpenseCheckingStep s = steps.get(pos);
                    if(!TextUtils.isEmpty(s.getStatus())) {
                        Intent i = new Intent(getActivity(), CheckExpenseResultActivity_.class);
                        i.putExtra("com.nortetix.oa.fragments.CheckExpenseResultFragment.checking.result", steps.get(pos));
                        startActivity(i);
                    }
                }
            });
            processContainer.addView(view);

            index++;
        }
    }
    
    @Click(R.id.view_expense_photos)
    void viewPhoto() {
        Intent i = new Intent(getActivity(), ExpensePhotoActivity_.class);
        i.putParcelableArrayListExtra("", photoUrls);
        startActivity(i);
    }
    
    /**
     * Nothing is sent on the click itself; checkExpense(-1) runs only if the dialog listener
     * fires.
     */
    @Click(R.id.tv_fragment_check_expense_detail_check_fail)
    void checkFail() {
        final OABaseActivity activity = (OABaseActivity)getActivity();

        activity.showDialog(
                getString(R.string.loading_title),
                getString(R.string.confirm_reject_order),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkExpense(-1);
                    }
                });
    }
    
    @Click(R.id.tv_fragment_check_expense_detail_check_pass)
    void checkPass() {
        final OABaseActivity activity = (OABaseActivity)getActivity();

        activity.showDialog(
                getString(R.string.loading_title),
                getString(R.string.confirm_pass_order),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkExpense(1);
                    }
                });
    }

    /**
     * checkingStatus is -1 from check_fail and 1 from check_pass. The urgent flag becomes exactly
     * 1 or 0 from the checkbox, so an expense that arrived with isUrgent 3 and stays checked is
     * sent as 1.
     */
    private void checkExpense(int checkingStatus) {
        OABaseActivity activity = (OABaseActivity)getActivity();
        activity.showProgressDialog();

        Intent intent = new Intent(getActivity(), ExpenseService.class);
        intent.setAction("com.nortetix.oa.services.ExpenseService.check.expense");

        CheckExpenseDTO checkExpenseDTO = new CheckExpenseDTO();
        checkExpenseDTO.expenseID = expense.getExpenseID();
        checkExpenseDTO.isUrgent = isUrgentCB.isChecked() ? 1 : 0;
        checkExpenseDTO.remark = remarkET.getText().toString();
        checkExpenseDTO.checkingStatus = checkingStatus;

        // The whole DTO travels as one extra, so CheckExpenseDTO has to be Serializable or
        // Parcelable for this putExtra call to compile.
        intent.putExtra("com.nortetix.oa.services.ExpenseService.check.expense", checkExpenseDTO);
        getActivity().startService(intent);
    }

    /**
     * When event.expense is null, the three lists keep their earlier contents (empty at first).
     * The progress dialog is still dismissed and updateContainerUI still runs.
     */
    public void onEvent(ExpenseDetailFragment.QueryExpenseDetailEvent event) {
        if (event.expense != null) {
            this.items = event.expense.getItems();
            this.steps = event.expense.getSteps();
            this.photoUrls = event.expense.getPhotos();
        }
        ((OABaseActivity)getActivity()).dismissProgressDialog();
        updateContainerUI();
    }
    
    /**
     * Closes the progress dialog from checkExpense, then shows the OpResult message.
     */
    public void onEvent(CheckExpenseEvent event) {
        OABaseActivity activity = (OABaseActivity)getActivity();
        activity.dismissProgressDialog();
        activity.showDialog(
                getString(R.string.loading_title),
                event.result.getMsg()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onStop; onResume can run again without
        // onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the guarded register in onResume; after this no detail or check events reach
        // the fragment.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * onEvent reads only getMsg() from the wrapped OpResult.
     */
    public static class CheckExpenseEvent {
        OpResult result;

        public CheckExpenseEvent(OpResult opResult) {
            this.result = opResult;
        }
    }

}
