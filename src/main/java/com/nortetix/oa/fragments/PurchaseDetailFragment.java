/*
 * Shows one purchase order. Its header comes straight from the order in the arguments, while its
 * items, approval steps, services and sub-order IDs are requested from PurchaseService and arrive
 * later as a QueryDetailEvent on the EventBus. onActivityCreated reads the order, starts that
 * query and fills the header. onEvent then stores the lists and rebuilds the three containers,
 * whose rows open the add-service and check-result screens. Buttons open the photo, out-stock log
 * and out-stock screens. Delete asks for confirmation before sending a request, whose reply
 * arrives as a DeletePurchaseEvent. EventBus registration starts in onResume and ends in onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckPurchaseResultActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.POInStockUploadPhotoActivity;
import com.nortetix.oa.activities.POOutStockActivity;
import com.nortetix.oa.activities.POOutStockActivity_;
import com.nortetix.oa.activities.POOutStockLogActivity_;
import com.nortetix.oa.activities.PurchaseAddServiceActivity_;
import com.nortetix.oa.adapters.PurchaseOrderCheckingProcessAdapter;
import com.nortetix.oa.adapters.PurchaseOrderItemAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.PurchaseCheckingStep;
import com.nortetix.oa.model.PurchaseItemService;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_purchase_detail)
public class PurchaseDetailFragment extends Fragment {
    /**
     * Key for the order in both the arguments and intent extras. PurchaseListFragment uses the
     * same key as the extra name when it opens the detail screen.
     */
    public final static String PURCHASE_ORDER = PurchaseDetailFragment.class.getName() + ".PurchaseOrder";
    @ViewById(R.id.tv_fragment_purchase_detail_name_result)
    TextView nameTV;
    @ViewById(R.id.tv_fragment_purchase_detail_created_date_result)
    TextView dateTV;
    @ViewById(R.id.tv_fragment_purchase_detail_amount_result)
    TextView amountTV;
    @ViewById(R.id.tv_fragment_purchase_detail_status_result)
    TextView statusTV;
    @ViewById(R.id.fragment_purchase_detail_item_container)
    LinearLayout itemContainer;
    @ViewById(R.id.fragment_purchase_detail_service_container)
    LinearLayout serviceContainer;
    @ViewById(R.id.fragment_purchase_detail_process_container)
    LinearLayout processContainer;
    @ViewById(R.id.fragment_purchase_detail_button_log)
    Button viewPhotoButton;

    /**
     * Read from the arguments. queryDetail, updateUI and the click handlers call methods on it
     * without a null check, so the arguments must carry an order.
     */
    PurchaseOrder order = null;
    /**
     * These start empty and are replaced as a whole by onEvent. The row handlers built in
     * updateContainerUI look rows up by position in these fields.
     */
    ArrayList<PurchaseOrderItem> items = new ArrayList<>();
    ArrayList<PurchaseCheckingStep> steps = new ArrayList<>();
    ArrayList<PurchaseItemService> services = new ArrayList<>();
    /**
     * Null until a detail reply arrives. Its length decides whether the photo button is shown.
     */
    int[] arrSubOrderId;


    @Click(R.id.fragment_purchase_detail_button_log)
    void viewPhotos() {
        // Opens the photos of the first sub-order. The button is hidden unless
        // arrSubOrderId has at least one entry, so index 0 exists when it is clicked.
        startActivity(POInStockUploadPhotoActivity.newIntent(getActivity(), arrSubOrderId[0]));
    }

    @Click(R.id.fragment_purchase_detail_button_out_stock_log)
    void viewOutStockLog() {
        Intent intent = new Intent(getActivity(), POOutStockLogActivity_.class);
        // Only the order's ID is passed to the log screen.
        intent.putExtra("com.nortetix.oa.activities.POOutStockLogActivity.purchase.order.id", order.getPurchaseID());
        startActivity(intent);
    }

    @Click(R.id.fragment_purchase_detail_button_out_stock)
    void outStock() {
        Intent intent = new Intent(getActivity(), POOutStockActivity_.class);
        // Passes the items from the last detail reply. Before any reply arrives, this is the empty
        // initial list.
        intent.putParcelableArrayListExtra(POOutStockActivity.KEY_PURCHASE_ORDER_ITEMS, items);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getParcelable(PURCHASE_ORDER);
        }
        // The query runs asynchronously. The header is filled at once from the order, and the
        // lists follow later in onEvent.
        queryDetail();
        updateUI();
    }

    private void queryDetail() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.detail");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.purchase.id", order.getPurchaseID());
        getActivity().startService(intent);
    }

    /**
     * Rebuilds the three containers from the loaded lists, so a second detail reply replaces the
     * rows instead of adding another copy.
     */
    void updateContainerUI() {
        itemContainer.removeAllViews();
        processContainer.removeAllViews();
        serviceContainer.removeAllViews();
        // Image loader setup runs on every rebuild, before any row is bound.
        NorteTixApplication.initImageLoader();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // index gives each row its position in items, and the handler gets it back as pos. For
        // example, tapping the third item row opens the add-service screen with items.get(2).
        int index = 0;
        for (PurchaseOrderItem item : items) {
            View itemView = layoutInflater.inflate(R.layout.recyclerview_item_purchase_item_detail, itemContainer, false);
            PurchaseOrderItemAdapter.bindDataToItemView(getActivity(), item, itemView, new PurchaseOrderItemAdapter.ChooseItemHandler() {
                @Override
                public void chooseItem(int pos) {
                    Intent intent = new Intent(getActivity(), PurchaseAddServiceActivity_.class);
                    intent.putExtra("com.nortetix.oa.activities.PurchaseAddServiceActivity.Purchase.Item", items.get(pos));
                    startActivity(intent);
                }
            }, index++);
            itemContainer.addView(itemView);
        }

        index = 0;
        for (PurchaseCheckingStep step : steps) {
            // Inflated with itemContainer as the parent for layout parameters, but the view is
            // added to processContainer.
            View itemView = layoutInflater.inflate(R.layout.recyclerview_item_purchase_checking_process, itemContainer, false);
            // Positions restart at 0 so that pos indexes steps. The chosen step object itself is
            // sent to the check-result screen.
            PurchaseOrderCheckingProcessAdapter.bindDataToStepView(index++, getActivity(), step, itemView, new PurchaseOrderCheckingProcessAdapter.ChooseStepHandler() {
                @Override
                public void choose(int pos) {
                    Intent intent = new Intent(getActivity(), CheckPurchaseResultActivity_.class);
                    intent.putExtra("com.nortetix.oa.fragments.CheckPurchaseResultFragment.Step", steps.get(pos));
                    startActivity(intent);
                }
            });
            processContainer.addView(itemView);
        }

        for (PurchaseItemService item : services) {
            View itemView = layoutInflater.inflate(R.layout.recyclerview_item_purchase_item_service, serviceContainer, false);
            PurchaseOrderItemAdapter.bindServiceItemToView(getActivity(), item, itemView);
            serviceContainer.addView(itemView);
        }
        // Reset to hidden on each rebuild, so a reply without sub-order IDs hides a button that an
        // earlier reply showed.
        viewPhotoButton.setVisibility(View.GONE);
        if (arrSubOrderId != null && arrSubOrderId.length > 0) {
            viewPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    void updateUI() {
        // Shows field and user joined by a colon.
        nameTV.setText(String.format("%s:%s", order.getField(), order.getUser()));
        dateTV.setText(order.getCreateDate());
        // Two decimals: an amount of 1234.5 shows as 1234.50. String.format uses the default
        // locale, so the decimal separator follows it.
        amountTV.setText(String.format("%.2f", order.getAmount()));
        statusTV.setText(order.getStatus());
    }

    public void onEvent(QueryDetailEvent event) {
        // With a null item list, the earlier lists and rows are kept, but the progress dialog is
        // still dismissed below.
        if (event.items != null) {
            items = event.items;
            steps = event.steps;
            services = event.services;
            // All four fields are replaced together before the rebuild, so the containers and
            // photo button reflect one reply.
            arrSubOrderId = event.arrSubOrderId;
            updateContainerUI();
        }
        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    @Click(R.id.fragment_purchase_detail_button_delete)
    void deletePurchase() {
        final OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_purchase), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the delete request, then shows the progress dialog that
                // onEvent(DeletePurchaseEvent) dismisses.
                activity.startService(PurchaseService.intentForDeletePurchase(activity, order.getPurchaseID()));
                activity.showProgressDialog();
            }
        });
    }

    public void onEvent(DeletePurchaseEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // The result message is shown as a toast-style notice for both success and failure, and
        // nothing else follows here.
        LogUtil.T(getActivity(), event.result.msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers in onResume but unregisters in onStop. Events posted between onStart and
        // onResume are not delivered; onResume can run again without onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static PurchaseDetailFragment newInstance(PurchaseOrder order) {
        // Uses the generated AndroidAnnotations subclass so the views and click handlers are
        // bound.
        PurchaseDetailFragment fragment = new PurchaseDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PURCHASE_ORDER, order);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Carries the four parts of a detail reply. onEvent checks only items for null before using
     * all four.
     */
    public static class QueryDetailEvent {
        ArrayList<PurchaseOrderItem> items;
        ArrayList<PurchaseCheckingStep> steps;
        ArrayList<PurchaseItemService> services;
        int[] arrSubOrderId;

        public QueryDetailEvent(ArrayList<PurchaseOrderItem> items, ArrayList<PurchaseCheckingStep> steps, ArrayList<PurchaseItemService>
                services, int[] arrSubOrderId) {
            this.items = items;
            this.steps = steps;
            this.services = services;
            this.arrSubOrderId = arrSubOrderId;
        }
    }

    /**
     * Carries the OpResult of a delete request to onEvent(DeletePurchaseEvent).
     */
    public static class DeletePurchaseEvent {
        OpResult result;

        public DeletePurchaseEvent(OpResult opResult) {
            result = opResult;
        }
    }
}
