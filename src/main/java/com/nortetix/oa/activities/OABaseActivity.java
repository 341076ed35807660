package com.nortetix.oa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;

/**
 * Base of every screen: the toolbar as action bar, one shared progress dialog, notice and confirm
 * dialogs, and the logged-in user's id.
 */
public abstract class OABaseActivity extends Activity {

    ProgressDialog progressDialog;

    /**
     * Makes the toolbar the action bar, titled with the activity label, with the Up arrow.
     */
    public void setupToolbar(Activity activity, Toolbar toolbar) {
        activity.setActionBar(toolbar);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the progress dialog; calls while it is already showing keep the same dialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.loading_title));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog; does nothing when it is not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A notice with an OK button.
     */
    public void showDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A confirm dialog: OK runs listener, Cancel only closes it.
     */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public int getUserId() {
        return NorteTixApplication.getInstance().getUserId();
    }
}
