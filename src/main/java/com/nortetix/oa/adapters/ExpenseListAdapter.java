/*
 * Shows Expense records as RecyclerView rows: a status icon, user, creation date, amount and pay
 * status, with urgent unapproved rows on a red background. As in BorrowListAdapter, the attached
 * RecyclerView is kept so a row click can be turned into a layout position. gotoDetail then
 * forwards that position to the optional ClickHandler.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.model.Expense;

import java.util.ArrayList;

public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.VH> {

    ArrayList<Expense> expenses = new ArrayList<>();
    Context context;
    ClickHandler handler;
    RecyclerView recyclerView;

    /**
     * Only initializes the application's image loader; the context and the data list are set only
     * by the two-argument constructor.
     */
    public ExpenseListAdapter() {
        NorteTixApplication.initImageLoader();
    }

    /**
     * Keeps the caller's list reference, so the caller must notify the adapter when that list
     * changes.
     */
    public ExpenseListAdapter(Context context, ArrayList<Expense> expenses) {
        this.context = context;
        this.expenses = expenses;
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
        // Made visible on every bind because BorrowListAdapter hides this view in the same layout.
        holder.payStatusTV.setVisibility(View.VISIBLE);

        Expense e = expenses.get(position);
        // Codes 1 and 2 share the pending icon, -1 gets the failed icon and 9 the approved icon.
        // Other codes set no image and leave the recycled icon in place.
        boolean NOT_CHECK = e.getStatusCode() == 1 || e.getStatusCode() == 2;
        boolean CHECK_FAIL = e.getStatusCode() == -1;
        boolean CHECK_SUCCESS = e.getStatusCode() == 9;

        if (NOT_CHECK) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_0);
        } else if (CHECK_FAIL) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_2);
        } else if (CHECK_SUCCESS) {
            holder.iv.setImageResource(R.drawable.icon_checking_status_1);
        }

        holder.nameTV.setText(e.getUser());
        holder.dateTV.setText(e.getCreateDate());
        holder.amountTV.setText(e.getAmount() + "");
        holder.payStatusTV.setText(e.getPayStatus());

        // urgent expenses that are not yet approved are highlighted in red
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        // The background was reset just above so a recycled red row does not stay red. For
        // example, isUrgent 1 with status 1 turns red, while the same item with status 9 stays
        // transparent.
        if (e.getIsUrgent() > 0 && !CHECK_SUCCESS) {
            holder.itemView.setBackgroundColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    /**
     * Does nothing when no handler has been set.
     */
    void gotoDetail(int pos) {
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
                    // The position comes from the current layout of the attached RecyclerView.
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
