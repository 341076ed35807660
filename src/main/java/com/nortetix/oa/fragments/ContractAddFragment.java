/*
 * Lets the user fill in or edit a contract and submit it to ContractService to be added. The
 * Contract passed to newInstance is read in onActivityCreated and shown by updateUI. bindContract
 * copies the text fields back into it, while the sign and expiry dates change only through the
 * date picker dialogs. Submitting checks the name and dates, starts the service with the contract
 * and shows a progress dialog. onEvent closes that dialog when an AddContractEvent arrives, which
 * happens only between onStart and onStop, while the fragment is registered with the default
 * EventBus.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.ContractFollowupListActivity_;
import com.nortetix.oa.activities.ContractPhotoListActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.services.ContractService;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contract_add)
public class ContractAddFragment extends Fragment {

    /**
     * Bundle key for the Contract in the fragment arguments. KEY_CONTRACT has the same text but is
     * used only in the saved-state bundle, so the two never clash.
     */
    public static final String ARG_CONTRACT = "com.nortetix.oa.fragments.ContractAddFragment.contract";

    @ViewById(R.id.et_fragment_name)
    EditText nameTV;

    @ViewById(R.id.et_fragment_amount)
    EditText amountTV;

    @ViewById(R.id.et_fragment_contact)
    EditText contactTV;

    @ViewById(R.id.et_fragment_phone)
    EditText phoneTV;

    @ViewById(R.id.et_fragment_finance_contact)
    EditText financeContactET;

    @ViewById(R.id.et_fragment_finance_phone)
    EditText financePhoneET;

    @ViewById(R.id.et_fragment_remark)
    EditText remarkTV;

    @ViewById(R.id.choose_sign_date)
    Button chooseSignDateBTN;

    @ViewById(R.id.choose_expired_date)
    Button chooseExpiredDateBTN;

    /**
     * Working copy that the pickers and bindContract edit. It is null until onActivityCreated
     * reads it from the arguments, and onViewStateRestored replaces it with the saved copy.
     */
    Contract contract;


    public static ContractAddFragment newInstance(Contract contract) {
        ContractAddFragment contractAddFragment = new ContractAddFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CONTRACT, contract);
        contractAddFragment.setArguments(bundle);
        return contractAddFragment;
    }

    @Click(R.id.choose_sign_date)
    void chooseSignDate() {
        // Typed text is saved into the contract first. The picker callback calls updateUI, which
        // rewrites every field from the contract, so unsaved edits would otherwise be lost.
        bindContract();
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // An empty sign date opens the picker at today. Otherwise it must be a "yyyy-MM-dd"
            // string; if it does not parse, the ParseException is caught below and no picker is
            // shown.
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(TextUtils.isEmpty(contract.getSignDate()) ? new Date() : dateFormat.parse(contract.getSignDate()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    contract.setSignDate(dateFormat.format(date));
                    updateUI();
                }
            });
            dialogFragment.show(getFragmentManager(), "choose-contract-sign-date");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Click(R.id.choose_expired_date)
    void chooseExpiredDate() {
        // Binds first for the same reason as chooseSignDate: without it, the updateUI in the
        // callback would overwrite typed text.
        bindContract();
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // An empty expiry date opens the picker at today; one that does not parse as
            // "yyyy-MM-dd" means the picker never opens.
            DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(TextUtils.isEmpty(contract.getExpiredDate()) ? new Date() : dateFormat.parse(contract.getExpiredDate()));
            dialogFragment.setListener(new DatePickerDialogFragment.OnFragmentListener() {
                @Override
                public void ChooseDate(Date date) {
                    contract.setExpiredDate(dateFormat.format(date));
                    updateUI();
                }
            });
            dialogFragment.show(getFragmentManager(), "choose-contract-expired-date");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contract_add, menu);

        // A contract with ID 0 has not been saved yet, so its follow-up and photo actions are
        // hidden. This can run before onActivityCreated sets contract. While contract is still
        // null both items stay visible, until invalidateOptionsMenu in updateUI rebuilds the menu.
        if(contract!=null && contract.getID()==0){
            MenuItem menuItem_ViewFollowup = menu.findItem(R.id.action_view_followup);
            if(menuItem_ViewFollowup!=null)
                menuItem_ViewFollowup.setVisible(false);

            MenuItem menuItem_viewPhoto =  menu.findItem(R.id.action_view_photo);
            if(menuItem_viewPhoto!=null)
                menuItem_viewPhoto.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens the follow-up list for this contract, passing its ID under the argument key
            // that ContractFollowupListFragment reads.
            case R.id.action_view_followup:
                Intent contractFollowupIntent = new Intent(getActivity(), ContractFollowupListActivity_.class);
                contractFollowupIntent.putExtra(ContractFollowupListFragment.ARG_CONTRACT_ID, contract.getID());
                startActivity(contractFollowupIntent);
                handled = true;
                break;
            // Opens the photo list, passing the contract ID as an Intent extra.
            case R.id.action_view_photo:
                Intent intent = new Intent(getActivity(), ContractPhotoListActivity_.class);
                intent.putExtra("com.nortetix.oa.fragments.ContractPhotoListFragment.contract.id", contract.getID());
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments hold the contract set in newInstance, and updateUI then fills the views
        // from it.
        contract = getArguments().getParcelable(ARG_CONTRACT);
        updateUI();
    }


    /**
     * Copies the text fields into contract; the dates are left alone because only the pickers set
     * them. An amount that is empty or not a number, such as "abc", is stored as 0, while "12.5"
     * is stored as 12.5.
     */
    private void bindContract() {
        contract.setName(nameTV.getText().toString());
        try {
            float amount = Float.parseFloat(amountTV.getText().toString());
            contract.setAmount(amount);
        }catch (NumberFormatException ignored) {
            contract.setAmount(0);
        }
        contract.setContact(contactTV.getText().toString());
        contract.setPhone(phoneTV.getText().toString());
        contract.setFinanceContact(financeContactET.getText().toString());
        contract.setFinancePhone(financePhoneET.getText().toString());
        contract.setRemark(remarkTV.getText().toString());
    }

    private void updateUI() {
        if(contract!=null) {
            nameTV.setText(contract.getName());
            // Always shown with two decimals and a decimal point, whatever the locale, so that
            // bindContract() parses it back, e.g. 1234.5 is displayed as "1234.50".
            amountTV.setText(String.format(Locale.US, "%.2f", contract.getAmount()));
            contactTV.setText(contract.getContact());
            phoneTV.setText(contract.getPhone());
            financeContactET.setText(contract.getFinanceContact());
            financePhoneET .setText(contract.getFinancePhone());
            remarkTV.setText(contract.getRemark());
            chooseSignDateBTN.setText(contract.getSignDate());
            chooseExpiredDateBTN.setText(contract.getExpiredDate());
            // Rebuilds the options menu so that onCreateOptionsMenu sees the current contract ID.
            getActivity().invalidateOptionsMenu();
        }
    }


    @Click(R.id.committed)
    void commitContract() {
        final Context context = getActivity();

        // The name is read from the EditText rather than from the contract, because bindContract
        // has not run yet at this point.
        if(TextUtils.isEmpty(nameTV.getText().toString())) {
            Toast.makeText(context, context.getString(R.string.input_contract_name), Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign date exists only in contract, where the picker puts it, so it is checked there.
        // No such required check is made for the expiry date.
        if (TextUtils.isEmpty(contract.getSignDate())) {
            Toast.makeText(context, context.getString(R.string.input_contract_sign_date), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects a sign date later than the expiry date; equal dates pass because compareTo then
        // returns 0. If either date fails to parse, for example an empty expiry date, the
        // ParseException is caught and submission goes on without this check.
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Calendar signDateCalendar = Calendar.getInstance();
            Calendar expiredDateCalendar = Calendar.getInstance();
            signDateCalendar.setTime(df.parse(contract.getSignDate()));
            expiredDateCalendar.setTime(df.parse(contract.getExpiredDate()));
            int result = signDateCalendar.compareTo(expiredDateCalendar);
            if(result>0) {
                Toast.makeText(context, context.getString(R.string.sign_latter), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text fields are copied only now, after validation, so the contract sent to the service
        // carries the latest input.
        bindContract();
        Intent intent = new Intent(getActivity(), ContractService.class);
        intent.setAction("com.nortetix.oa.services.ContractService.add.contract");
        intent.putExtra("com.nortetix.oa.services.ContractService.arg.contract", contract);
        // The service gets an action and the contract as an extra. The progress dialog shown next
        // stays up until onEvent receives the AddContractEvent.
        getActivity().startService(intent);
        ((OABaseActivity)getActivity()).showProgressDialog();
    }



    /**
     * EventBus calls this for an AddContractEvent while the fragment is registered. It closes the
     * progress dialog and shows either the success text or the message from the OpResult.
     */
    public void onEvent(AddContractEvent addContractEvent) {
        OABaseActivity activity = ((OABaseActivity)getActivity());
        activity.dismissProgressDialog();
        if(addContractEvent.opResult.success) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.commit_success) );
        }else {
            activity.showDialog(getString(R.string.loading_title), addContractEvent.opResult.getMsg());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to that span. An
        // AddContractEvent posted while the fragment is stopped does not reach it.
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
        // Saves the working contract, including the picker dates, so a recreated fragment can
        // restore it.
        outState.putParcelable(KEY_CONTRACT, contract);
    }

    public static final String KEY_CONTRACT = "com.nortetix.oa.fragments.ContractAddFragment.contract";
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onActivityCreated, so a saved contract replaces the copy from the arguments
        // and the views are refilled from it.
        if(savedInstanceState!=null) {
            contract = savedInstanceState.getParcelable(KEY_CONTRACT);
            updateUI();
        }
    }


    /**
     * Result of an add request, carried over EventBus. onEvent reads the private opResult
     * directly, which Java allows from the enclosing class.
     */
    public static class AddContractEvent {
        private OpResult opResult;
        public AddContractEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
