/*
 * Shows a meeting's subject, date, location, attendee check-in times and attached files, all taken
 * from the Meeting passed in the fragment arguments. onCreate reads the meeting; onActivityCreated
 * fills the text views, attaches an attendee adapter and inflates one clickable row per file that
 * opens the PDF viewer on that file's URL. The remark button opens a separate screen with the
 * meeting's remark. The adapter reads the meeting field directly, so it shows whatever attendees
 * that meeting holds.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.MeetingRemarkActivity_;
import com.nortetix.oa.activities.PDFViewerActivity_;
import com.nortetix.oa.model.Meeting;
import com.nortetix.oa.model.MeetingAttendee;
import com.nortetix.oa.model.MeetingFile;
import com.nortetix.oa.utils.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_meeting_detail)
public class MeetingDetailFragment extends Fragment {

    Meeting meeting;

    @ViewById(R.id.tv_fragment_meeting_detail_subject_result)
    TextView subjectTV;

    @ViewById(R.id.tv_fragment_meeting_detail_date_result)
    TextView dateTV;

    @ViewById(R.id.tv_fragment_meeting_detail_location_result)
    TextView locationTV;

    @ViewById(R.id.fragment_attendee_list_recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.fragment_meeting_detail_file_container)
    LinearLayout fileContainer;

    public static MeetingDetailFragment newInstance(Meeting meeting) {
        // Uses the AndroidAnnotations @EFragment subclass so the @ViewById views and the @Click
        // handler are bound.
        MeetingDetailFragment fragment = new MeetingDetailFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEETING, meeting);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String ARG_MEETING = "com.nortetix.oa.fragments.MeetingDetailFragment.meeting";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // meeting is read only from the arguments that newInstance sets.
        if (getArguments() != null) {
            meeting = getArguments().getParcelable(ARG_MEETING);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has read the meeting and after the views are bound.
        updateUI();
    }

    private void updateUI() {
        subjectTV.setText(meeting.getSubject());
        dateTV.setText(meeting.getDate());
        locationTV.setText(meeting.getLocation());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AttendeeAdapter());

        // Rows are added to fileContainer one per file, so a meeting with no files leaves the
        // container empty.
        if (meeting.getFiles().size() > 0) {
            for (MeetingFile file : meeting.getFiles()) {
                RelativeLayout container = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_file, fileContainer, false);
                TextView text1 = (TextView) container.findViewById(R.id.text1);
                text1.setText(file.getFileName());
                // The tag holds the MeetingFile, while the click listener uses the captured file
                // variable.
                text1.setTag(file);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PDFViewerActivity_.class);
                        // Each row's listener captures its own file, so a tap opens that file's
                        // path turned into a full URL by Constant.GetUrl.
                        intent.putExtra("com.nortetix.oa.fragments.PDFViewerFragment.url", Constant.GetUrl(file.FilePath));
                        startActivity(intent);
                    }
                });
                fileContainer.addView(container);
            }
        }
    }

    @Click(R.id.view_remark)
    void viewRemark() {
        Intent intent = new Intent(getActivity(), MeetingRemarkActivity_.class);
        intent.putExtra("", meeting.getRemark());
        startActivity(intent);
    }

    /**
     * Binds attendees to rows of name and check-in text; position indexes meeting.getAttendees()
     * directly, and the count comes from the same list.
     */
    public class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.VH> {

        @Override
        public void onBindViewHolder(VH holder, int position) {
            MeetingAttendee attendee = meeting.getAttendees().get(position);
            holder.text1.setText(attendee.getName());
            // An empty check time means the attendee has not checked in, shown with the
            // not-checked text.
            if (TextUtils.isEmpty(attendee.getCheckTime())) {
                holder.text2.setText(getString(R.string.meeting_not_check));
            } else {
                // Both the meeting date and the check time must be in this minute-precision form;
                // anything else throws ParseException.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                try {
                    Date meetingDate = dateFormat.parse(meeting.getDate());
                    Date checkDate = dateFormat.parse(attendee.getCheckTime());
                    // Minutes from start to check-in: a meeting at 09:00 with a check at 09:12 the
                    // same day gives 12, while a check at 08:55 gives -5.
                    Long diffByMinute = (checkDate.getTime() - meetingDate.getTime()) / (60 * 1000);
                    String s = "";
                    // Only a positive difference adds the late message, filled with the minute
                    // count; an on-time or early check shows the check time alone.
                    if (diffByMinute > 0)
                        s = String.format(getString(R.string.meeting_late_msg), diffByMinute);
                    String text = String.format("%s %s", attendee.getCheckTime(), s);
                    holder.text2.setText(text);
                } catch (ParseException e) {

                }

            }
        }

        @Override
        public int getItemCount() {
            return meeting.getAttendees().size();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_meeting_attendee, parent, false));
        }

        /**
         * Holds the two text views, looked up once per inflated row rather than on every bind.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView text1;
            TextView text2;

            public VH(View itemView) {
                super(itemView);
                text1 = (TextView) itemView.findViewById(R.id.text1);
                text2 = (TextView) itemView.findViewById(R.id.text2);
            }
        }
    }
}
