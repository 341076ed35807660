/*
 * Shows the outcome of editing a purchase order under check and sends the final decision. The
 * original items and their edited copies come in through the fragment arguments. updateUI compares
 * the two lists and writes an editable operation log of quantity changes and removals. The Pass
 * and Reject buttons each ask for confirmation, then send PurchaseService one request with status
 * 1 or -1. That request holds the remaining items as comma-separated ID and quantity lists, plus
 * the remark and the log. The reply comes back as a CheckOrderEvent, which closes the progress
 * dialog and shows the server message.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.services.PurchaseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_purchase_confirm)
public class CheckPurchaseConfirmFragment extends Fragment {
    /**
     * These keys serve both as argument keys here and as the extra names CheckPurchaseFragment
     * puts in its launch Intent.
     */
    public static final String KEY_PURCHASE_ORDER = "com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order";
    public static final String KEY_PURCHASE_ITEMS = "com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order.items";
    public static final String KEY_MODIFIED_PURCHASE_ITEMS = "com.nortetix.oa.fragments.CheckPurchaseConfirmFragment.purchase.order.modified.items";

    @ViewById(R.id.fragment_check_purchase_confirm_remark)
    EditText remarkET;

    @ViewById(R.id.fragment_check_purchase_confirm_operation_log)
    EditText logET;

    PurchaseOrder order = null;
    /**
     * The items as loaded from the server, used only as the baseline for the log.
     */
    ArrayList<PurchaseOrderItem> items;
    /**
     * The items that remain after editing, with their new quantities. These are what get
     * submitted.
     */
    ArrayList<PurchaseOrderItem> modifiedItems;

    public static CheckPurchaseConfirmFragment newInstance(PurchaseOrder order, ArrayList<PurchaseOrderItem> items, ArrayList<PurchaseOrderItem> modifiedItems) {
        // Builds the generated CheckPurchaseConfirmFragment_ subclass, so the EditText fields are
        // injected.
        CheckPurchaseConfirmFragment fragment = new CheckPurchaseConfirmFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PURCHASE_ORDER,order);
        bundle.putParcelableArrayList(KEY_PURCHASE_ITEMS,items);
        bundle.putParcelableArrayList(KEY_MODIFIED_PURCHASE_ITEMS,modifiedItems);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, the lists stay null and the log is never built.
        if (getArguments() != null) {
            order = getArguments().getParcelable(KEY_PURCHASE_ORDER);
            items = getArguments().getParcelableArrayList(KEY_PURCHASE_ITEMS);
            modifiedItems = getArguments().getParcelableArrayList(KEY_MODIFIED_PURCHASE_ITEMS);

            updateUI();
        }
    }

    /**
     * Walks the original items and finds each one's edited copy with indexOf, which uses
     * PurchaseOrderItem.equals. For example, with originals A at quantity 3 and B at quantity 1,
     * and an edited list holding only A at quantity 2, the log gets a change line for A (3 to 2)
     * and a removal line for B. Unchanged items add nothing, and items present only in
     * modifiedItems are not visited.
     */
    void updateUI() {
        String log = "";
        int index;
        for (PurchaseOrderItem item : items) {
            index = modifiedItems.indexOf(item);
            if (index > -1) {
                PurchaseOrderItem temp = modifiedItems.get(index);
                if (temp.getQuality() != item.getQuality()) {
                    log += String.format(getActivity().getString(R.string.checking_log_by_change_quantity), temp.getProduct().getName(), item.getQuality(), temp.getQuality());
                }
            } else {
                log += String.format(getActivity().getString(R.string.checking_log_by_remove), item.getProduct().getName());
            }
        }

        // The log stays editable. Whatever text it holds at submit time is what checkPurchaseOrder
        // sends.
        logET.setText(log);
    }

    @Click(R.id.bt_fragment_check_purchase_confirm_cancel)
    void reject() {
        OABaseActivity baseActivity = (OABaseActivity)getActivity();
        // Only the dialog's listener starts the request, so dismissing the dialog sends nothing.
        baseActivity.showDialog(getString(R.string.loading_title),
                getString(R.string.confirm_reject_purchase_order),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPurchaseOrder(-1);
            }
        });
    }

    /**
     * Builds two parallel lists in modifiedItems order. For example, items 7 and 9 with quantities
     * 2 and 5 give "7,9" and "2,5". The same status path serves both pass (1) and reject (-1).
     */
    private void checkPurchaseOrder(int status) {
        ((OABaseActivity)getActivity()).showProgressDialog();
        String items = "";
        String amounts = "";
        for(PurchaseOrderItem item : modifiedItems) {
            items += "" + item.getItemID() + ",";
            amounts += "" + item.getQuality() + ",";
        }

        // When every item was removed, both lists go out empty and the server's answer closes the
        // progress dialog shown above.
        if (items.length() > 0) {
            items = items.substring(0, items.length() - 1); // remove last token
            amounts = amounts.substring(0, amounts.length() - 1); // remove last token
        }

        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.check");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.id", order.getPurchaseID());
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.status", status);
        // The ID list and the amount list match up position by position.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.item.id", items);
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.amount", amounts);
        // The remark and the log are read from the screen at send time, so edits made after
        // updateUI are included.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.remark", remarkET.getText().toString());
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.check.op.log", logET.getText().toString());
        getActivity().startService(intent);
    }

    @Click(R.id.bt_fragment_check_purchase_confirm_ok)
    void pass() {
        final OABaseActivity baseActivity = (OABaseActivity)getActivity();
        baseActivity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_pass_order), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing sends status 1 with the same item lists that rejecting would send.
                checkPurchaseOrder(1);
            }
        });
    }

    /**
     * The message is shown the same way whatever the result says. Nothing here branches on
     * success.
     */
    public void onEvent(CheckOrderEvent event) {
        final OABaseActivity baseActivity = (OABaseActivity)getActivity();
        baseActivity.dismissProgressDialog();
        baseActivity.showDialog(getString(R.string.loading_title), event.result.getMsg());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the conditional registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again without onStop in between
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posted with the server's OpResult, whose message is shown to the user.
     */
    public static class CheckOrderEvent {
        OpResult result;

        public CheckOrderEvent(OpResult result) {
            this.result = result;
        }
    }
}
