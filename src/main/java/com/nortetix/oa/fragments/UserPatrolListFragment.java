/*
 * Lists the user's patrols filtered by a query type chosen in a spinner. Each choice shows the
 * progress dialog and asks PatrolService for the list through a started-service intent. The result
 * arrives as PatrolListFragment's QueryPatrolListEvent over the default EventBus while the
 * fragment is registered, between onResume and onStop. Unlike the tour lists, the adapter,
 * borrowed from PatrolListFragment, is created once and refilled on each result. Nothing is kept
 * in saved state, so every creation queries the first type again.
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
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.model.Patrol;
import com.nortetix.oa.services.PatrolService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_patrol_list)
public class UserPatrolListFragment extends Fragment {

    @ViewById(R.id.fragment_patrol_list_spinner)
    Spinner spinner;
    @ViewById(R.id.fragment_patrol_list_recyclerview)
    RecyclerView recyclerView;
    /**
     * Null until the first result arrives; created once in setupAdapter and reused after that.
     */
    PatrolListFragment.PatrolListAdapter adapter;
    ArrayList<Patrol> patrols = null;


    public static UserPatrolListFragment newInstance() {
        return new UserPatrolListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSpinner();
        // The layout manager is set once here because setupAdapter only attaches an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final int CURRENT_TYPE = 0;
        queryPatrolList(CURRENT_TYPE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again without onStop in between
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    void setupSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.list_query_type, android.R.layout.simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                queryPatrolList(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    void queryPatrolList(int pos) {
        ((OABaseActivity)getActivity()).showProgressDialog();

        // The spinner position indexes this array, so it must hold at least as many values as
        // list_query_type has labels.
        int[] queryValue = getResources().getIntArray(R.array.list_query_type_value);
        Intent intent = new Intent(getActivity(), PatrolService.class);
        intent.setAction("com.nortetix.oa.services.PatrolService.query.user.patrol.list");
        // The query type goes under the patrol-list type key, together with the user-patrol
        // action.
        intent.putExtra("com.nortetix.oa.services.PatrolService.query.patrol.list.type", queryValue[pos]);
        getActivity().startService(intent);
    }


    /**
     * Subscribes to PatrolListFragment's event type, so any QueryPatrolListEvent posted while this
     * fragment is registered refills this list.
     */
    public void onEvent(PatrolListFragment.QueryPatrolListEvent event) {
        this.patrols = event.patrols;
        setupAdapter();
    }

    void setupAdapter() {
        if (this.adapter == null) {
            this.adapter = new PatrolListFragment.PatrolListAdapter(getActivity());
            this.recyclerView.setAdapter(this.adapter);
        }

        // Runs on every event; the dialog is dismissed here rather than in onEvent, so it closes
        // once the data has reached the adapter.
        this.adapter.setPatrols(this.patrols);
        ((OABaseActivity)getActivity()).dismissProgressDialog();
    }

}
