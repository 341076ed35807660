/*
 * Edits one TaskPlan passed in the arguments: its week, deadline and content. updateUI fills the
 * form from plan, and saveFormToEntity copies the form back into plan. That copy runs before a
 * deadline is picked, before saving and in onSaveInstanceState, so redrawing the form does not
 * drop what was typed. Save and delete each ask for confirmation, then start TaskService and show
 * a progress dialog. Their results come back as AddPlanEvent or DeletePlanEvent on EventBus and
 * are shown as a message.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.WeekDTO;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DateUtil;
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

@EFragment(R.layout.fragment_plan_form)
public class PlanFormFragment extends Fragment {
    /**
     * Key for the plan in both the arguments and the saved instance state.
     */
    public final static String ARG_TASK_PLAN = "com.nortetix.oa.fragments.PlanFormFragment.plan";

    public static PlanFormFragment newInstance(TaskPlan taskPlan) {
        PlanFormFragment fragment = new PlanFormFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TASK_PLAN, taskPlan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the plan from the arguments; after a recreation, onViewStateRestored replaces it
        // with the saved copy.
        plan = getArguments().getParcelable(ARG_TASK_PLAN);
        updateUI();
    }

    private void updateUI() {
        Date deadlineDate = new Date();
        // If the deadline does not parse, the weeks are built around the current date instead.
        try {
            deadlineDate = dateFormat.parse(plan.getDeadline());
        } catch (ParseException e) {
        }

        // the week before the deadline, the deadline's week and the two weeks after it
        ArrayList<WeekDTO> weekTitles = new ArrayList<WeekDTO>();
        Calendar calendar = Calendar.getInstance();
        // Each pass resets the calendar to the deadline before adding, so the offsets do not add
        // up. i takes the values -7, 0, 7 and 14, which gives four entries.
        for (int i = -7; i < 21; i += 7) {
            calendar.setTime(deadlineDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date d = calendar.getTime();
            weekTitles.add(new WeekDTO(DateUtil.weekNumber(d), DateUtil.firstDayOfWeek(d), DateUtil.lastDayOfWeek(d)));
        }
        weekSpinner.setAdapter(new ArrayAdapter<WeekDTO>(getActivity(), android.R.layout.simple_list_item_1, weekTitles));
        // A week index of 0 or less selects nothing and leaves the spinner on its first entry, the
        // week before the deadline. An index that matches none of the four entries does the same.
        if (plan.getWeekIndex() > 0) {
            for (int i = 0; i < weekTitles.size(); i++) {
                if (weekTitles.get(i).weekNumber == plan.getWeekIndex()) {
                    weekSpinner.setSelection(i, true);
                    break;
                }
            }
        }
        deadlineButton.setText(plan.getDeadline());
        contentET.setText(plan.getContent());
        deleteButton.setVisibility(View.GONE);
        // Delete shows only for a plan that already has an ID and whose check status is not 1;
        // savePlan refuses to save a plan with status 1.
        if (plan.getTaskPlanID() > 0 && plan.getCheckStatus() != 1) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.fragment_plan_form_deadline_button)
    void chooseDeadline() {
        // Copies the form into plan first, because the chosen date triggers updateUI, which
        // rewrites the whole form from plan.
        saveFormToEntity();
        // If the current deadline does not parse, no date dialog is shown.
        try {
            // This local format shadows the field of the same pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(dateFormat.parse(plan.getDeadline()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    plan.setDeadline(dateFormat.format(date));
                    updateUI();
                }
            });
            dialogFragment.show(getFragmentManager(), "choose-plan-deadline");
        } catch (ParseException e) {
        }
    }

    @Click(R.id.btn_fragment_plan_form_delete)
    void deletePlan() {
        final OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_plan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the plan ID is sent, and the result comes back as a DeletePlanEvent.
                getActivity().startService(TaskService.intentForDeletePlan(getActivity(), plan.getTaskPlanID()));
                activity.showProgressDialog();
            }
        });
    }

    /**
     * Dismisses the progress dialog shown after confirmation and shows the server's message.
     */
    public void onEvent(DeletePlanEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.result.getMsg());
    }

    public static class DeletePlanEvent {
        OpResult result;

        public DeletePlanEvent(OpResult result) {
            this.result = result;
        }
    }

    @Click(R.id.fragment_plan_form_ok_button)
    void save() {
        final OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_save_plan), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The plan is checked after confirmation, inside savePlan.
                savePlan();
            }
        });
    }

    private void saveFormToEntity() {
        plan.setContent(contentET.getText().toString());
        // Stores the week number of the selected entry, not its position in the spinner.
        plan.setWeekIndex(((WeekDTO)weekSpinner.getSelectedItem()).weekNumber);
    }

    private void savePlan() {
        saveFormToEntity();

        OABaseActivity activity = (OABaseActivity) getActivity();
        // A checked plan with status 1 and an empty content are each refused with a message, and
        // no request is sent; only otherwise does TaskService get the plan.
        if (plan.getCheckStatus() == 1) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.checked_plan_cannot_save));
        } else if (TextUtils.isEmpty(plan.getContent())) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.plan_content_empty));
        } else {
            getActivity().startService(TaskService.intentForAddPlan(getActivity(), plan));
            ((OABaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void onEvent(AddPlanEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.result.getMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so results posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form is copied into plan first, so the saved copy holds what the user typed.
        saveFormToEntity();
        outState.putParcelable(ARG_TASK_PLAN, plan);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs only on recreation. On first creation the bundle is null and the plan from the
        // arguments stays.
        if (savedInstanceState != null) {
            plan = savedInstanceState.getParcelable(ARG_TASK_PLAN);
            updateUI();
        }
    }

    /**
     * Used by updateUI to parse the plan's deadline.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    TaskPlan plan = null;

    @ViewById(R.id.fragment_plan_form_week_spinner)
    Spinner weekSpinner;

    @ViewById(R.id.fragment_plan_form_deadline_button)
    Button deadlineButton;

    @ViewById(R.id.et_fragment_plan_form_content)
    EditText contentET;

    @ViewById(R.id.btn_fragment_plan_form_delete)
    Button deleteButton;

    /**
     * Carries the result of adding a plan to onEvent(AddPlanEvent).
     */
    public static class AddPlanEvent {
        OpResult result;

        public AddPlanEvent(OpResult result) {
            this.result = result;
        }
    }
}
