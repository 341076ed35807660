/*
 * Shows one weekly plan to a reviewer, who can move its deadline, enter a remark and pass it or
 * send it back. Both buttons open a confirmation dialog; confirming starts TaskService with the
 * plan, a result code and the remark, and shows the progress dialog. The outcome arrives as this
 * class's CheckPlanEvent over EventBus while the fragment is started, which closes the dialog and
 * hands the message to LogUtil. Deadline edits only change the in-memory plan, which then travels
 * with the next check request.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.DateUtil;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_check_plan_detail)
public class CheckPlanDetailFragment extends Fragment {

    public static final String ARG_TASK_PLAN = "com.nortetix.oa.fragments.CheckPlanDetailFragment.plan";

    @ViewById(R.id.fragment_plan_form_week)
    TextView weekTV;
    @ViewById(R.id.et_fragment_plan_form_content)
    EditText contentET;
    @ViewById(R.id.fragment_plan_form_deadline_button)
    Button   deadlineButton;
    @ViewById(R.id.fragment_plan_form_status_tv)
    TextView statusTV;
    @ViewById(R.id.et_fragment_plan_form_remark)
    EditText remarkET;

    TaskPlan plan;

    /**
     * The plan goes into the arguments bundle so it is kept when the fragment is recreated;
     * onActivityCreated reads it back.
     */
    public static CheckPlanDetailFragment newInstance(TaskPlan plan) {
        CheckPlanDetailFragment fragment = new CheckPlanDetailFragment_();

        Bundle args = new Bundle();
        args.putParcelable(ARG_TASK_PLAN, plan);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        plan = getArguments().getParcelable(ARG_TASK_PLAN);
        updateUI();
    }

    /**
     * Rebuilds every field from plan, which is why it is called again after the deadline changes.
     */
    private void updateUI() {
        try {
            // The deadline must be yyyy-MM-dd; the label is the week number followed by that
            // week's first and last days as MM-dd in parentheses, such as 12 then the two
            // month-day dates. If parsing fails the week label keeps its old text while the other
            // fields are still filled.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(plan.getDeadline());
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
            weekTV.setText(String.format("%d(%s~%s)",
                                         DateUtil.weekNumber(date),
                                         dateFormat.format(DateUtil.firstDayOfWeek(date)),
                                         dateFormat.format(DateUtil.lastDayOfWeek(date))));
        } catch (ParseException e) { }

        contentET.setText(plan.getContent());
        deadlineButton.setText(plan.getDeadline());
        // Codes 0, 1 and 2 pick the not-checked, checked and refining strings; any other value
        // leaves the status text unchanged.
        switch (plan.getCheckStatus()){
            case 0:
                statusTV.setText(getString(R.string.plan_status_not_checked));
                break;
            case 1:
                statusTV.setText(getString(R.string.plan_status_checked));
                break;
            case 2:
                statusTV.setText(getString(R.string.plan_status_refining));
                break;
            default:
                break;
        }
    }

    @Click(R.id.fragment_plan_form_deadline_button)
    void chooseDeadline() {
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(dateFormat.parse(plan.getDeadline()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    plan.setDeadline(dateFormat.format(date));
                    updateUI();
                }
            });

            dialogFragment.show(getFragmentManager(), "choose-plan-deadline");
        } catch (ParseException e) { }
    }

    @Click(R.id.fragment_plan_form_reject_btn)
    void reject() {
        OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title),
                            getString(R.string.confirm_reject_plan),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 2: send back for refining
                                    checkPlan(2);
                                }
                            });

    }

    /**
     * The remark is read at confirmation time, and the plan object carries any deadline picked
     * earlier.
     */
    private void checkPlan(int result) {
        ((OABaseActivity)getActivity()).showProgressDialog();
        getActivity().startService(TaskService.intentForCheckSinglePlan(getActivity(), plan, result, remarkET.getText().toString()));
    }

    @Click(R.id.fragment_plan_form_pass_btn)
    void pass() {
        OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title),
                            getString(R.string.confirm_pass_plan),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 1: passed
                                    checkPlan(1);
                                }
                            });
    }

    /**
     * event.result is read directly, so the event must carry a result.
     */
    public void onEvent(CheckPlanEvent event) {
        ((OABaseActivity)getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.result.getMsg());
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

    /**
     * CheckPlanListFragment nests a class with the same simple name, but they are distinct types,
     * so each event reaches only the fragment that declares it.
     */
    public static class CheckPlanEvent {
        OpResult result;

        public CheckPlanEvent(OpResult result) {
            this.result = result;
        }
    }
}
