/*
 * Shows the tours of one calendar day, starting at today, and steps a day backward or forward
 * through the prev and next buttons. Each step moves currentTime by one day and formats it as a
 * year-month-day string. That string goes to TourService in a started-service intent and into the
 * date label at once, before any result arrives. The result returns as a QueryTourListByDateEvent
 * on the default EventBus, received only between onResume and onStop; the handler stores the list,
 * rebuilds the adapter and dismisses the progress dialog opened by the query. currentTime is not
 * kept in instance state, so recreation starts again at today.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.TourDetailActivity_;
import com.nortetix.oa.adapters.TourListAdapter;
import com.nortetix.oa.model.Tour;
import com.nortetix.oa.services.TourService;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tour_stat)
public class TourStatFragment extends Fragment {

    @ViewById(R.id.fragment_tour_recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.current_date_textview)
    TextView dateTV;
    /**
     * The day being shown; set in onActivityCreated and moved only by whole days in nextDay and
     * prevDay. queryTourList formats it directly, so it must be non-null before any query.
     */
    Date currentTime = null;
    ArrayList<Tour> tours = null;
    GestureDetector gestureDetector;
    /**
     * Horizontal distance in pixels a fling must cover to change the day.
     */
    private int horizontalMinDistance = 100;
    private int minVelocity = 1000;


    public static TourStatFragment newInstance() {
        // Returns the TourStatFragment_ subclass so the annotated layout, views and @Click
        // handlers get bound.
        return new TourStatFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //today is the default date
        currentTime = Calendar.getInstance().getTime();
        queryTourList();
    }


    public void changeDate(String date) {
        // Only updates the label text; it neither changes currentTime nor starts a query.
        dateTV.setText(date);
    }


    private void queryTourList() {
        ((OABaseActivity)getActivity()).showProgressDialog();

        Intent intent = new Intent(getActivity(), TourService.class);
        intent.setAction("com.nortetix.oa.services.TourService.query.tour.list.by.date");

        // The pattern yields zero-padded year, month and day joined by dashes, using the default
        // locale and time zone, and the same string serves as both the service extra and the
        // label.
        String date = (new SimpleDateFormat("yyyy-MM-dd")).format(currentTime);
        intent.putExtra("com.nortetix.oa.services.TourService.query.tour.list.by.date", date);

        getActivity().startService(intent);

        // Because the label is set here, it shows the requested day even while the list still
        // holds the previous day's tours.
        changeDate(date);
    }


    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {

                if (e1.getPointerCount() == 1 && e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                    nextDay();
                } else if (e1.getPointerCount() == 1 && e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                    prevDay();
                }
                return false;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Click(R.id.next_day_button)
    public void nextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // Calendar.add carries into the next month or year, so adding one to day 31 of a 31-day
        // month gives day 1 of the following month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        currentTime = calendar.getTime();
        queryTourList();
    }

    @Click(R.id.prev_day_button)
    public void prevDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // Likewise, going back one from day 1 lands on the last day of the preceding month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        currentTime = calendar.getTime();
        queryTourList();
    }

    /**
     * A separate event type from TourListFragment's, so a date-query result reaches only
     * subscribers of this class.
     */
    public static class QueryTourListByDateEvent {
        ArrayList<Tour> tours;
        public QueryTourListByDateEvent(ArrayList<Tour> tours) {
            this.tours = tours;
        }
    }

    public void onEvent(QueryTourListByDateEvent event) {
        this.tours = event.tours;
        // Builds a new adapter on each result rather than updating the old one; the click handler
        // reads the tours field at click time, so positions match the latest list.
        setupAdapter();
        ((OABaseActivity)getActivity()).dismissProgressDialog();
    }

    void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TourListAdapter(getActivity(), tours, new TourListAdapter.ClickHandler() {
            @Override
            public void clickAt(int pos) {
                Intent intent = new Intent(getActivity(), TourDetailActivity_.class);
                intent.putExtra("com.nortetix.oa.activities.TourDetailActivity.tour.key", tours.get(pos));
                startActivity(intent);
            }
        }));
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
        // Unregisters on every stop; onResume checks isRegistered first, so registration and
        // removal stay paired.
        EventBus.getDefault().unregister(this);
    }

}
