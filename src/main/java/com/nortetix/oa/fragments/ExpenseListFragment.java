/*
 * Lists expense claims of the type chosen in a spinner and opens the detail screen for a tapped
 * claim. A selection or a resume shows the progress dialog and asks ExpenseService for claims,
 * sending the integer from list_query_type_value at the same position as the chosen label. The
 * service answers through EventBus with a QueryExpenseEvent, which replaces the list, builds a new
 * adapter and dismisses the dialog. The fragment receives events only between onStart and onStop.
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
import com.nortetix.oa.activities.ExpenseDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.ExpenseListAdapter;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.services.ExpenseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_expense_list)
public class ExpenseListFragment extends Fragment {
    public static ExpenseListFragment newInstance() {
        ExpenseListFragment fragment = new ExpenseListFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewById(R.id.fragment_expense_list_recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.fragment_expense_list_spinner)
    Spinner spinner;

    /**
     * Starts empty so the click handler never sees null; each query result replaces it wholesale.
     */
    ArrayList<Expense> expenses = new ArrayList<Expense>();

    void setupSpinner() {
        // Labels come from list_query_type; queryExpenses assumes list_query_type_value has a
        // value at every label position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.list_query_type, android.R.layout.simple_expandable_list_item_1);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection here, so this query can come in
                // addition to the one made by onResume.
                queryExpenses(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    void queryExpenses(int pos) {
        ((OABaseActivity) getActivity()).showProgressDialog();
        // The spinner position maps to a query type through this parallel array: choosing position
        // 1 sends queryValue[1].
        int[] queryValue = getResources().getIntArray(R.array.list_query_type_value);

        Intent intent = new Intent(getActivity(), ExpenseService.class);
        intent.setAction("com.nortetix.oa.services.ExpenseService.query.expense");
        intent.putExtra("com.nortetix.oa.services.ExpenseService.query.expense.type", queryValue[pos]);
        getActivity().startService(intent);
    }

    void setupAdapter() {
        // A new adapter is made for every result; the click handler reads the expenses field at
        // tap time, so it indexes the latest list.
        ExpenseListAdapter adapter = new ExpenseListAdapter(getActivity(), expenses);
        adapter.setHandler(new ExpenseListAdapter.ClickHandler() {
            @Override
            public void click(int pos) {
                Intent intent = new Intent(getActivity(), ExpenseDetailActivity_.class);
                // The tapped Expense goes under ExpenseDetailFragment.KEY_EXPENSE, the same key
                // its newInstance uses.
                intent.putExtra(ExpenseDetailFragment.KEY_EXPENSE, expenses.get(pos));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager is set once here, before any adapter is attached by setupAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupSpinner();
    }

    public static class QueryExpenseEvent {
        public QueryExpenseEvent(ArrayList<Expense> expenses) {
            this.expenses = expenses;
        }

        ArrayList<Expense> expenses;
    }

    public void onEvent(QueryExpenseEvent event) {
        // A null result keeps the previous list, which is then shown again with a fresh adapter.
        if (event.expenses != null) {
            expenses = event.expenses;
        }
        setupAdapter();
        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queries the type the spinner currently shows.
        queryExpenses(spinner.getSelectedItemPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart, before onResume starts a query, so the reply to that query can be
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
