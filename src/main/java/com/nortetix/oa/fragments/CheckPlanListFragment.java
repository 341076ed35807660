/*
 * Lets a reviewer browse one user's weekly plans and check them. currentDate fixes the week: it
 * starts from the date argument and moves by seven days with the prev and next buttons. Each move
 * or resume starts TaskService for that user and week number and shows the progress dialog.
 * Results arrive as MyPlanListFragment.QueryPlanListEvent over EventBus, which fills the list and
 * refreshes the week label. The options menu either opens a form for a new plan in the shown week
 * or, after confirmation, submits a batch check answered by this class's CheckPlanEvent.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckPlanDetailActivity;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.PlanFormActivity;
import com.nortetix.oa.adapters.PlanListAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DateUtil;
import com.nortetix.oa.utils.DividerItemDecoration;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_plan_list)
public class CheckPlanListFragment extends Fragment {

    @ViewById(R.id.current_week_textview)
    TextView                weekTV;
    @ViewById(R.id.fragment_plan_list_recyclerview)
    RecyclerView            recyclerView;

    public static final String ARG_USER_ID = "com.nortetix.oa.fragments.CheckPlanListFragment.user";
    public static final String ARG_SELECTED_DATE = "com.nortetix.oa.fragments.CheckPlanListFragment.date";
    /**
     * Month-day format for the week range label, separate from the yyyy-MM-dd format used to parse
     * and store dates.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    ArrayList<TaskPlan> plans = new ArrayList<>();
    /**
     * Set from the arguments in onCreate; Bundle.getInt gives 0 when the key is absent.
     */
    private int  user          = 0;
    /**
     * Any day of the shown week; only its week matters to queries, labels and new plans.
     */
    private Date currentDate;

    public static CheckPlanListFragment newInstance(int user, String dateStr) {
        CheckPlanListFragment fragment = new CheckPlanListFragment_();

        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, user);
        args.putString(ARG_SELECTED_DATE, dateStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the menu is built, or onCreateOptionsMenu is not called for this
        // fragment.
        setHasOptionsMenu(true);
        user = getArguments().getInt(ARG_USER_ID);

        try {
            // The date argument is expected as yyyy-MM-dd; an unparseable string falls back to the
            // current date so a week is still shown.
            currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(getArguments().getString(ARG_SELECTED_DATE));
        } catch (ParseException e) {
            currentDate = new Date();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_check_plan_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items and defers any other item to the superclass.
        boolean rc = true;

        if(item.getItemId() == R.id.action_add_plan){
            // The new plan is pre-filled for the shown user and week, with its deadline set to
            // that week's last day as yyyy-MM-dd.
            final TaskPlan plan = new TaskPlan();
            plan.setUserID(user);
            plan.setWeekIndex(DateUtil.weekNumber(currentDate));
            plan.setDeadline(new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.lastDayOfWeek(currentDate)));
            startActivity(PlanFormActivity.newIntent(getActivity(), plan));
        }
        else if(item.getItemId() == R.id.action_check){
            OABaseActivity activity = (OABaseActivity) getActivity();
            activity.showDialog(getString(R.string.loading_title),
                                getString(R.string.confirm_check_plan),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPlan();
                                    }
                                });
        }
        else{
            rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Called only after a non-null result, so the label changes together with the list rather than
     * when the buttons are pressed.
     */
    private void displayDate() {
        int week = DateUtil.weekNumber(currentDate);
        Date firstDayOfWeek = DateUtil.firstDayOfWeek(currentDate);
        Date lastDateOfWeek = DateUtil.lastDayOfWeek(currentDate);

        weekTV.setText(String.format("%s(%s~%s)",
                                     week,
                                     dateFormat.format(firstDayOfWeek),
                                     dateFormat.format(lastDateOfWeek)));
    }

    @Click(R.id.current_week_textview_prev_button)
    void prevWeek() {
        // Calendar.add moves seven days across month and year ends; the week number is worked out
        // again in queryPlans.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, -7);
        currentDate = cal.getTime();
        queryPlans();
    }

    @Click(R.id.current_week_textview_next_button)
    void nextWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, 7);
        currentDate = cal.getTime();
        queryPlans();
    }

    /**
     * A null plan list keeps the old list and label but still closes the progress dialog. The
     * click listener reads the plans field when tapped, so positions refer to the list on screen.
     */
    public void onEvent(MyPlanListFragment.QueryPlanListEvent event) {
        ((OABaseActivity)getActivity()).dismissProgressDialog();
        if(event.plans != null){
            plans = event.plans;
            recyclerView.setAdapter(new PlanListAdapter(plans,
                                                        getActivity(),
                                                        true,
                                                        new PlanListAdapter.PlanListListener() {
                                                            @Override
                                                            public void clickAt(int pos) {
                                                                final TaskPlan plan = plans.get(pos);
                                                                startActivity(CheckPlanDetailActivity.newIntent(getActivity(), plan));
                                                            }
                                                        }));
            displayDate();
        }
    }

    /**
     * Joins the IDs of plans with status 1 into a comma-separated string with a trailing comma;
     * plans with IDs 4 and 9 at status 1 give "4,9,". When none qualify, no request is sent and no
     * progress dialog is shown, so nothing waits for a CheckPlanEvent.
     */
    private void checkPlan() {
        String needCheckPlanIds = "";
        for (TaskPlan plan : plans){
            if(plan.getCheckStatus() == 1){
                needCheckPlanIds += plan.getTaskPlanID() + ",";
            }
        }

        if(needCheckPlanIds.length() > 0) {
            getActivity().startService(TaskService.intentForCheckPlan(getActivity(), needCheckPlanIds));
            ((OABaseActivity)getActivity()).showProgressDialog();
        }
    }

    /**
     * Receives this fragment's own CheckPlanEvent, not the one nested in CheckPlanDetailFragment.
     */
    public void onEvent(CheckPlanEvent event) {
        ((OABaseActivity)getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.result.getMsg());
      }

    @Override
    public void onResume() {
        // Reloading on each resume also refreshes the list after returning from the detail or form
        // screens.
        super.onResume();
        queryPlans();
    }

    private void queryPlans() {
        // Only the user and the week number derived from currentDate are sent.
        final int week = DateUtil.weekNumber(currentDate);
        getActivity().startService(TaskService.intentForPlans(getActivity(), user, week));
        ((OABaseActivity)getActivity()).showProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both onEvent handlers receive events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class CheckPlanEvent {
        OpResult result;

        public CheckPlanEvent(OpResult result) {
            this.result = result;
        }
    }
}
