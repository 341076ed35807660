/*
 * Shows Meeting records as RecyclerView rows with subject, date and location. The click handler is
 * fixed in the constructor. The attached RecyclerView is kept so a row click can look up its
 * layout position and report it to that handler.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.Meeting;

import java.util.ArrayList;

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.VH> {

    ArrayList<Meeting>meetings = new ArrayList<>();
    Context context;
    ClickHandler handler;
    RecyclerView recyclerView;

    /**
     * There is no setter, so a handler passed as null here means row clicks stay ignored for this
     * adapter's lifetime.
     */
    public MeetingListAdapter(Context context, ArrayList<Meeting> meetings, ClickHandler handler) {
        this.context = context;
        this.meetings = meetings;
        this.handler = handler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to the parent; the RecyclerView adds them
        // itself.
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_meeting_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Meeting meeting = meetings.get(position);
        holder.subjectTV.setText(meeting.getSubject());
        holder.dateTV.setText(meeting.getDate());
        holder.locationTV.setText(meeting.getLocation());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return meetings == null ? 0 : meetings.size();
    }

    public interface ClickHandler {
        void click(int position);
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView subjectTV;
        TextView dateTV;
        TextView locationTV;

        public VH(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is only looked up when a handler exists to receive it.
                    if (handler != null) {
                        int pos = recyclerView.getChildLayoutPosition(itemView);
                        handler.click(pos);
                    }
                }
            });

            subjectTV = (TextView) itemView.findViewById(R.id.recyclerview_item_meeting_list_subject);
            dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_meeting_list_date);
            locationTV = (TextView) itemView.findViewById(R.id.recyclerview_item_meeting_list_location);
        }
    }
}
