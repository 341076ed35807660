/*
 * Shows a purchase order under check, lets the checker edit item quantities or remove items, and
 * then hands off to the confirm screen. The header comes at once from the order argument while the
 * detail is requested from PurchaseService. The detail reply fills items and checking steps, and
 * copies the items into modifiedItems for editing. The item views and the running total work on
 * that copy. Once the detail has arrived, a budget query follows, and its reply fills the budget
 * line. Submitting passes the order, the original items and the edited copies to
 * CheckPurchaseConfirmActivity_.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckPurchaseConfirmActivity_;
import com.nortetix.oa.activities.CheckPurchaseResultActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.PurchaseOrderCheckingProcessAdapter;
import com.nortetix.oa.adapters.PurchaseOrderItemAdapter;
import com.nortetix.oa.model.PurchaseCheckingStep;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_purchase)
public class CheckPurchaseFragment extends Fragment {
    /**
     * The argument key for the order whose purchase ID drives the detail and budget queries.
     */
    public static final String PURCHASE_ORDER = "com.nortetix.oa.fragments.CheckPurchaseFragment.PurchaseOrder";

    @ViewById(R.id.tv_fragment_purchase_detail_status_result)
    TextView statusTV;
    @ViewById(R.id.tv_fragment_purchase_detail_name_result)
    TextView nameTV;
    @ViewById(R.id.tv_fragment_purchase_detail_created_date_result)
    TextView dateTV;
    @ViewById(R.id.fragment_purchase_detail_item_container)
    LinearLayout itemContainer;
    @ViewById(R.id.tv_fragment_purchase_detail_amount_result)
    TextView amountTV;
    @ViewById(R.id.fragment_purchase_detail_process_container)
    LinearLayout processContainer;

    @ViewById(R.id.tv_budget_result)
    TextView budgetResultTV;

    PurchaseOrder order = null;
    /**
     * The server's item list. It is kept unedited so the confirm screen can compare against it.
     */
    ArrayList<PurchaseOrderItem> items = new ArrayList<PurchaseOrderItem>();
    ArrayList<PurchaseCheckingStep> steps = new ArrayList<PurchaseCheckingStep>();
    /**
     * The list that the item views edit. It is refilled with copies each time a detail reply
     * arrives.
     */
    ArrayList<PurchaseOrderItem> modifiedItems = new ArrayList<PurchaseOrderItem>();

    public static CheckPurchaseFragment newInstance(PurchaseOrder order) {
        // Builds the generated CheckPurchaseFragment_ subclass, so the @ViewById views are
        // injected.
        CheckPurchaseFragment fragment = new CheckPurchaseFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PURCHASE_ORDER, order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getParcelable(PURCHASE_ORDER);
        }

        // The detail request goes out first, then the header is filled from the argument while the
        // reply is pending.
        queryDetail();
        updateUI();
    }

    private void queryDetail() {
        ((OABaseActivity)(getActivity())).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.detail");
        // The purchase ID selects which order's items and steps come back.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.purchase.id",order.getPurchaseID());
        getActivity().startService(intent);
    }

    void updateUI() {
        // Renders as "field:user".
        nameTV.setText(String.format("%s:%s", order.getField(), order.getUser()));
        dateTV.setText(order.getCreateDate());
        // Two decimals, so 12.5 shows as "12.50". String.format uses the default locale, so the
        // decimal separator can vary.
        amountTV.setText(String.format("%.2f", order.getAmount()));
        statusTV.setText(order.getStatus());
    }

    public void onEvent(PurchaseDetailFragment.QueryDetailEvent event) {
        items = event.items;
        steps = event.steps;

        // modifiedItems is refilled from the new items, so a second detail reply replaces the
        // edits instead of doubling the list.
        copyItemsToModifiedItems();

        ((OABaseActivity)(getActivity())).dismissProgressDialog();
        // The item and step views are rebuilt only once the lists are set.
        updateContainerUI();

        // query budget
        queryBudget();
    }

    /**
     * Each copy is made with the PurchaseOrderItem copy constructor, so changing a quantity edits
     * the copy and not the entry in items.
     */
    private void copyItemsToModifiedItems() {
        modifiedItems.clear();
        for(PurchaseOrderItem item: items) {
            modifiedItems.add(new PurchaseOrderItem(item));
        }
    }

    /**
     * Rebuilds both containers from scratch. Each item view is bound with its index in
     * modifiedItems, and the handlers use that index to find the item again.
     */
    void updateContainerUI() {
        itemContainer.removeAllViews();
        // Runs on every rebuild, before any item view is bound.
        NorteTixApplication.initImageLoader();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        int pos = 0;
        for(PurchaseOrderItem item : modifiedItems) {
            View view = layoutInflater.inflate(R.layout.recyclerview_item_checking_purchase_item_detail, itemContainer, false);
            PurchaseOrderItemAdapter.bindDataToCheckingItemView(pos, getActivity(), item, view, new PurchaseOrderItemAdapter.CheckingHandler() {
                @Override
                public void changeQuantity(int itemPos, int number) {
                    PurchaseOrderItem item = modifiedItems.get(itemPos);
                    // Only the quantity changes, so indexes stay valid and no rebuild is needed.
                    // Only the total is refreshed.
                    item.setQuality(number);
                    updateTotalMoney();
                }

                @Override
                public void removeItem(int itemPos) {
                    // Removing by index shifts every later item down by one. The rebuild that
                    // follows rebinds the views with the new indexes.
                    modifiedItems.remove(itemPos);
                    updateTotalMoney();
                    updateContainerUI();
                }
            });
            itemContainer.addView(view);

            pos++;
        }

        processContainer.removeAllViews();
        pos = 0;
        for (PurchaseCheckingStep step: steps) {
            View view = layoutInflater.inflate(R.layout.recyclerview_item_purchase_checking_process, itemContainer, false);
            PurchaseOrderCheckingProcessAdapter.bindDataToStepView(pos, getActivity(), step, view, new PurchaseOrderCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int itemPos) {
                    // Tapping a step opens the result screen for that step.
                    Intent intent = new Intent(getActivity(), CheckPurchaseResultActivity_.class);
                    // The step goes out under the extra name written as a literal here.
                    intent.putExtra("com.nortetix.oa.fragments.CheckPurchaseResultFragment.Step", steps.get(itemPos));
                    startActivity(intent);
                }
            });
            processContainer.addView(view);

            pos++;
        }
    }

    /**
     * Sums quantity times price over modifiedItems only, so removed items drop out of the total.
     * For example, 3 at 2.5 plus 1 at 4 shows "11.50".
     */
    void updateTotalMoney() {
        float totalMoney = 0;
        for (PurchaseOrderItem item: modifiedItems) {
            totalMoney += item.getQuality() * item.getProduct().getPrice();
        }
        amountTV.setText(String.format("%.2f", totalMoney));
    }

    @Click(R.id.btn_fragment_purchase_detail_submit)
    void check() {
        // This tests the original items, not the edited list. It is empty before the detail
        // arrives or when the server sent no items, while an order with every item removed still
        // goes on.
        if (items.size() == 0) {
            LogUtil.T(getActivity(), getString(R.string.purchase_empty));
        } else {
            Intent intent = new Intent(getActivity(), CheckPurchaseConfirmActivity_.class);
            // The extras use CheckPurchaseConfirmFragment's key names, so the confirm screen reads
            // the same three values under the same keys.
            intent.putExtra(CheckPurchaseConfirmFragment.KEY_PURCHASE_ORDER, order);
            intent.putParcelableArrayListExtra(CheckPurchaseConfirmFragment.KEY_PURCHASE_ITEMS, items);
            intent.putParcelableArrayListExtra(CheckPurchaseConfirmFragment.KEY_MODIFIED_PURCHASE_ITEMS, modifiedItems);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume but unregistered in onStop, so a replacement that pauses without
        // stopping still receives events; onResume can then run again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sent only after a detail reply, so the budget line fills after the items.
     */
    private void queryBudget() {
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.budget.by.id");
        // The extra name is the same string as the action.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.budget.by.id",order.getPurchaseID());
        getActivity().startService(intent);
    }

    /**
     * A null budget leaves the budget line as it was. The year, month, budget and used budget fill
     * the budget_info format in that order.
     */
    public void onEvent(CartFragment.QueryBudgetEvent event) {
        if (event.budget != null) {
            budgetResultTV.setText(String.format(getString(R.string.budget_info),
                    String.valueOf(event.budget.getYear()), String.valueOf(event.budget.getMonth()),
                    String.valueOf(event.budget.getBudget()), String.valueOf(event.budget.getUsedBudget())));
        }
    }
}
