/*
 * Signs the user in against the REST API and opens the main screen on success. It can also
 * remember the entered name and password in preferences and refill them on each resume. A
 * successful login stores the user's id and User object in the application singleton before the
 * main screen starts. A failed request is retried a limited number of times before a toast is
 * shown.
 */
package com.nortetix.oa.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.dto.LoginDTO;
import com.nortetix.oa.model.User;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.services.PatrolAlarmService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_login)
public class LoginActivity extends OABaseActivity {

    @ViewById(R.id.login_username)
    EditText username;

    @ViewById(R.id.login_password)
    EditText password;

    @ViewById(R.id.login_rememberme)
    CheckBox cbRemember;

    @ViewById(R.id.version_number)
    TextView versionTV;

    /**
     * Counts failed login requests across calls of login(), so the retry limit applies to the
     * whole sequence of attempts.
     */
    int retries = 0;

    /**
     * A single adapter built once per activity instance; each login() call builds a fresh UserAPI
     * proxy from it.
     */
    RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();

    @Click(R.id.login_btn)
    public void login() {
        this.showProgressDialog();
        // The fields are read again on every call, so a retry sends whatever the user has typed by
        // then.
        final String name = username.getText().toString();
        final String pwd = password.getText().toString();
        adapter.create(UserAPI.class).login(name, pwd, new Callback<LoginDTO>() {
            @Override
            public void success(LoginDTO user, Response response) {
                dismissProgressDialog();
                // A userId of -1 is treated as rejected credentials: the user is told the login
                // info is wrong, and nothing is stored or started.
                if (user.getUserId() != -1) {
                    NorteTixApplication.getInstance().setUserId(user.getUserId());
                    NorteTixApplication.getInstance().setUser(new User(user.getUserId(), user.getName(), user.getName()));
                    startActivity(new Intent(getBaseContext(), MainActivity_.class));
                    // Credentials are saved or cleared only after an accepted login, so rejected
                    // attempts never change the remembered values.
                    saveLoginInfo(name, pwd);
                } else {
                    showDialog(getString(R.string.loading_title), getString(R.string.incorrect_login_info));
                }
                // This runs on every successful response, whether the credentials were accepted or
                // not.
                startPatrolAlarmService();
            }

            @Override
            public void failure(RetrofitError error) {
                // The post-increment compares the old count. Failures with retries at 0, 1 and 2
                // send a new request, so there are up to four requests in all. The fourth failure
                // sees 3 < 3 as false and shows the server-error toast.
                if (retries++ < 3) login();
                else LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
                dismissProgressDialog();
            }
        });
    }

    private void saveLoginInfo(String name, String pwd) {
        // An unchecked box overwrites the stored name and password with empty strings and clears
        // the remember flag, so earlier saved values are dropped.
        if (cbRemember.isChecked()) {
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-user-name", name);
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-user-password", pwd);
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-remember", true);
        } else {
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-user-name", "");
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-user-password", "");
            NorteTixApplication.saveToPreferences(getBaseContext(), "login-remember", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen refills the saved credentials
        // and refreshes the version label.
        retrieveLoginInfo();
        setVersion();
    }

    private void retrieveLoginInfo() {
        String u = NorteTixApplication.readFromPreferences(this, "login-user-name", "");
        String p = NorteTixApplication.readFromPreferences(this, "login-user-password", "");
        boolean remember = NorteTixApplication.readFromPreferences(this, "login-remember", false);
        // The fields and checkbox are filled only when the remember flag is set; otherwise
        // whatever the layout or user left in them stays.
        if (remember) {
            cbRemember.setChecked(true);
            username.setText(u);
            password.setText(p);
        }
    }

    private void startPatrolAlarmService() {
        Intent intent = new Intent(this, PatrolAlarmService.class);
        intent.setAction("com.nortetix.oa.services.PatrolAlarmService.set.alarm");
        startService(intent);
    }

    /**
     * Shows the app's versionName prefixed with "V", for example "V1.2". If the package lookup
     * throws, the label keeps its previous text.
     */
    private void setVersion(){
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            versionTV.setText("V"+version);

        } catch (Exception e) {

        }
    }
}
