/*
 * Adapter that lists tasks, one row each with the task name, a worker line built from a string
 * resource, the deadline and a score light. TaskScore.setScoreStatus decides the light's image.
 * The RecyclerView is captured on attach so row click listeners can turn a tap into a layout
 * position for the Listener.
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
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskScore;

import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.VH>{

    private Context context;
    private ArrayList<Task> tasks;

    /**
     * Set in onAttachedToRecyclerView; row clicks read it, so they rely on the adapter being
     * attached.
     */
    private RecyclerView taskRV;
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.taskRV=recyclerView;
    }

    public interface Listener{
        void clickAt(int position);
    }

    private Listener listener;
    /**
     * The list is kept, not copied, so the caller's later changes to it show after a notify.
     */
    public TaskListAdapter(Listener listener, Context context, ArrayList<Task> tasks) {
        this.listener=listener;
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.recyclerview_item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Task task= tasks.get(position);
        holder.titleTV.setText(task.getName());
        // The task_worker resource is used as a format pattern and needs one specifier that takes
        // the user.
        holder.subtitleTV.setText(String.format(context.getString(R.string.task_worker),task.getUser()));
        holder.deadlineTV.setText(task.getDeadline());
        // Clears the image left by the task this recycled row showed before, so if setScoreStatus
        // sets no image the row shows none.
        holder.statusIV.setImageBitmap(null);
        TaskScore.setScoreStatus(holder.statusIV,task.getScore());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public class VH extends RecyclerView.ViewHolder{

        TextView titleTV;
        TextView subtitleTV;
        TextView deadlineTV;
        ImageView statusIV;

        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Layout position at tap time; the listener is checked for null only here, so
                    // a null listener leaves rows inert.
                    int pos = taskRV.getChildLayoutPosition(itemView);
                    if(listener!=null){
                        listener.clickAt(pos);
                    }
                }
            });
            titleTV= (TextView) itemView.findViewById(R.id.text_title);
            subtitleTV= (TextView) itemView.findViewById(R.id.text_subtitle);
            deadlineTV= (TextView) itemView.findViewById(R.id.text_deadline);
            statusIV= (ImageView) itemView.findViewById(R.id.status_light);
        }
    }
}
