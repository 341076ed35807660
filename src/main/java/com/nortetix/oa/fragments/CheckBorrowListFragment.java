/*
 * Lists borrow requests for review, filtered by the status chosen in a spinner. A spinner
 * selection or a resume calls queryList, which maps the spinner position to a value and asks
 * BorrowService for the list while a progress dialog shows. The reply comes back as a
 * QueryCheckingListEvent over EventBus; the subscription runs from onStart to onStop. A non-null
 * list gets a fresh adapter, and tapping a row opens CheckBorrowDetailActivity_ with that Borrow.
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
import com.nortetix.oa.activities.CheckBorrowDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.BorrowListAdapter;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.services.BorrowService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 审核借款 - 借款列表
 */
@EFragment(R.layout.fragment_check_borrow_list)
public class CheckBorrowListFragment extends Fragment {

    @ViewById(R.id.fragment_borrow_check_list_recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.fragment_borrow_check_list_spinner)
    Spinner spinner;

    ArrayList<Borrow> borrows = new ArrayList<>();

    public static CheckBorrowListFragment newInstance() {
        return new CheckBorrowListFragment_();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupSpinner();
    }

    void setupSpinner() {
        // Labels come from list_query_by_status, and queryList reads list_query_by_status_value by
        // the same position, so both arrays must stay in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.list_query_by_status, android.R.layout.simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                queryList(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void queryList(int pos) {
        ((OABaseActivity)getActivity()).showProgressDialog();

        // Position maps to value by index: selecting position 2 sends queryValue[2]. The value
        // array must be at least as long as the label array, or this throws
        // ArrayIndexOutOfBoundsException.
        int[] queryValue = getResources().getIntArray(R.array.list_query_by_status_value);
        Intent intent = new Intent(getActivity(), BorrowService.class);
        intent.setAction("com.nortetix.oa.services.query.checking.list");
        intent.putExtra("com.nortetix.oa.services.query.checking.list.status", queryValue[pos]);
        getActivity().startService(intent);
    }

    public void onEvent(QueryCheckingListEvent event) {
        ((OABaseActivity)getActivity()).dismissProgressDialog();
        
        if(event.borrows != null) {
            // The field is replaced rather than refilled. The click handler reads the field when
            // tapped, so a tap indexes the same list the current adapter was built from.
            borrows = event.borrows;
            BorrowListAdapter adapter = new BorrowListAdapter(getActivity(), borrows);
            adapter.setHandler(new BorrowListAdapter.ClickHandler() {
                @Override
                public void click(int pos) {
                    Borrow borrow = borrows.get(pos);
                    Intent i = new Intent(getActivity(), CheckBorrowDetailActivity_.class);
                    // ARG_BORROW is reached through the generated subclass but is the constant
                    // declared in CheckBorrowDetailFragment.
                    i.putExtra(CheckBorrowDetailFragment_.ARG_BORROW, borrow);
                    startActivity(i);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            LogUtil.T(getActivity(), getString(R.string.access_server_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the filter the spinner currently shows.
        queryList(spinner.getSelectedItemPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart precedes the query fired in onResume, so the fragment is already
        // subscribed when that reply is posted.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * onEvent treats a null list as a failed query.
     */
    public static class QueryCheckingListEvent {
        ArrayList<Borrow> borrows;

        public QueryCheckingListEvent(ArrayList<Borrow> borrows) {
            this.borrows = borrows;
        }
    }

}
