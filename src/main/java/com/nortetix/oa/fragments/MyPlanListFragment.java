/*
 * Shows the signed-in user's task plans one week at a time, with currentDate selecting the week.
 * The previous and next buttons move it by seven days and ask TaskService for that week's plans.
 * onResume repeats the query, so plans edited in PlanFormActivity show up on return. Results
 * arrive as QueryPlanListEvent over EventBus, and the handler swaps in a new adapter and refreshes
 * the week label. Tapping a plan or the add action opens PlanFormActivity with the existing plan
 * or a pre-filled new TaskPlan.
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

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.PlanFormActivity;
import com.nortetix.oa.adapters.PlanListAdapter;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DateUtil;
import com.nortetix.oa.utils.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_plan_list)
public class MyPlanListFragment extends Fragment {

    @ViewById(R.id.fragment_plan_list_recyclerview) RecyclerView planRV;
    @ViewById(R.id.current_week_textview) TextView weekTV;

    /**
     * Any date inside the week being shown; it starts at today and only ever moves in whole weeks.
     */
    private Date currentDate = new Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private ArrayList<TaskPlan> plans = new ArrayList<>();

    public static MyPlanListFragment newInstance() {
        MyPlanListFragment fragment = new MyPlanListFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the add-plan action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        planRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        planRV.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        displayDate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_plan_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_add_plan) {
            // The new plan belongs to the current user and the week shown, and its deadline is
            // that week's last day, formatted as yyyy-MM-dd.
            TaskPlan newPlan = new TaskPlan();
            newPlan.setUserID(NorteTixApplication.getInstance().getUserId());
            newPlan.setWeekIndex(DateUtil.weekNumber(currentDate));
            newPlan.setDeadline(new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.lastDayOfWeek(currentDate)));
            startActivity(PlanFormActivity.newIntent(getActivity(), newPlan));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.previous_week_button)
    void prevWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.add moves back exactly one week and handles year boundaries, so stepping back
        // from the first week of a year lands in the last week of the previous year.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        currentDate = calendar.getTime();
        queryPlans();
    }

    @Click(R.id.next_week_button)
    void nextWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        currentDate = calendar.getTime();
        queryPlans();
    }

    /**
     * Builds the label from the week number and the first and last day in MM-dd. For week 12, with
     * days formatting as 03-16 and 03-22, it reads 12(03-16~03-22).
     */
    private void displayDate() {
        int weekNumber = DateUtil.weekNumber(currentDate);
        Date firstDate = DateUtil.firstDayOfWeek(currentDate);
        Date lastDate = DateUtil.lastDayOfWeek(currentDate);
        weekTV.setText(String.format("%s(%s~%s)", weekNumber, dateFormat.format(firstDate),
                dateFormat.format(lastDate)));
    }

    /**
     * Uses the week number of currentDate and the user id from the application; the dialog shown
     * here is closed in onEvent.
     */
    private void queryPlans() {
        getActivity().startService(TaskService.intentForPlans(getActivity(), NorteTixApplication.getInstance().getUserId(),
                DateUtil.weekNumber(currentDate)));
        ((OABaseActivity) getActivity()).showProgressDialog();
    }

    public void onEvent(QueryPlanListEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // On a null list only the dialog closes; the adapter and the week label stay as they were.
        if(event.plans != null) {
            plans = event.plans;
            planRV.setAdapter(new PlanListAdapter(plans, getActivity(), false, new PlanListAdapter.PlanListListener(
            ) {
                @Override
                public void clickAt(int pos) {
                    TaskPlan selectedPlan = plans.get(pos);
                    startActivity(PlanFormActivity.newIntent(getActivity(), selectedPlan));
                }
            }));
            displayDate();//query成功后再更新日期
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryPlans();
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

    public static class QueryPlanListEvent {
        ArrayList<TaskPlan> plans;
        public QueryPlanListEvent(ArrayList<TaskPlan> plans) {
            this.plans = plans;
        }
    }
}
