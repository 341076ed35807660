/*
 * Runs user account requests in the background: the staff list for the signed-in user's site, a
 * password change, and the user list for a given field. onStartCommand chooses the request by
 * Intent action. The call runs asynchronously through the UserAPI proxy made in onCreate, and each
 * callback posts an event nested in the activity or fragment that asked for it. On failure the
 * list queries post null, and the password change posts an OpResult marked false.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.AttendanceActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.UserDTO;
import com.nortetix.oa.fragments.ChangePasswordFragment;
import com.nortetix.oa.fragments.ChooseUserDialogFragment;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserService extends Service {

    public static final String ACTION_QUERY_USERS_BY_FIELD = "com.nortetix.oa.services.UserService.query.users";
    public static final String ARG_QUERY_USERS_BY_FIELD = "com.nortetix.oa.services.UserService.query.users.field";

    public static final String ACTION_CHANGE_PASSWORD = "com.nortetix.oa.services.UserService.change.password";
    public static final String ACTION_KEY_CHANGE_PASSWORD = "com.nortetix.oa.services.UserService.password";
    public static final String ACTION_QUERY_STAFF_BY_FIELD = "com.nortetix.oa.services.UserService.query.staff";

    UserAPI api;
    public UserService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        // Log level NONE keeps Retrofit from writing requests to the log, including the new
        // password sent by changePassword.
        adapter.setLogLevel(RestAdapter.LogLevel.NONE);
        this.api = adapter.create(UserAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case ACTION_QUERY_STAFF_BY_FIELD:
                queryStaff();
                break;

            case ACTION_CHANGE_PASSWORD:
                changePassword(intent);
                break;

            case ACTION_QUERY_USERS_BY_FIELD:
                usersByField(intent);
                break;
        }
        return START_NOT_STICKY;
    }

    void queryStaff() {
        // The server resolves the site from the signed-in user's id alone.
        this.api.usersBySite(NorteTixApplication.getInstance().getUserId(), new Callback<UserDTO>() {
            @Override
            public void success(UserDTO userDTO, Response response) {
            EventBus.getDefault().post(new AttendanceActivity.QueryStaffEvent(userDTO.getUsers()));
            }

            @Override
            public void failure(RetrofitError error) {
                // After that call the event is still posted with null, so AttendanceActivity
                // learns of the failure as well.
                LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
                EventBus.getDefault().post(new AttendanceActivity.QueryStaffEvent(null));
            }
        });
    }

    private void changePassword(Intent intent) {
        // The new password travels as a plain String extra and is sent as is; a missing extra
        // gives null.
        String password = intent.getStringExtra(ACTION_KEY_CHANGE_PASSWORD);
        this.api.changePassword(NorteTixApplication.getInstance().getUserId(), password, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new ChangePasswordFragment.ChangePasswordEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses error.toString(), which in Java puts the exception class name before the
                // message, unlike the getMessage() used by the other services.
                EventBus.getDefault().post(new ChangePasswordFragment.ChangePasswordEvent(
                        new OpResult(false, error.toString())
                ));
            }
        });
    }

    private void usersByField(Intent intent) {
        // A missing field extra becomes 0 and is still sent to the server.
        this.api.usersByField(intent.getIntExtra(ARG_QUERY_USERS_BY_FIELD, 0), new Callback<UserDTO>() {
            @Override
            public void success(UserDTO userDTO, Response response) {
                // Posts the whole UserDTO, not just its user list as queryStaff does.
                EventBus.getDefault().post(new ChooseUserDialogFragment.QueryUserEvent(userDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ChooseUserDialogFragment.QueryUserEvent(null));
            }
        });
    }
}
