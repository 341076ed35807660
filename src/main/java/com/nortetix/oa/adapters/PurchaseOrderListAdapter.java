/*
 * Adapter that lists purchase orders, one row each with a status icon, "field:user", creation
 * date, amount and an in-stock line. The RecyclerView it is attached to is stored on attach and
 * read by every row's click listener. That listener turns a tap into the row's current layout
 * position and passes it to the ClickHandler through gotoDetail. Rows are recycled, so
 * onBindViewHolder resets the icon and the in-stock line before setting them for the order at
 * hand.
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
import com.nortetix.oa.model.PurchaseOrder;

import java.util.ArrayList;

public class PurchaseOrderListAdapter extends RecyclerView.Adapter<PurchaseOrderListAdapter.VH> {

    /**
     * Set in onAttachedToRecyclerView and used by row click listeners to find the tapped position,
     * so taps rely on the adapter having been attached.
     */
    RecyclerView recyclerView;

    public interface ClickHandler {
        void click(int position);
    }

    Context context;
    /**
     * Starts empty; the two-argument constructor replaces it with the caller's list, which is read
     * directly, so changes to that list appear after the caller notifies the adapter.
     */
    ArrayList<PurchaseOrder> orders = new ArrayList<>();

    /**
     * Initialises the shared image loader; it sets neither the context nor the order list, which
     * keep their field defaults.
     */
    public PurchaseOrderListAdapter(){
        NorteTixApplication.initImageLoader();
    }

    public PurchaseOrderListAdapter(Context context, ArrayList<PurchaseOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    ClickHandler handler;

    public void setHandler(ClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView add the row itself while the parent still supplies
        // its layout params.
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_purchaseorder, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Reset on every bind because recycled rows may still be visible from an earlier status-9
        // order, or show its icon.
        holder.instockstatusTV.setVisibility(View.GONE);
        holder.iv.setImageDrawable(null);
        PurchaseOrder order = orders.get(position);
        // Codes 1 and 2 share an icon, 9 also shows the in-stock line, and -1 has its own icon.
        // Any other code shows no icon.
        if(order.getStatusCode()==1 || order.getStatusCode()==2){
            holder.iv.setImageResource(R.drawable.icon_checking_status_0);
        }
        else if(order.getStatusCode()==9){
            holder.iv.setImageResource(R.drawable.icon_checking_status_1);
            holder.instockstatusTV.setVisibility(View.VISIBLE);
        }
        else if(order.getStatusCode()==-1){
            holder.iv.setImageResource(R.drawable.icon_checking_status_2);
        }
        // E.g. field "North" and user "Ana" show "North:Ana".
        holder.nameTV.setText(String.format("%s:%s", order.getField(), order.getUser()));
        holder.dateTV.setText(order.getCreateDate());
        holder.amountTV.setText(""+order.getAmount());
        // The text is set for every order, even while hidden, so the line is current whenever
        // status 9 shows it.
        holder.instockstatusTV.setText(order.getInStockStatus());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Passes the position on only when a handler has been set with setHandler.
     */
    void gotoDetail(int pos) {
        if (this.handler != null) {
            handler.click(pos);
        }
    }

    public class VH extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView nameTV;
        TextView dateTV;
        TextView amountTV;
        TextView instockstatusTV;

        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the row's layout at tap time, not from the position
                    // it was bound with.
                    int pos = recyclerView.getChildLayoutPosition(itemView);
                    gotoDetail(pos);
                }
            });

            iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_purchaseorder_iv);
            nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchaseorder_name_tv);
            dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchaseorder_date_tv);
            amountTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchaseorder_amount_tv);
            instockstatusTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchaseorder_instockstatus_tv);
        }
    }
}
