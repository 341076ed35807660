/*
 * Submitting reads the new password, shows the host activity's progress dialog and starts
 * UserService with the change-password action and the password as an extra. The reply comes back
 * as a ChangePasswordEvent on the default EventBus, and onEvent closes the progress dialog and
 * shows the operation's message. The fragment is registered only between onStart and onStop, so an
 * event posted while it is stopped is not handled here.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.services.UserService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Takes the new password and sends it to UserService; the result arrives as a
 * ChangePasswordEvent.
 */
@EFragment(R.layout.fragment_change_password)
public class ChangePasswordFragment extends Fragment {

    @ViewById(R.id.fragment_change_password_new)
    EditText newET;

    public static ChangePasswordFragment newInstance() {
        // Returns the ChangePasswordFragment_ subclass that AndroidAnnotations generates; that
        // subclass inflates the layout, binds newET and wires submit, so a plain
        // ChangePasswordFragment would leave newET null.
        return new ChangePasswordFragment_();
    }

    @Click(R.id.fragment_change_password_submit)
    void submit() {
        // The host must be an OABaseActivity, or this cast throws ClassCastException.
        OABaseActivity activity = (OABaseActivity) getActivity();
        // The password is sent exactly as typed; nothing here rejects an empty value.
        String password = newET.getText().toString();
        activity.showProgressDialog();
        Intent intent = new Intent(getActivity(), UserService.class);
        intent.setAction(UserService.ACTION_CHANGE_PASSWORD);
        intent.putExtra(UserService.ACTION_KEY_CHANGE_PASSWORD, password);
        getActivity().startService(intent);
    }

    public void onEvent(ChangePasswordEvent event) {
        OABaseActivity activity = (OABaseActivity) getActivity();
        activity.dismissProgressDialog();
        activity.showDialog(getString(R.string.loading_title), event.opResult.getMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus finds onEvent by its name and parameter type, so renaming it or changing the
        // parameter stops delivery.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class ChangePasswordEvent {
        /**
         * Package-private so onEvent can read it directly.
         */
        OpResult opResult;

        public ChangePasswordEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
