/*
 * Displays one meeting's remark text: newInstance passes it in through the fragment arguments, and
 * it is copied into the TextView once the activity is created.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.TextView;

import com.nortetix.oa.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_meeting_remark)
public class MeetingRemarkFragment extends Fragment {
    public static final String ARG_MEETING_REMARK = "";

    @ViewById(R.id.fragment_meeting_remark) TextView remarkTV;

    String meetingRemark = "";

    /**
     * Builds the generated subclass so that remarkTV gets bound.
     */
    public static MeetingRemarkFragment newInstance(String remark) {
        MeetingRemarkFragment fragment = new MeetingRemarkFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_MEETING_REMARK, remark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the remark stays an empty string and the TextView keeps the text from
        // its layout.
        if(getArguments() != null) {
            meetingRemark = getArguments().getString(ARG_MEETING_REMARK);
            remarkTV.setText(meetingRemark);
        }
    }
}
