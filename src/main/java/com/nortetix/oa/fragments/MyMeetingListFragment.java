/*
 * Shows the user's own meetings and lets them check in to a meeting by scanning a QR code. Loading
 * works like the full list: a service intent goes out, a progress dialog shows, and
 * QueryMyMeetingListEvent brings the list back over EventBus. The check menu item starts a ZXing
 * scan, whose result returns through onActivityResult. There the text is parsed into a meeting id
 * and sent to MeetingService as a check request. CheckMeetingEvent reports the outcome, and on
 * success the list is reloaded.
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
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.MeetingDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.MeetingListAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Meeting;
import com.nortetix.oa.services.MeetingService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_meeting_list)
public class MyMeetingListFragment extends Fragment {

    @ViewById(R.id.fragment_meeting_list_recyclerview) RecyclerView recyclerView;

    private ArrayList<Meeting> meetings;

    public static MyMeetingListFragment newInstance() {
        return new MyMeetingListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        queryList();
        // Lets the fragment take part in the options menu, so the action_check item reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_meeting_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_check) {
            // forFragment sends the scan result to this fragment's onActivityResult rather than
            // only to the activity's.
            IntentIntegrator.forFragment(this).initiateScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that do not belong to the scanner,
        // and those fall through to the default handling below; null contents inside a result mean
        // the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult != null) {
            String result = scanResult.getContents();
            if(result != null) {
                // The scanned text must hold exactly three comma-separated fields, and spaces
                // around the commas are dropped; the second field is the meeting id. For example,
                // "a , 42,b" splits into a, 42 and b and yields id 42. "a,42", "a,42," (split
                // drops the trailing empty field) and text without commas are all rejected as
                // invalid codes.
                List<String> params = Arrays.asList(result.split("\\s*,\\s*"));
                if(params.size() != 3) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                            getString(R.string.invalid_qr_code));
                    return;
                }
                int meetingId;
                try {
                    // A non-numeric or out-of-range second field also counts as an invalid code.
                    meetingId = Integer.valueOf(params.get(1).trim());
                } catch (NumberFormatException e) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                            getString(R.string.invalid_qr_code));
                    return;
                }
                // The progress dialog opened right after this request is closed by
                // onEvent(CheckMeetingEvent).
                Intent i = new Intent(getActivity(), MeetingService.class);
                i.setAction("com.nortetix.oa.services.MeetingService.check.meeting");
                i.putExtra("com.nortetix.oa.services.MeetingService.check.meeting.id", meetingId);
                getActivity().startService(i);
                ((OABaseActivity) getActivity()).showProgressDialog();
            } else {
                Toast.makeText(getActivity(), getString(R.string.scan_cancel), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void queryList() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), MeetingService.class);
        intent.setAction("com.nortetix.oa.services.MeetingService.query.my.meeting.list");
        getActivity().startService(intent);
    }

    /**
     * As in the full meeting list, a null list only closes the dialog and leaves the current
     * adapter.
     */
    public void onEvent(QueryMyMeetingListEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        if(event.meetings != null) {
            meetings = event.meetings;
            RecyclerView.Adapter adapter = new MeetingListAdapter(getActivity(), meetings, new MeetingListAdapter.ClickHandler() {
                @Override
                public void click(int pos) {
                    Intent intent = new Intent(getActivity(), MeetingDetailActivity_.class);
                    intent.putExtra("com.nortetix.oa.fragments.MeetingDetailFragment.meeting", meetings.get(pos));
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * event.result is dereferenced, so it must not be null. On success, queryList opens a new
     * progress dialog and reloads the list.
     */
    public void onEvent(CheckMeetingEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.result.getMsg());
        if(event.result.success) {
            queryList();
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

    /**
     * Carries the list from the service; the outer fragment reads the private field directly,
     * which Java allows for nested classes.
     */
    public static class QueryMyMeetingListEvent {
        private final ArrayList<Meeting> meetings;
        public QueryMyMeetingListEvent(ArrayList<Meeting> meetings) {
            this.meetings = meetings;
        }
    }

    public static class CheckMeetingEvent {
        public OpResult result;
        public CheckMeetingEvent(OpResult result) {
            this.result = result;
        }
    }
}
