/*
 * Shows the tasks queried for one month and lets the user step back and forward one month at a
 * time. Each query shows the host's progress dialog and starts TaskService with currentDate. The
 * result comes back over the default EventBus as a QueryUserTaskEvent, which dismisses the dialog,
 * replaces the list adapter and refreshes the month label. currentDate is the state the month
 * buttons and the query share, and events are received only between onStart and onStop. The host
 * activity must be an OABaseActivity for the dialog casts to work.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.MyPlanListActivity;
import com.nortetix.oa.activities.MyPlanTaskDetailActivity;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.TaskFormActivity;
import com.nortetix.oa.adapters.TaskListAdapter;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_plan_task_list)
public class MyPlanTaskListFragment extends Fragment {
    @ViewById(R.id.fragment_task_list_recyclerview)
    RecyclerView taskRV;
    @ViewById(R.id.current_month_textview)
    TextView monthTV;

    /**
     * The label shows only year and month, while the query sends the full yyyy-MM-dd form of the
     * same date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * Starts at the current moment; the month buttons move it one month at a time and each query
     * sends it.
     */
    private Date currentDate = new Date();
    /**
     * Replaced wholesale by each result; the click listener reads it at click time, so a position
     * always indexes the list the current adapter was built from.
     */
    private ArrayList<Task> tasks = new ArrayList<>();


    public MyPlanTaskListFragment() {
        // Required empty public constructor
    }

    public static MyPlanTaskListFragment newInstance() {
        return new MyPlanTaskListFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        taskRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskRV.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // onStart also calls queryTaskList, so the month is requested here once the views are
        // bound and again each time the fragment starts.
        queryTaskList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_plan_task_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first item opens the plan list; the second opens the task form with a new empty Task
        // for publishing.
        if (item.getItemId() == R.id.my_plan_list) {
            startActivity(MyPlanListActivity.newIntent(getActivity()));
        }
        if (item.getItemId() == R.id.publish_task) {
            startActivity(TaskFormActivity.newIntent(getActivity(), new Task()));
        }
        return super.onOptionsItemSelected(item);
    }

    private void queryTaskList() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        getActivity().startService(TaskService.intentForQueryMyTasks(getActivity(), new SimpleDateFormat("yyyy-MM-dd").format(currentDate)));
    }

    private void displayCurrentDate() {
        monthTV.setText(dateFormat.format(currentDate));
    }

    /**
     * A null list keeps the previous adapter, but the dialog is still dismissed and the month
     * label still refreshed.
     */
    public void onEvent(QueryUserTaskEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        if (event.tasks != null) {
            tasks = event.tasks;
            // A new adapter is built for each result rather than updating the old one.
            taskRV.setAdapter(new TaskListAdapter(new TaskListAdapter.Listener() {
                @Override
                public void clickAt(int pos) {
                    startActivity(MyPlanTaskDetailActivity.newIntent(getActivity(), tasks.get(pos)));
                }
            }, getActivity(), tasks));
        }

        displayCurrentDate();
    }

    @Click(R.id.prev_month)
    void prevMonth() {
        // Calendar.add rolls the year, so stepping back from January gives December of the year
        // before, and a day past the end of the shorter target month is clamped to that month's
        // last day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, -1);
        currentDate = calendar.getTime();
        queryTaskList();
    }

    @Click(R.id.next_month)
    void nextMonth() {
        // Same stepping as prevMonth in the other direction; stepping forward from December gives
        // January of the next year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, 1);
        currentDate = calendar.getTime();
        queryTaskList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so results that arrive while the fragment is
        // stopped are dropped; the month is queried again on return.
        EventBus.getDefault().register(this);
        queryTaskList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Also the result type MyPublishTaskFragment listens for, so each posted list reaches
     * whichever of the two fragments is registered at the time.
     */
    public static class QueryUserTaskEvent {
        /**
         * Package-private and read directly by both fragments; may be null.
         */
        ArrayList<Task> tasks;

        public QueryUserTaskEvent(ArrayList<Task> tasks) {
            this.tasks = tasks;
        }
    }
}
