/*
 * Lists the tasks the user has published, and opens the task form either to edit a tapped task or
 * to publish a new one. A query shows the host's progress dialog and starts TaskService. Results
 * return over EventBus as the QueryUserTaskEvent type declared in MyPlanTaskListFragment and
 * replace the adapter. Unlike the plan list, it queries only once, from onActivityCreated, and
 * receives events only between onStart and onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.TaskFormActivity;
import com.nortetix.oa.adapters.TaskListAdapter;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_publish_task)
public class MyPublishTaskFragment extends Fragment {
    public MyPublishTaskFragment() {
        // Required empty public constructor
    }

    public static MyPublishTaskFragment newInstance() {
        return new MyPublishTaskFragment_();
    }

    @ViewById(R.id.fragment_task_list_recyclerview)
    RecyclerView taskRV;

    ArrayList<Task> tasks = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabled here rather than in onCreate; the host then includes this fragment's menu.
        setHasOptionsMenu(true);

        // The adapter is attached only when the result event arrives, not here.
        queryPublishedTask();

        taskRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskRV.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_publish_task, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A new empty Task opens the form for publishing.
        if (item.getItemId() == R.id.publish_task){
            startActivity(TaskFormActivity.newIntent(getActivity(), new Task()));
        }
        return super.onOptionsItemSelected(item);
    }

    private void queryPublishedTask() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        getActivity().startService(TaskService.intentForPublishedTasks(getActivity()));
    }

    /**
     * Because the event type is shared with MyPlanTaskListFragment, any QueryUserTaskEvent posted
     * while this fragment is started replaces this list; a null list only dismisses the dialog.
     */
    public void onEvent(MyPlanTaskListFragment.QueryUserTaskEvent event){
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        if (event.tasks != null){
            tasks = event.tasks;
            taskRV.setAdapter(new TaskListAdapter(new TaskListAdapter.Listener() {
                @Override
                public void clickAt(int pos) {
                    // Tapping a row opens the form with that task for editing, not a detail
                    // screen.
                    startActivity(TaskFormActivity.newIntent(getActivity(), tasks.get(pos)));
                }
            }, getActivity(), tasks));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
