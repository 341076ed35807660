/*
 * Shows the full list of meetings. When the activity is created, it shows a progress dialog and
 * asks MeetingService for the list. The answer comes back as a QueryMeetingListEvent over the
 * default EventBus. The handler closes the dialog, puts a new adapter over the delivered list, and
 * opens the detail screen with the tapped meeting. Events reach the fragment only between onStart
 * and onStop, while it is registered.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.MeetingDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.MeetingListAdapter;
import com.nortetix.oa.model.Meeting;
import com.nortetix.oa.services.MeetingService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_meeting_list)
public class MeetingListFragment extends Fragment {

    @ViewById(R.id.fragment_meeting_list_recyclerview) RecyclerView recyclerView;

    private ArrayList<Meeting> meetings;

    /**
     * Returns the AndroidAnnotations-generated subclass, which inflates the layout and binds
     * recyclerView; a plain new MeetingListFragment would leave that view null.
     */
    public static MeetingListFragment newInstance() {
        return new MeetingListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        queryList();
    }

    /**
     * The host must be an OABaseActivity, or the cast throws; the dialog opened here is closed by
     * onEvent when the result arrives.
     */
    private void queryList() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), MeetingService.class);
        intent.setAction("com.nortetix.oa.services.MeetingService.query.meeting.list");
        getActivity().startService(intent);
    }

    public void onEvent(QueryMeetingListEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // A null list only closes the dialog, and any adapter already set stays in place.
        if(event.meetings != null) {
            meetings = event.meetings;
            RecyclerView.Adapter adapter = new MeetingListAdapter(getActivity(), meetings, new MeetingListAdapter.ClickHandler() {
                @Override
                public void click(int pos) {
                    // pos indexes the same list that was handed to the adapter, so it picks the
                    // meeting of the tapped row.
                    Intent intent = new Intent(getActivity(), MeetingDetailActivity_.class);
                    intent.putExtra("com.nortetix.oa.fragments.MeetingDetailFragment.meeting", meetings.get(pos));
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class QueryMeetingListEvent {
        ArrayList<Meeting> meetings;
        public QueryMeetingListEvent(ArrayList<Meeting> meetings) {
            this.meetings = meetings;
        }
    }
}
