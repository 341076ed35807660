/*
 * Edits one contract follow-up: its start and end dates, chosen with date pickers, plus its
 * followers and remark text. The ContractFollowup passed to newInstance is read in
 * onActivityCreated and shown by updateUI. bindFollowup copies the two text fields back before a
 * picker opens or the follow-up is submitted. Saving and deleting both go through ContractService
 * Intents and a progress dialog. The matching onEvent overload closes that dialog when its result
 * event arrives over EventBus, which happens only between onStart and onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.services.ContractService;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contract_followup_add)
public class ContractFollowupAddFragment extends Fragment {
    /**
     * Bundle key for the follow-up in the arguments. ContractFollowupListFragment uses the same
     * text as the Intent extra key when it opens this screen.
     */
    public static final String ARG_CONTRACT_FOLLOWUP = "com.nortetix.oa.fragments.ContractFollowupAddFragment.contract.followup";

    @ViewById(R.id.choose_start_date)
    Button chooseStartDateBTN;

    @ViewById(R.id.choose_expired_date)
    Button chooseExpiredDateBTN;

    @ViewById(R.id.et_fragment_followers)
    EditText followersET;

    @ViewById(R.id.et_fragment_remark)
    EditText remarkET;

    @ViewById(R.id.delete_followup)
    Button deleteBTN;

    /**
     * Working copy, null until onActivityCreated sets it. The dates in it change only through the
     * pickers.
     */
    ContractFollowup contractFollowup;

    public static ContractFollowupAddFragment newInstance(ContractFollowup contractFollowup) {
        ContractFollowupAddFragment contractFollowupAddFragment = new ContractFollowupAddFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CONTRACT_FOLLOWUP, contractFollowup);
        contractFollowupAddFragment.setArguments(bundle);
        return contractFollowupAddFragment;
    }

    @Click(R.id.choose_start_date)
    void chooseStartDate() {
        // Binding first keeps typed followers and remark from being overwritten by the updateUI in
        // the picker callback.
        bindFollowup();
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The start date must already parse as "yyyy-MM-dd". An empty or malformed value
            // throws a ParseException, which is caught below, so the picker does not open.
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(dateFormat.parse(contractFollowup.getStartDate()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    contractFollowup.setStartDate(dateFormat.format(date));
                    updateUI();
                }
            });
            dialogFragment.show(getFragmentManager(), "choose-contractFollowup-start-date");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Click(R.id.choose_expired_date)
    void chooseExpiredDate() {
        bindFollowup();
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The same parsing rule applies to the end date: an empty or malformed value means no
            // picker is shown.
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(dateFormat.parse(contractFollowup.getEndDate()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    contractFollowup.setEndDate(dateFormat.format(date));
                    updateUI();
                }
            });
            dialogFragment.show(getFragmentManager(), "choose-contractFollowup-end-date");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.delete_followup)
    void deleteFollowup() {
        // The activity is captured before the dialog so the confirm callback can start the service
        // and show progress through it. The result comes back as a DeleteFollowupEvent.
        final OABaseActivity activity = (OABaseActivity)getActivity();
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_followup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), ContractService.class);
                intent.setAction("com.nortetix.oa.services.ContractService.delete.followup");
                // The service is told which follow-up to delete only by its ID.
                intent.putExtra("com.nortetix.oa.services.ContractService.delete.followup.id", contractFollowup.getFollowupID());
                activity.startService(intent);
                activity.showProgressDialog();
            }
        });
    }

    @Click(2131558689)
    void addFollowup(){
        final Context context = getActivity();

        // Both dates are required, and they exist only in contractFollowup, set by the pickers.
        if(TextUtils.isEmpty(contractFollowup.getStartDate())) {
            Toast.makeText(context, context.getString(R.string.input_contract_followup_start_date ), Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(contractFollowup.getEndDate())) {
            Toast.makeText(context, context.getString(R.string.input_contract_followup_end_date), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects a start date after the end date; the same day is allowed. A date that fails to
        // parse throws a ParseException, which skips this check and lets submission continue.
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startDateCalendar = Calendar.getInstance();
            Calendar endDateCalendar = Calendar.getInstance();
            startDateCalendar.setTime(df.parse(contractFollowup.getStartDate()));
            endDateCalendar.setTime(df.parse(contractFollowup.getEndDate()));
            int result = startDateCalendar.compareTo(endDateCalendar);
            if(result>0) {
                Toast.makeText(context, context.getString(R.string.followup_latter), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Followers and remark are copied in only after the checks pass, just before the follow-up
        // is sent to the service.
        bindFollowup();
        Intent intent = new Intent(getActivity(), ContractService.class);
        intent.setAction("com.nortetix.oa.services.ContractService.query.add.followup");
        intent.putExtra("com.nortetix.oa.services.ContractService.arg.followup", contractFollowup);
        getActivity().startService(intent);
        ((OABaseActivity)getActivity()).showProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contractFollowup = getArguments().getParcelable(ARG_CONTRACT_FOLLOWUP);
        updateUI();
    }


    /**
     * Copies only the two text fields, since the dates are already in the object.
     */
    private void bindFollowup() {
        contractFollowup.setFollowers(followersET.getText().toString());
        contractFollowup.setRemark(remarkET.getText().toString());
    }

    private void updateUI() {
        if(contractFollowup!=null) {
            followersET.setText(contractFollowup.getFollowers());
            remarkET.setText(contractFollowup.getRemark());
            chooseStartDateBTN.setText(contractFollowup.getStartDate());
            chooseExpiredDateBTN.setText(contractFollowup.getEndDate());

            // A follow-up with ID 0 is not saved yet and cannot be deleted, so the delete button
            // is hidden. Nothing in this class makes it visible again.
            if(contractFollowup.getFollowupID()==0)
                deleteBTN.setVisibility(View.GONE);
        }
    }


    /**
     * Closes the progress dialog and reports the delete result: the success text, or the OpResult
     * message on failure.
     */
    public void onEvent(DeleteFollowupEvent deleteFollowupEvent) {
        OABaseActivity activity = (OABaseActivity)getActivity();
        activity.dismissProgressDialog();
        if(deleteFollowupEvent.opResult.success) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.commit_success));
        }else {
            activity.showDialog(getString(R.string.loading_title), deleteFollowupEvent.opResult.getMsg());
        }
    }

    /**
     * Handles an add result the same way. EventBus chooses between the onEvent overloads by the
     * event's type.
     */
    public void onEvent(AddFollowupEvent addFollowupEvent) {
        OABaseActivity activity = ((OABaseActivity)getActivity());
        activity.dismissProgressDialog();
        if(addFollowupEvent.opResult.success) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.commit_success) );
        }else {
            activity.showDialog(getString(R.string.loading_title), addFollowupEvent.opResult.getMsg());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only while it is registered, from onStart to onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries the delete result. The onEvent overload above reads its private opResult directly
     * from the enclosing class.
     */
    public static class DeleteFollowupEvent {
        private OpResult opResult;

        public DeleteFollowupEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }


    public static class AddFollowupEvent {
        private OpResult opResult;
        public AddFollowupEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
