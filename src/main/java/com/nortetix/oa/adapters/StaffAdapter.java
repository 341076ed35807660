package com.nortetix.oa.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.User;

import java.util.ArrayList;

/**
 * Staff names for picking one person; the picked one is highlighted and handed to the handler.
 * A null list shows nothing.
 */
public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.VH> {

    Context context;
    ArrayList<User> users;
    ClickHandler handler;
    RecyclerView recyclerView;
    /**
     * -1 means nobody is picked yet.
     */
    int selectedIndex = -1;

    public StaffAdapter(Context context, ArrayList<User> users, ClickHandler handler) {
        this.context = context;
        this.users = users;
        this.handler = handler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_staff, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.nameTV.setText(users.get(position).getName());
        holder.itemView.setBackgroundColor(selectedIndex == position ? Color.GRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public interface ClickHandler {
        void chooseUser(User u);
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView nameTV;

        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(selectedIndex);
                    selectedIndex = recyclerView.getChildAdapterPosition(v);
                    notifyItemChanged(selectedIndex);
                    if (selectedIndex != -1) {
                        handler.chooseUser(users.get(selectedIndex));
                    }
                }
            });
            nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_staff_name);
        }
    }
}
