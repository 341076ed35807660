/*
 * Lists purchase orders filtered by a status picked in a spinner, and opens a tapped order in
 * CheckPurchaseActivity_. Each query, whether from a spinner pick or from onResume, shows the
 * host's progress dialog and starts PurchaseService with the mapped status value. The answer
 * arrives as a QueryPurchaseOrdersEvent on the default EventBus. That event replaces the list,
 * rebuilds the adapter and dismisses the dialog. Events reach the fragment only between onStart
 * and onStop, and the host must be an OABaseActivity for the dialog calls.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckPurchaseActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.PurchaseOrderListAdapter;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.services.PurchaseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_purchase_list)
public class CheckPurchaseListFragment extends Fragment{
    @ViewById(R.id.fragment_purchase_list_recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.fragment_purchase_order_list_spinner)
    Spinner spinner;

    /**
     * Holds the rows of the current adapter. onEvent swaps in a whole new list, so a click
     * position always indexes the list that adapter was built from.
     */
    private ArrayList<PurchaseOrder> orders = new ArrayList<>();
    public static CheckPurchaseListFragment newInstance(){
        CheckPurchaseListFragment f = new CheckPurchaseListFragment_();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are injected by this point. The layout manager is set once here, while the
        // adapter is replaced on every result.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupSpinner();
    }

    /**
     * Labels come from list_query_by_status, and each selection re-queries with the chosen
     * position.
     */
    void setupSpinner(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.list_query_by_status, android.R.layout.simple_expandable_list_item_1);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                queryOrderList(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Position pos of the label array picks queryValue[pos], so list_query_by_status_value must
     * match list_query_by_status in length and order. For example, the third label sends
     * queryValue[2]. The progress dialog stays up until onEvent dismisses it.
     */
    void queryOrderList(int pos){
        ((OABaseActivity)getActivity()).showProgressDialog();
        int[] queryValue = getResources().getIntArray(R.array.list_query_by_status_value);
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.checking.list");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.purchase.checking.status", queryValue[pos]);
        getActivity().startService(intent);
    }

    void setupAdapter(){
        PurchaseOrderListAdapter adapter = new PurchaseOrderListAdapter(getActivity(), orders);
        adapter.setHandler(new PurchaseOrderListAdapter.ClickHandler() {
            @Override
            public void click(int pos) {
                // pos is the adapter position of the tapped row. The order goes whole as an intent
                // extra, so PurchaseOrder must be Parcelable or Serializable.
                PurchaseOrder po = orders.get(pos);
                Intent intent = new Intent(getActivity(), CheckPurchaseActivity_.class);
                intent.putExtra("com.nortetix.oa.fragments.CheckPurchaseFragment.PurchaseOrder", po);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the whole list and builds a fresh adapter rather than updating the old one; a null
     * list (the query failed) keeps the old ones.
     */
    public void onEvent(QueryPurchaseOrdersEvent e){
        if (e.orders != null) {
            orders = e.orders;
            setupAdapter();
        }
        ((OABaseActivity)getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner's current position, run through the value array like any other, not a
        // status value sent as is; it starts at 0, NOT_CHECKED.
        queryOrderList(spinner.getSelectedItemPosition());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so results posted while the fragment is stopped
        // are not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public static class QueryPurchaseOrdersEvent{
        /**
         * Package-private, so onEvent reads it directly.
         */
        ArrayList<PurchaseOrder> orders;
        public QueryPurchaseOrdersEvent(ArrayList<PurchaseOrder> orders) {
            this.orders = orders;
        }
    }
}
