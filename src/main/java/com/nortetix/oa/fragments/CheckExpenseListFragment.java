/*
 * Lists expenses awaiting checking, filtered by a status picked in a spinner. Picking a status, or
 * resuming the fragment, starts ExpenseService with the matching query value and shows the host
 * activity's progress dialog. The answer comes back as a QueryExpenseEvent over EventBus, which
 * replaces the list, rebuilds the adapter and closes the dialog. Tapping a row opens the detail
 * screen for that expense, and the host must be an OABaseActivity because of the casts.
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
import com.nortetix.oa.activities.CheckExpenseDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.ExpenseListAdapter;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.services.ExpenseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_expense_list)
public class CheckExpenseListFragment extends Fragment {

    @ViewById(R.id.fragment_expense_check_list_spinner)
    Spinner       spinner;
    @ViewById(R.id.fragment_expense_check_list_recyclerview)
    RecyclerView  recyclerView;

    ArrayList<Expense> expenses;

    /**
     * Builds the AndroidAnnotations-generated subclass, which injects the annotated views; the
     * bundle is empty because no parameters are needed.
     */
    public static CheckExpenseListFragment newInstance() {
        CheckExpenseListFragment fragment = new CheckExpenseListFragment_();

        Bundle b = new Bundle();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views injected by @ViewById exist by this stage, so the layout manager and spinner can
        // be set up here.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        setupSpinner();
    }

    void setupSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                                                                             R.array.list_query_by_status,
                                                                             android.R.layout.simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
                queryExpenses(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * pos indexes both the spinner's label array and list_query_by_status_value, so the two
     * resources must keep the same order and length; picking row 2, for example, sends the third
     * integer of the value array.
     */
    void queryExpenses(int pos) {
        ((OABaseActivity)getActivity()).showProgressDialog();
        int[] queryValue = getResources().getIntArray(R.array.list_query_by_status_value);

        Intent intent = new Intent(getActivity(), ExpenseService.class);
        intent.setAction("com.nortetix.oa.services.ExpenseService.query.checking.expense");
        intent.putExtra("com.nortetix.oa.services.ExpenseService.query.checking.expense", queryValue[pos]);
        getActivity().startService(intent);
    }

    /**
     * A new adapter is built for every result; the click handler reads the expenses field when
     * tapped, so it refers to the list last delivered.
     */
    void setupAdapter() {
        ExpenseListAdapter adapter = new ExpenseListAdapter(getActivity(), expenses);
        adapter.setHandler(new ExpenseListAdapter.ClickHandler() {
            @Override
            public void click(int pos) {
                final Intent intent = new Intent(getActivity(), CheckExpenseDetailActivity_.class);
                intent.putExtra("com.nortetix.oa.fragments.ExpenseDetailFragment.Expense", expenses.get(pos));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null list keeps the expenses already shown, but the adapter is still rebuilt and the
     * dialog closed so the screen is not left blocked.
     */
    public void onEvent(QueryExpenseEvent event) {
        if(event.expenses != null) {
            expenses = event.expenses;
        }
        setupAdapter();
        ((OABaseActivity)getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the status the spinner currently shows.
        queryExpenses(spinner.getSelectedItemPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows the visible lifecycle, so results posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Result of a status query; a null list means no new data.
     */
    public static class QueryExpenseEvent {
        ArrayList<Expense> expenses;
        public QueryExpenseEvent(ArrayList<Expense> expenses) {
            this.expenses = expenses;
        }
    }

}
