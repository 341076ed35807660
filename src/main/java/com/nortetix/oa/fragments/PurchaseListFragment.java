/*
 * Lists purchase orders for a period chosen in a spinner, and opens the detail screen for the
 * order the user taps. The spinner position is mapped through the integer array
 * list_query_type_value to a query code sent to PurchaseService. The orders come back as a
 * QueryPurchaseOrdersEvent, which replaces the list and installs a new adapter. A query starts on
 * each spinner selection and on each resume, and each opens a progress dialog that the event
 * handler dismisses. An options menu item opens the stock screen.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.POStockActivity;
import com.nortetix.oa.activities.PurchaseDetailActivity_;
import com.nortetix.oa.adapters.PurchaseOrderListAdapter;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.services.PurchaseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_purchase_list)
public class PurchaseListFragment extends Fragment {
    @ViewById(R.id.fragment_purchase_order_list_spinner)
    Spinner spinner;
    @ViewById(R.id.fragment_purchase_list_recyclerview)
    RecyclerView recyclerView;
    /**
     * Replaced as a whole by each reply. The click handler reads it by position.
     */
    private ArrayList<PurchaseOrder> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_purchase_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the stock action is handled here. Any other item goes to the default handling,
        // whose return value is passed on.
        if (item.getItemId() == R.id.action_stock) {
            startActivity(POStockActivity.newIntent(getActivity()));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public static PurchaseListFragment newInstance() {
        // Returns the generated AndroidAnnotations subclass, which injects the spinner and
        // recycler view.
        return new PurchaseListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager is set before setupAdapter installs any adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupSpinner();
    }

    void setupSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.list_query_type, android.R.layout
                .simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
        // Each selection change starts a new query for the chosen position.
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

    void queryOrderList(int pos) {
        ((OABaseActivity) getActivity()).showProgressDialog();
        // The spinner position indexes the value array directly, so it needs at least as many
        // entries as list_query_type; for example, position 2 sends the value at index 2.
        int[] queryValue = getResources().getIntArray(R.array.list_query_type_value);
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.list");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.purchase.query.type", queryValue[pos]);
        getActivity().startService(intent);
    }

    void setupAdapter() {
        // Builds a new adapter over the current orders list on every reply instead of updating the
        // old one.
        PurchaseOrderListAdapter adapter = new PurchaseOrderListAdapter(getActivity(), orders);
        adapter.setHandler(new PurchaseOrderListAdapter.ClickHandler() {
            @Override
            public void click(int pos) {
                // Looks up the order by position in the orders field as it is at click time, which
                // is the list this adapter was built on.
                PurchaseOrder order = orders.get(pos);
                Intent intent = new Intent(getActivity(), PurchaseDetailActivity_.class);
                intent.putExtra(PurchaseDetailFragment.PURCHASE_ORDER, order);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Delivered only between onStart and onStop, because of the EventBus registration in those
     * callbacks. A null list (the query failed) keeps the old one.
     */
    public void onEvent(QueryPurchaseOrdersEvent event) {
        // An empty but non-null list still replaces the old one and leaves the view with no rows.
        if (event.orders != null) {
            orders = event.orders;
            setupAdapter();
        }
        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A spinner position passed to queryOrderList, not a raw query code. Every resume
        // re-queries with the period the spinner currently shows, at first 0, this month.
        queryOrderList(spinner.getSelectedItemPosition());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. While the fragment is stopped, replies do not
        // reach onEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the fragment is already subscribed when onResume starts
        // its query.
        EventBus.getDefault().register(this);
    }

    /**
     * The event type onEvent subscribes to. orders holds the list from one list query.
     */
    public static class QueryPurchaseOrdersEvent {
        ArrayList<PurchaseOrder> orders;


        public QueryPurchaseOrdersEvent(ArrayList<PurchaseOrder> orders) {
            this.orders = orders;
        }
    }
}
