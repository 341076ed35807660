/*
 * Shows Borrow records as RecyclerView rows built from the shared expense row layout: a status
 * icon, the user, the creation time and the amount. The adapter keeps the RecyclerView it is
 * attached to, so each row's click listener can turn the clicked view into a layout position.
 * gotoDetail then passes that position to the optional ClickHandler set through setHandler.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.Borrow;

import java.util.ArrayList;

public class BorrowListAdapter extends RecyclerView.Adapter<BorrowListAdapter.VH> {

    /**
     * The constructor replaces this default with the caller's list reference, so items that the
     * caller adds later appear only after it notifies the adapter.
     */
    ArrayList<Borrow>borrows = new ArrayList<>();
    Context context;
    ClickHandler handler;
    /**
     * Set in onAttachedToRecyclerView; row clicks use it to find their position.
     */
    RecyclerView recyclerView;

    public BorrowListAdapter(Context context, ArrayList<Borrow> borrows) {
        this.context = context;
        this.borrows = borrows;
    }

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
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_expense, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The row layout's pay-status text is hidden on every bind because borrows have no pay
        // status, while ExpenseListAdapter shows it in the same layout.
        holder.payStatusTV.setVisibility(View.GONE);

        Borrow b = borrows.get(position);
        // Codes 1 and 2 both get the pending icon, -1 the failed icon and 9 the approved icon. Any
        // other code sets no image, so a recycled holder keeps its previous icon.
        boolean NOT_CHECK = b.getCheckStatus() == 1 || b.getCheckStatus() == 2;
        boolean CHECK_FAIL = b.getCheckStatus() == -1;
        boolean CHECK_SUCCESS = b.getCheckStatus() == 9;

        if (NOT_CHECK) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_0);
        } else if (CHECK_FAIL) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_2);
        } else if (CHECK_SUCCESS) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_1);
        }

        holder.nameTV.setText(b.getUser());
        holder.dateTV.setText(b.getCreateTime());
        // Appending an empty string turns the amount into text, so the CharSequence overload of
        // setText is used.
        holder.amountTV.setText(b.getAmount() + "");
    }

    @Override
    public int getItemCount() {
        return borrows.size();
    }

    /**
     * Does nothing when no handler has been set.
     */
    void gotoDetail(int pos){
        if (handler != null) {
            handler.click(pos);
        }
    }

    public interface ClickHandler {
        void click(int position);
    }

    public class VH extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView nameTV;
        TextView dateTV;
        TextView amountTV;
        TextView payStatusTV;

        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getChildLayoutPosition maps the clicked row view to its position in the
                    // current layout, and that value is passed on as is.
                    int pos = recyclerView.getChildLayoutPosition(itemView);
                    gotoDetail(pos);
                }
            });

            iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_expense_iv);
            nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_expense_name_tv);
            dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_expense_date_tv);
            amountTV = (TextView) itemView.findViewById(R.id.recyclerview_item_expense_amount_tv);
            payStatusTV = (TextView) itemView.findViewById(R.id.recyclerview_item_paystatus_tv);
        }
    }
}
