/*
 * Shows one expense claim, first from the Expense passed in the fragment arguments and then with
 * its items, approval steps and bill photos once ExpenseService answers. onActivityCreated fills
 * the header fields, shows a progress dialog and starts the detail query. The service result
 * arrives through EventBus as a QueryExpenseDetailEvent, which stores the lists and inflates one
 * row per item and per step. The bill, edit and delete buttons open other screens or start a
 * delete request, whose DeleteExpenseEvent closes the host activity on success. Events reach the
 * fragment only while it is registered, between onResume and onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckExpenseResultActivity_;
import com.nortetix.oa.activities.ExpenseAddActivity_;
import com.nortetix.oa.activities.ExpensePhotoActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.ExpenseCheckingProcessAdapter;
import com.nortetix.oa.adapters.ExpenseItemAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.model.ExpenseCheckingStep;
import com.nortetix.oa.model.ExpenseItem;
import com.nortetix.oa.model.ExpensePhoto;
import com.nortetix.oa.services.ExpenseService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_expense_detail)
public class ExpenseDetailFragment extends Fragment {
    /**
     * The expense as received in the arguments; the detail query later replaces its items but no
     * other field.
     */
    Expense expense;

    @ViewById(R.id.tv_fragment_check_expense_detail_field_name_result)
    TextView fieldTV;

    @ViewById(R.id.tv_fragment_expense_detail_seq_no_result)
    TextView seqTV;

    @ViewById(R.id.tv_fragment_expense_detail_name_result)
    TextView nameTV;

    @ViewById(R.id.tv_fragment_expense_detail_receiver_result)
    TextView receiverTV;

    @ViewById(R.id.tv_fragment_expense_detail_created_date_result)
    TextView dateTV;

    @ViewById(R.id.tv_fragment_expense_detail_amount_result)
    TextView amountTV;

    @ViewById(R.id.tv_fragment_expense_detail_status_result)
    TextView statusTV;

    @ViewById(R.id.fragment_expense_detail_item_container)
    LinearLayout itemContainer;

    @ViewById(R.id.fragment_expense_detail_process_container)
    LinearLayout processContainer;

    /**
     * These lists start empty, so a photo tap before the detail arrives passes an empty list
     * rather than null.
     */
    ArrayList<ExpenseItem> items = new ArrayList<ExpenseItem>();
    ArrayList<ExpenseCheckingStep> steps = new ArrayList<ExpenseCheckingStep>();
    ArrayList<ExpensePhoto> photoUrls = new ArrayList<ExpensePhoto>();

    public static ExpenseDetailFragment newInstance(Expense expense) {
        // Instantiates the @EFragment subclass that AndroidAnnotations builds, which binds the
        // @ViewById fields and @Click methods; constructing ExpenseDetailFragment directly would
        // leave them unbound.
        ExpenseDetailFragment fragment = new ExpenseDetailFragment_();
        Bundle args = new Bundle();
        args.putParcelable(KEY_EXPENSE, expense);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String KEY_EXPENSE = "com.nortetix.oa.fragments.ExpenseDetailFragment.Expense";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads back the parcel stored by newInstance under KEY_EXPENSE, so the fragment relies on
        // having been made through newInstance.
        expense = getArguments().getParcelable(KEY_EXPENSE);
        updateUI();
        // The query runs after updateUI, so the header is already filled while the dialog waits;
        // the dialog is dismissed in onEvent(QueryExpenseDetailEvent).
        queryDetail();
    }

    private void queryDetail() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent it = new Intent(getActivity(), ExpenseService.class);
        // The action string and the extra key must match what ExpenseService reads; only the
        // expense ID is sent.
        it.setAction("com.nortetix.oa.services.ExpenseService.query.expense.detail");
        it.putExtra("com.nortetix.oa.services.ExpenseService.query.expense.detail", expense.getExpenseID());
        getActivity().startService(it);
    }

    void updateUI() {
        seqTV.setText(expense.getSeqNo());
        fieldTV.setText(expense.getFieldName());
        nameTV.setText(expense.getUser());
        receiverTV.setText(expense.getReceiver());
        dateTV.setText(expense.getCreateDate());
        // Always two decimals, so an amount of 12.5 shows as "12.50".
        amountTV.setText(String.format("%.2f", expense.getAmount()));
        statusTV.setText(expense.getStatus());
    }

    void updateContainerUI() {
        // Rows are appended to the containers, so each call adds another set after any rows
        // already shown.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ExpenseItem item : items) {
            View itemView = inflater.inflate(R.layout.recyclerview_item_expense_detail_item, itemContainer, false);
            ExpenseItemAdapter.bindDataToItemView(getActivity(), item, itemView);
            itemContainer.addView(itemView);
        }

        // index is passed to bindDataToStepView and comes back as pos in choose, so it must stay
        // equal to the step's place in steps.
        int index = 0;
        for(ExpenseCheckingStep step : steps){
            View itemView = inflater.inflate(R.layout.recyclerview_item_purchase_checking_process, processContainer, false);
            ExpenseCheckingProcessAdapter.bindDataToStepView(index, getActivity(), step, itemView, new ExpenseCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int pos) {
                    ExpenseCheckingStep s = steps.get(pos);
                    // A step with an empty status opens nothing; only a step with a status opens
                    // the result screen, which receives the whole step object.
                    if (!TextUtils.isEmpty(s.getStatus())) {
                        Intent intent = new Intent(getActivity(), CheckExpenseResultActivity_.class);
                        intent.putExtra("com.nortetix.oa.fragments.CheckExpenseResultFragment.checking.result", s);
                        startActivity(intent);
                    }
                }
            });
            processContainer.addView(itemView);
            index++;
        }
    }

    @Click(R.id.fragment_expense_detail_bill_clickable)
    void viewPhoto(){
        Intent intent = new Intent(getActivity(), ExpensePhotoActivity_.class);
        // Passes whatever photoUrls holds at tap time: the list from the detail query, or the
        // initial empty list.
        intent.putParcelableArrayListExtra(ExpensePhotoFragment.KEY_EXPENSE_PHOTOS,photoUrls);
        startActivity(intent);
    }

    @Click(R.id.fragment_expense_detail_bottom_button2)
    void editExpense() {
        Intent intent = new Intent(getActivity(), ExpenseAddActivity_.class);
        // The whole expense, including the items copied in by the detail query, is handed to the
        // add screen for editing.
        intent.putExtra("com.nortetix.oa.fragments.ExpenseAddFragment.expense", expense);
        startActivity(intent);
    }

    @Click(R.id.fragment_expense_detail_bottom_button1)
    void deleteExpense() {
        OABaseActivity activity = (OABaseActivity) getActivity();
        // Nothing is sent until the user confirms; the confirm handler shows the progress dialog
        // and asks ExpenseService to delete by ID.
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_expense), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.showProgressDialog();
                Intent it = new Intent(activity, ExpenseService.class);
                it.setAction("com.nortetix.oa.services.ExpenseService.delete.expense");
                it.putExtra("com.nortetix.oa.services.ExpenseService.delete.expense.id", expense.getExpenseID());
                activity.startService(it);
            }
        });
    }

    public void onEvent(DeleteExpenseEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.opResult.getMsg());
        if (event.opResult.success) {
            // On success the host activity closes, returning to the screen that opened it.
            getActivity().finish();
        }
    }

    /**
     * Posted with the outcome of a delete request; opResult carries the message and success flag
     * read in onEvent.
     */
    public static class DeleteExpenseEvent {
        public DeleteExpenseEvent(OpResult opResult) {
            this.opResult = opResult;
        }

        OpResult opResult;
    }

    /**
     * Posted with the detailed expense; a null expense leaves nothing to copy, but the dialog is
     * still dismissed and the containers still drawn.
     */
    public static class QueryExpenseDetailEvent {
        public QueryExpenseDetailEvent(Expense expense) {
            this.expense = expense;
        }

        Expense expense;
    }

    public void onEvent(QueryExpenseDetailEvent event) {
        // On a null result the lists keep their earlier contents, so updateContainerUI draws
        // those.
        if (event.expense != null) {
            items = event.expense.getItems();
            steps = event.expense.getSteps();
            photoUrls = event.expense.getPhotos();
            // Keeps the shown expense in step with the fetched items so editExpense passes them
            // on.
            expense.setItems(items);
        }
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        updateContainerUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration starts in onResume but ends in onStop, so a pause without stop stays
        // registered when onResume runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onResume, delete and detail events are not delivered to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
