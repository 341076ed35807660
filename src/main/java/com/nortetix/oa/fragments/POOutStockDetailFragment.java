/*
 * Shows one purchase-order item with its out-stock history and lets the user record a new
 * out-stock quantity for a chosen staff member. On activity creation it asks PurchaseService for
 * the item by the stock id in the arguments. The QueryOutStockDetailEvent fills the screen and
 * then loads the staff list once; that list arrives as AttendanceActivity.QueryStaffEvent and
 * fills a five-column grid for picking a user. Submitting checks the new quantity against what is
 * already out and starts the out-stock request, and a successful OutStockEvent reloads the item.
 * The EventBus subscription runs from onResume to onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.AttendanceActivity;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.PurchaseOrderItemAdapter;
import com.nortetix.oa.adapters.StaffAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.OutStockItemDTO;
import com.nortetix.oa.model.OutStockItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.model.User;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.services.UserService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_po_out_stock_detail)
public class POOutStockDetailFragment extends Fragment {

    /**
     * Argument key for the stock id, used both for the detail query and inside the out-stock
     * request.
     */
    public static final String KEY_STOCK_ID = "com.nortetix.oa.fragments.POOutStockDetailFragment.PurchaseOrder.Stock.ID";

    /**
     * Set by each QueryOutStockDetailEvent. updateUI and doOut both read it, so it must be loaded
     * before either one runs.
     */
    PurchaseOrderItem item;

    @ViewById(R.id.tv_fragment_purchase_out_name_result)
    TextView nameTV;

    @ViewById(R.id.tv_fragment_purchase_purchase_quantity_result)
    TextView purchaseQuantityTV;

    @ViewById(R.id.fragment_purchase_detail_item_container)
    LinearLayout outStockContainer;

    @ViewById(R.id.fragment_po_out_stock_detail_out_total_tv)
    TextView outTotalTV;


    @ViewById(R.id.tv_fragment_purchase_detail_post_result)
    EditText postET;

    @ViewById(R.id.tv_fragment_purchase_detail_out_quantity_result)
    EditText quantityET;

    @ViewById(R.id.tv_fragment_purchase_detail_user_result)
    TextView userTV;

    @ViewById(R.id.recyclerview_user)
    RecyclerView userRecyclerView;

    ArrayList<User> staffList;
    /**
     * Staff member picked in the grid; doOut refuses to submit while it is null.
     */
    User chosenUser;

    public static POOutStockDetailFragment newInstance(int stockId) {
        POOutStockDetailFragment fragment = new POOutStockDetailFragment_();
        Bundle args = new Bundle();
        args.putInt(KEY_STOCK_ID, stockId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryDetail();
        int spanCount = 5;
        // Five staff tiles per row.
        userRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    }

    void queryDetail() {
        int stockId = getArguments().getInt(KEY_STOCK_ID);
        ((OABaseActivity) getActivity()).showProgressDialog();
        getActivity().startService(PurchaseService.intentForPurchaseItem(getActivity(), stockId));
    }

    private void requestStaffs() {
        // Staff are queried only once. After the first QueryStaffEvent, the list is kept across
        // item reloads.
        if (staffList == null) {
            ((OABaseActivity) getActivity()).showProgressDialog();
            Intent intent = new Intent(getActivity(), UserService.class);
            intent.setAction("com.nortetix.oa.services.UserService.query.staff");
            getActivity().startService(intent);
        }
    }

    private void updateUI() {
        Product p = item.getProduct();
        nameTV.setText(String.format("%s:%s", p.getName(), p.getSpec()));
        // getQuality is the cap that doOut checks the new out-stock against.
        purchaseQuantityTV.setText("" + item.getQuality());

        // The inputs and the user name are cleared on each reload, for example after a successful
        // out-stock, so the form starts empty.
        postET.setText("");
        quantityET.setText("");
        userTV.setText("");

        double total = 0;
        // The history rows are rebuilt from scratch; a null list skips the loop, so the total
        // reads 0.
        if (item.getOutStockItems() != null) {
            outStockContainer.removeAllViews();
            for (OutStockItem i : item.getOutStockItems()) {
                total += i.getQuantity();
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_purchase_item_out_log, outStockContainer, false);
                PurchaseOrderItemAdapter.bindOutStockItemToView(i, v);
                outStockContainer.addView(v);
            }
        }
        // The total is the sum of getQuantity over all rows; for example, rows of 2.5 and 4 show
        // 6.5.
        outTotalTV.setText(String.format(getString(R.string.out_stock_total_info), String.valueOf(total)));
    }

    public void onEvent(QueryOutStockDetailEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // A null event signals a failed query. The staff request still runs after either branch.
        if (event == null) {
            LogUtil.T(getActivity(), getString(R.string.access_server_error));
        } else {
            this.item = event.item;
            updateUI();
        }
        requestStaffs();

    }

    public void onEvent(AttendanceActivity.QueryStaffEvent event) {
        staffList = event.getStaffList();
        // Sets a new adapter over the received list; tapping a tile stores that user and shows the
        // name.
        userRecyclerView.setAdapter(new StaffAdapter(getActivity(), staffList, new StaffAdapter.ClickHandler() {
            @Override
            public void chooseUser(User u) {
                chosenUser = u;
                userTV.setText(u.getName());
            }
        }));

        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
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

    @Click(R.id.tv_fragment_purchase_detail_out_btn)
    void outStock() {
        OABaseActivity activity = ((OABaseActivity) getActivity());
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_out_stock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doOut();
            }
        });
    }

    /**
     * Validates and then submits. The quantity must parse as a float and a user must be chosen;
     * each failure shows a toast and returns. The amount already out plus the new amount may not
     * exceed getQuality. For example, with a cap of 10 and 7 already out, entering 4 gives 11 and
     * is rejected, while entering 3 gives exactly 10 and is sent.
     */
    void doOut() {
        float quantity = 0;
        try {
            // An empty field also throws NumberFormatException and is rejected here.
            quantity = Float.parseFloat(quantityET.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid_integer), Toast.LENGTH_SHORT).show();
            return;
        }
        if (chosenUser == null) {
            Toast.makeText(getActivity(), getString(R.string.invalid_user), Toast.LENGTH_SHORT).show();
            return;
        }

        double total = 0;
        if (item.getOutStockItems() != null) {
            for (OutStockItem i : item.getOutStockItems()) {
                total += i.getQuantity();
            }
        }
        if (quantity + total > item.getQuality()) {
            Toast.makeText(getActivity(), getString(R.string.invalid_num), Toast.LENGTH_LONG).show();
        } else {
            // The request carries the item id, user id, post text, quantity and stock id;
            // OutStockEvent later closes the progress dialog.
            OutStockItemDTO i = new OutStockItemDTO(item.getItemID(),
                    chosenUser.getUserID(),
                    postET.getText().toString(),
                    quantity,
                    getArguments().getInt(KEY_STOCK_ID));

            ((OABaseActivity) getActivity()).showProgressDialog();
            getActivity().startService(PurchaseService.intentForOutStock(getActivity(), i));
        }
    }


    /**
     * Carries the loaded item, or arrives as null when the query failed.
     */
    public static class QueryOutStockDetailEvent {
        PurchaseOrderItem item;

        public QueryOutStockDetailEvent(PurchaseOrderItem item) {
            this.item = item;
        }
    }

    public void onEvent(OutStockEvent event) {
        OABaseActivity activity = ((OABaseActivity) getActivity());
        activity.dismissProgressDialog();
        // The server message appears in a dialog on success or failure, but only success reloads
        // the item.
        activity.showDialog(getString(R.string.loading_title), event.result.getMsg());
        if (event.result.success) {
            queryDetail();
        }
    }

    /**
     * Carries the server outcome of an out-stock request.
     */
    public static class OutStockEvent {
        OpResult result;

        public OutStockEvent(OpResult result) {
            this.result = result;
        }
    }

}
