/*
 * Edits one ExpenseItem in a dialog: the name is picked from a fixed spinner list, and the user
 * enters an amount and a remark. On confirmation the values are written into the item, which is
 * passed to the listener. The item arrives as a parcel argument and is read after the spinner is
 * filled, so its name can be matched to a spinner entry.
 */
package com.nortetix.oa.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.model.ExpenseItem;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_expense_add_item)
public class ExpenseAddItemFragment extends DialogFragment {


    public static final String ARG_EXPENSE_ITEM = "com.nortetix.oa.fragments.ExpenseAddItemFragment.Item";

    @ViewById(R.id.expense_name_spinner)
    Spinner spinner;

    @ViewById(R.id.expense_amount)
    EditText amountET;

    @ViewById(R.id.expense_remark)
    EditText remarkET;

    ExpenseItem expenseItem;

    public interface OnExpenseAddItemListener {

        void confirmAdd(ExpenseItem item);
    }

    /**
     * Set by the caller after newInstance; confirm skips the callback when it is null.
     */
    private OnExpenseAddItemListener listener;

    public void setListener(OnExpenseAddItemListener listener) {
        this.listener = listener;
    }

    public static ExpenseAddItemFragment newInstance(ExpenseItem expenseItem) {
        // Uses the generated subclass so that views and click handlers are injected.
        ExpenseAddItemFragment fragment = new ExpenseAddItemFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXPENSE_ITEM, expenseItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner needs its adapter before updateUI searches its entries.
        setupSpinner();
        updateUI();
    }

    private void updateUI() {

        if (getArguments() != null) {
            expenseItem = getArguments().getParcelable(ARG_EXPENSE_ITEM);
        }

        // The name is matched case-insensitively, and the loop does not stop early, so the last
        // matching entry wins. With no match, the spinner keeps its first entry.
        if (!TextUtils.isEmpty(expenseItem.getItem())) {

            for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            {
                if (expenseItem.getItem().equalsIgnoreCase(spinner.getAdapter().getItem(i).toString()))
                {
                    spinner.setSelection(i);
                }
            }
        }

        // The amount is shown only when positive, so a new item with amount 0 starts with a blank
        // field.
        if (expenseItem.getAmount() > 0) amountET.setText("" + expenseItem.getAmount());

        remarkET.setText(expenseItem.getRemark());

    }

    void setupSpinner() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.expense_items, android.R.layout.simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
    }

    @Click(R.id.expense_cancel)
    void cancel() {
        dismiss();
    }

    @Click(R.id.expense_add)
    void confirm() {

        double amount = 0;
        try {
            amount = Double.parseDouble(amountET.getText().toString());

            // A zero amount is rejected, while negative values pass.
            if (amount == 0) {
                Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        // The name always comes from the spinner, so only entries of the expense_items array can
        // be saved.
        expenseItem.setItem(spinner.getSelectedItem().toString());
        expenseItem.setRemark(remarkET.getText().toString());
        expenseItem.setAmount(amount);

        // The listener gets the same item object whose fields were just set.
        if (listener != null) listener.confirmAdd(expenseItem);

        dismiss();
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.add_expense_item));

        return dialog;
    }
}
