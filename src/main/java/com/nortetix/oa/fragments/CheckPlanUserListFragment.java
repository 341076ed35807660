/*
 * Shows, for one managed field and one week, how many plans each user has, and lets the user step
 * between weeks. When the activity is created, the fragment asks TaskService for the managed
 * fields. The fields come back as a QueryManagedFieldEvent and fill the spinner. Choosing a field,
 * or moving a week back or forward, sends a plan query for the selected field and the week of
 * currentDate. The reply arrives as a QueryFieldPlansEvent, which replaces the plan list and
 * refreshes the week label. Tapping a row opens that user's plan list for currentDate. Events only
 * reach the fragment between onStart and onStop, when it is registered on the EventBus.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.CheckPlanListActivity;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.TaskFieldPlan;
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

@EFragment(R.layout.fragment_check_plan_user_list)
public class CheckPlanUserListFragment extends Fragment {
    @ViewById(R.id.fragment_plan_list_recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.field_spinner)
    Spinner fieldSpinner;
    @ViewById(R.id.current_week_textview)
    TextView weekTV;

    /**
     * Any day inside the week on screen. The week arrows move it by whole weeks. Queries send its
     * week number, and the label shows the first and last day of its week.
     */
    private Date currentDate = new Date();
    /**
     * Used only for the two day bounds in the week label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    /**
     * Replaced as a whole by each non-null field list, then wrapped by a new spinner adapter.
     */
    ArrayList<Field> fields = new ArrayList<>();
    /**
     * Read by position from FieldPlanAdapter. It is replaced only when a reply carries a non-null
     * list.
     */
    ArrayList<TaskFieldPlan> plans = new ArrayList<>();

    public static CheckPlanUserListFragment newInstance() {
        // Returns the generated CheckPlanUserListFragment_ subclass, which injects the @ViewById
        // views. A plain instance of this class would leave them null.
        return new CheckPlanUserListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the field list is requested here. Plans are not requested until the spinner reports
        // a selected field.
        queryManagedFields();
        // The layout manager is set once here, but an adapter is attached only when a plan reply
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    private void queryManagedFields() {
        Intent intent = new Intent(getActivity(), TaskService.class);
        // The action string picks the managed-fields operation inside TaskService.
        intent.setAction("com.nortetix.oa.services.TaskService.query.managed.fields");
        getActivity().startService(intent);
    }

    /**
     * A null field list is ignored, so the spinner keeps its earlier fields.
     */
    public void onEvent(ScheduleTaskListFragment.QueryManagedFieldEvent event) {
        if (event.fields != null) {
            fields = event.fields;
            setupFieldSpinner();
        }
    }

    void setupFieldSpinner() {
        // ArrayAdapter shows each Field through its toString text in a plain list row.
        fieldSpinner.setAdapter(new ArrayAdapter<Field>(getActivity(),android.R.layout.simple_list_item_1,fields));
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each reported selection requests plans for the newly chosen field in the week
                // currently shown.
                queryPlans();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Does nothing while the spinner has no field (the list has not arrived yet, or is empty).
     */
    private void queryPlans() {
        if (fieldSpinner.getSelectedItem() == null) {
            return;
        }
        // The request carries the selected field's ID and the week number that DateUtil derives
        // from currentDate.
        getActivity().startService(TaskService.intentForStatFieldPlans(
                getActivity(),
                ((Field)fieldSpinner.getSelectedItem()).getFieldID(),
                DateUtil.weekNumber(currentDate)));

        ((OABaseActivity) getActivity()).showProgressDialog();
    }

    /**
     * The progress dialog closes before the null check, so a failed reply still removes it.
     */
    public void onEvent(QueryFieldPlansEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        if (event.plans != null) {
            plans = event.plans;
            // A fresh adapter is built instead of notifying the old one. It reads the outer plans
            // list directly.
            recyclerView.setAdapter(new FieldPlanAdapter());
        }

        // The label is refreshed here even when plans is null. After an arrow click, the label
        // only changes once a reply arrives.
        displayDate();
    }

    private void displayDate() {
        int weekNumber = DateUtil.weekNumber(currentDate);
        Date firstDayOfWeek = DateUtil.firstDayOfWeek(currentDate);
        Date lastDateOfWeek = DateUtil.lastDayOfWeek(currentDate);
        // The label reads the week number followed, in parentheses, by the first and last day as
        // MM-dd joined with "~", for example "5(a~b)" where a and b are those two days.
        weekTV.setText(String.format("%s(%s~%s)", weekNumber, dateFormat.format(firstDayOfWeek), dateFormat.format(lastDateOfWeek)));
    }

    @Click(R.id.previousweek_imageview)
    void prevWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.add moves back exactly seven days and rolls over month and year boundaries.
        // currentDate stays in the previous week at the same weekday.
        calendar.add(Calendar.DATE, -7);
        currentDate = calendar.getTime();
        // If no field is selected, queryPlans returns early, so the date changes but the label and
        // list stay as they were.
        queryPlans();
    }

    @Click(R.id.nextweek_imageview)
    void nextWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, 7);
        currentDate = calendar.getTime();
        queryPlans();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so replies posted while the fragment is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Row count and contents come straight from the outer plans field. A new adapter is created
     * whenever that field is replaced.
     */
    public class FieldPlanAdapter extends RecyclerView.Adapter<FieldPlanAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent for layout params, but not attached, because
            // RecyclerView attaches it itself.
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_field_plan, parent, false));
        }

        @Override
        public void onBindViewHolder(VH viewHolder, int position) {
            TaskFieldPlan item = plans.get(position);
            viewHolder.userTV.setText(item.getName());
            // The count is turned into a String first. Passing the int to setText would make it be
            // read as a resource ID.
            viewHolder.countTV.setText("" + item.getPlanCount());
        }

        @Override
        public int getItemCount() {
            return plans.size();
        }

        public class VH extends RecyclerView.ViewHolder {

            TextView userTV;
            TextView countTV;

            public VH(final View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time from the view, because a holder
                        // is reused for different rows.
                        TaskFieldPlan plan = plans.get(recyclerView.getChildLayoutPosition(itemView));
                        startActivity(CheckPlanListActivity.newIntent(
                                getActivity(),
                                plan.getUserID(),
                                new SimpleDateFormat("yyyy-MM-dd").format(currentDate)
                        ));
                    }
                });

                userTV = (TextView)itemView.findViewById(R.id.field_plan_user);
                countTV = (TextView)itemView.findViewById(R.id.field_plan_count);
            }
        }
    }

    /**
     * The reply to a plan query. A null list tells onEvent to keep the current rows.
     */
    public static class QueryFieldPlansEvent {
        ArrayList<TaskFieldPlan> plans;
        public QueryFieldPlansEvent(ArrayList<TaskFieldPlan> taskFieldPlans) {
            plans = taskFieldPlans;
        }
    }
}
