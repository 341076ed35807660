/*
 * Lists tours filtered by a query type picked in a spinner, and opens a tour's detail screen on
 * tap. Each query shows the activity's progress dialog and asks TourService for the list through a
 * started-service intent. The answer comes back as a QueryTourListEvent over the default EventBus,
 * and its handler stores the list, rebuilds the RecyclerView adapter and dismisses the dialog.
 * Events reach the fragment only while it is registered, from onResume until onStop. A list
 * already received is carried across recreation in the saved state instead of being fetched again.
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
import com.nortetix.oa.activities.TourDetailActivity_;
import com.nortetix.oa.adapters.TourListAdapter;
import com.nortetix.oa.model.Tour;
import com.nortetix.oa.services.TourService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tour_list)
public class TourListFragment extends Fragment {

    /**
     * Bundle key under which the tour list is kept across recreation; onSaveInstanceState writes it
     * once the list has arrived and onActivityCreated reads it back.
     */
    final public static String KEY_TOUR_LIST = "com.nortetix.oa.fragments.TourListFragment.list";
    @ViewById(R.id.fragment_tour_list_spinner)
    Spinner spinner;
    @ViewById(R.id.fragment_tour_list_recyclerview)
    RecyclerView recyclerView;
    /**
     * Null until the first QueryTourListEvent arrives or a saved list is restored; the click
     * handler and onSaveInstanceState read this field at call time rather than a captured copy.
     */
    ArrayList<Tour> tours = null;

    public static TourListFragment newInstance() {
        return new TourListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSpinner();

        //restore the tours from the saved state
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TOUR_LIST)) {
            tours = savedInstanceState.getParcelableArrayList(KEY_TOUR_LIST);
            setupAdapter();
        } else {
            // With no saved list, the first entry of the query-type arrays is requested.
            final int CURRENT_TYPE = 0;
            queryTourList(CURRENT_TYPE);
        }
    }

    void setupSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.list_query_type, android.R.layout.simple_expandable_list_item_1);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is passed through unchanged and mapped to a service value
                // in queryTourList.
                queryTourList(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    void queryTourList(int pos) {
        ((OABaseActivity)getActivity()).showProgressDialog();

        // The position indexes this array, so list_query_type_value needs at least as many entries
        // as list_query_type has labels; position 2, for example, sends the third value.
        int[] queryValue = getResources().getIntArray(R.array.list_query_type_value);
        Intent intent = new Intent(getActivity(), TourService.class);
        intent.setAction("com.nortetix.oa.services.TourService.query.tour.list");
        intent.putExtra("com.nortetix.oa.services.TourService.query.tour.list.type", queryValue[pos]);
        // Nothing comes back from this call; the matching onEvent later closes the progress dialog
        // opened above.
        getActivity().startService(intent);
    }


    void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TourListAdapter(getActivity(), tours, new TourListAdapter.ClickHandler() {
            @Override
            public void clickAt(int pos) {
                Intent intent = new Intent(getActivity(), TourDetailActivity_.class);
                // The detail screen reads the tour back under this key; the tour travels as a
                // Parcelable, as onSaveInstanceState also requires.
                intent.putExtra("com.nortetix.oa.activities.TourDetailActivity.tour.key", tours.get(pos));
                startActivity(intent);
            }
        }));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped while a query is still pending, so a recreated fragment queries again instead of
        // restoring.
        if (tours != null) outState.putParcelableArrayList(KEY_TOUR_LIST, tours);
    }

    /**
     * Carries the result list from the service to onEvent; the constructor stores the reference it
     * is given.
     */
    public static class QueryTourListEvent {
        ArrayList<Tour> tours;
        public QueryTourListEvent(ArrayList<Tour> tours) {
            this.tours = tours;
        }
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type after register, and each
     * event replaces both the list and the whole adapter.
     */
    public void onEvent(QueryTourListEvent event) {
        this.tours = event.tours;
        setupAdapter();
        ((OABaseActivity)getActivity()).dismissProgressDialog();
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
        // Pairs with the register call in onResume; a list posted after this point is not
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

}
