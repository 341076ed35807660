/*
 * Shows TaskPlan records as rows with a "user:deadline" title, the plan content and a status
 * checkbox. The checking flag picks the mode: when false every checkbox is read-only, and when
 * true only plans not yet at status 1 can be ticked. Ticking a box writes the status straight into
 * the TaskPlan in the caller's list, so the caller sees the edit without any callback. A row click
 * reports its layout position to the PlanListListener.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.TaskPlan;

import java.util.ArrayList;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.VH> {

    private ArrayList<TaskPlan> plans;
    private Context context;
    /**
     * True enables ticking for plans that are not yet done; false makes every checkbox read-only.
     */
    private boolean checking;
    private PlanListListener listener;

    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public PlanListAdapter(ArrayList<TaskPlan> plans, Context context, boolean checking, PlanListListener listener) {
        this.plans = plans;
        this.context = context;
        this.checking = checking;
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        TaskPlan plan = plans.get(position);

        // For example, user "ops" and deadline "Friday" give the title "ops:Friday".
        holder.titleTV.setText(String.format("%s:%s", plan.getUser(), plan.getDeadline()));
        holder.subtitleTV.setText(plan.getContent());
        // Status 1 shows ticked. With checking true, a status-1 plan is disabled and a status-0
        // plan is enabled; with checking false, both are disabled.
        holder.cbStatus.setChecked(plan.getCheckStatus() == 1);
        holder.cbStatus.setEnabled(checking);
        if (checking) {
            holder.cbStatus.setEnabled(plan.getCheckStatus() == 1 ? false : true);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public interface PlanListListener {
        void clickAt(int position);
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView subtitleTV;
        CheckBox cbStatus;

        public VH(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = recyclerView.getChildLayoutPosition(itemView);
                        listener.clickAt(pos);
                    }
                }
            });

            titleTV = (TextView) itemView.findViewById(R.id.text_title);
            subtitleTV = (TextView) itemView.findViewById(R.id.text_subtitle);
            cbStatus = (CheckBox) itemView.findViewById(R.id.cb_status);

            // A tick changes only the model: status becomes 1 when checked and 0 otherwise. The
            // adapter is not notified because the checkbox already shows the new state.
            cbStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = recyclerView.getChildLayoutPosition(itemView);
                    // Guards against a position past the end of the list before indexing it.
                    if (pos < plans.size()) {
                        TaskPlan plan = plans.get(pos);
                        plan.setCheckStatus(cbStatus.isChecked() ? 1 : 0);
                    }
                }
            });
        }
    }
}
