/*
 * Shows the out-stock log of one purchase order as a list. newInstance stores the order id in the
 * arguments, and onActivityCreated sets up the list and calls queryOutStockLogs, which shows a
 * progress dialog and asks PurchaseService for the log of that order. The answer comes back over
 * EventBus as a QueryPurchaseOrderOutStockLogEvent. Its onEvent handler swaps in the new items,
 * attaches a fresh adapter and hides the dialog. Events reach the fragment only while it is
 * registered, from onResume until onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.model.OutStockItem;
import com.nortetix.oa.services.PurchaseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_poout_stock_log)
public class POOutStockLogFragment extends Fragment {
    /**
     * Argument key for the purchase order id; queryOutStockLogs reads it back from the arguments,
     * so the fragment has to be created through newInstance.
     */
    public static final String KEY_PURCHASE_ORDER_ID = "com.nortetix.oa.fragments." +
            "POOutStockLogFragment.PurchaseOrder.ID";

    /**
     * Rows that the adapter reads on every call; it stays empty until the first event, and onEvent
     * replaces the whole list reference rather than adding to it.
     */
    ArrayList<OutStockItem> items = new ArrayList<>();

    public static POOutStockLogFragment newInstance(int purchaseOrderId) {
        // Instantiates the subclass generated for @EFragment, which inflates the layout and
        // injects recyclerView.
        POOutStockLogFragment fragment = new POOutStockLogFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PURCHASE_ORDER_ID, purchaseOrderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Injected once the view is inflated, so it is first used in onActivityCreated.
     */
    @ViewById(R.id.fragment_out_stock_log_list_recyclerview)
    RecyclerView recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Sent on re-creation too, since items starts out empty.
        queryOutStockLogs();
    }

    /**
     * query outStock logs.
     */
    void queryOutStockLogs() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        // The same string names both the action and the extra that holds the order id.
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.outstocklog.by.id");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.outstocklog.by.id",
                getArguments().getInt(KEY_PURCHASE_ORDER_ID));
        getActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume but unregistration happens in onStop, so a pause
        // without a stop is followed by a resume while still registered.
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
     * Builds a new adapter instead of notifying the old one, so the whole list is redrawn from the
     * new items.
     */
    public void onEvent(QueryPurchaseOrderOutStockLogEvent e) {
        items = e.items;
        setupAdapter();
        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    private void setupAdapter() {
        recyclerView.setAdapter(new OutStockLogListAdapter());
    }


    public class OutStockLogListAdapter extends RecyclerView.Adapter<OutStockLogListAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity())
                    .inflate(R.layout.recyclerview_item_out_stock_log, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Position runs from 0 to getItemCount() - 1, so it always indexes the current items
            // list.
            OutStockItem item = items.get(position);
            holder.nameTV.setText(item.getProductName());
            holder.timeTV.setText(item.getCreatedDate());
            // Joins post and user with a colon, e.g. post "Store" and user "U1" give "Store:U1".
            holder.userTV.setText(String.format("%s:%s", item.getPost(), item.getUser()));
            // Appending "" turns the quantity into text, e.g. 5 shows as "5".
            holder.quantityTV.setText(item.getQuantity() + "");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the four text views once for each inflated row, so binding does not repeat
         * findViewById.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView nameTV, timeTV, userTV, quantityTV;

            public VH(View itemView) {
                super(itemView);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_out_stock_log_name_tv);
                timeTV = (TextView) itemView.findViewById(R.id.recyclerview_item_out_stock_log_time_tv);
                userTV = (TextView) itemView.findViewById(R.id.recyclerview_item_out_stock_log_user_tv);
                quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_out_stock_log_quantity_tv);
            }
        }
    }

    /**
     * Carries the query result to onEvent, where the list it holds becomes items directly.
     */
    public static class QueryPurchaseOrderOutStockLogEvent {

        ArrayList<OutStockItem> items;

        public QueryPurchaseOrderOutStockLogEvent(ArrayList<OutStockItem> items) {
            this.items = items;
        }
    }
}
