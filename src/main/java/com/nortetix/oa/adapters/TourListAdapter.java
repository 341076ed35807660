/*
 * Adapter that lists tours, one row each with a photo, the field, "user time" and the address. The
 * constructor sets up the shared image loader before any row binds, because binding fetches each
 * photo through it. The RecyclerView is stored on attach. Row click listeners use it to turn a tap
 * into a layout position for the ClickHandler.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.model.Tour;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TourListAdapter extends RecyclerView.Adapter<TourListAdapter.VH> {

    Context context;
    /**
     * Set in onAttachedToRecyclerView; row clicks read it to find the tapped position, so they
     * rely on the adapter being attached.
     */
    RecyclerView recyclerView;

    public interface ClickHandler {
        void clickAt(int position);
    }

    ClickHandler handler;
    ArrayList<Tour> tours;

    public TourListAdapter(Context context, ArrayList<Tour> tours, ClickHandler handler) {
        this.context = context;
        this.tours = tours;
        // Must run before onBindViewHolder, which uses ImageLoader.getInstance() for every row.
        NorteTixApplication.initImageLoader();
        this.handler = handler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_tour_list, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Tour t = tours.get(position);
        // The photo URL is passed as stored, unlike the purchase item rows, which go through
        // Constant.GetUrl first.
        ImageLoader.getInstance().displayImage(t.getPhotoUrl(), holder.iv);
        holder.fieldTV.setText(t.getField());
        // User and creation time are joined by one space, e.g. "Ana" and a time of "09:30" give
        // "Ana 09:30".
        holder.userTimeTV.setText(String.format("%s %s", t.getUser(), t.getCreateTime()));
        holder.addrTV.setText(t.getAddr());
    }

    /**
     * Passes the position on only when a handler was given to the constructor.
     */
    void gotoDetailActivity(int pos) {
        if (this.handler != null) {
            handler.clickAt(pos);
        }
    }

    @Override
    public int getItemCount() {
        return tours.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView fieldTV;
        TextView userTimeTV;
        TextView addrTV;

        public VH(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the row itself, so this is the row's layout position at tap time.
                    int pos = recyclerView.getChildLayoutPosition(v);
                    gotoDetailActivity(pos);
                }
            });

            iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_tour_list_iv);
            fieldTV = (TextView) itemView.findViewById(R.id.recyclerview_item_tour_list_field_tv);
            userTimeTV = (TextView) itemView.findViewById(R.id.recyclerview_item_tour_list_user_time_tv);
            addrTV = (TextView) itemView.findViewById(R.id.recyclerview_item_tour_list_addr_tv);
        }
    }
}
