/*
 * Performs patrol requests in the background for the screens that add and list patrols.
 * onStartCommand switches on the Intent action, unpacks its extras and calls one method. Each
 * method starts an asynchronous Retrofit call through the PatrolAPI proxy built in onCreate.
 * Callbacks post events on the default EventBus: adds report an OpResult, and a failure is turned
 * into an OpResult marked false. List queries report the list of patrols, and both list queries
 * post the same PatrolListFragment event type.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.fragments.PatrolAddFragment;
import com.nortetix.oa.fragments.PatrolListFragment;
import com.nortetix.oa.model.Patrol;
import com.nortetix.oa.rest.PatrolAPI;
import com.nortetix.oa.utils.Constant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PatrolService extends Service {

    public static final String ACTION_ADD_PATROL = "com.nortetix.oa.services.PatrolService.add.patrol";
    public static final String QUERY_PATROL_LIST_FIELD = "com.nortetix.oa.services.PatrolService.query.patrol.list.field";
    public static final String QUERY_PATROL_LIST_DATE = "com.nortetix.oa.services.PatrolService.query.patrol.list.date";
    public static final String QUERY_PATROL_LIST_TYPE = "com.nortetix.oa.services.PatrolService.query.patrol.list.type";
    public static final String KEY_PATROL = "com.nortetix.oa.services.PatrolService.patrol";
    public static final String ACTION_QUERY_PATROL_LIST = "com.nortetix.oa.services.PatrolService.query.patrol.list";
    public static final String ACTION_QUERY_USER_PATROL_LIST = "com.nortetix.oa.services.PatrolService.query.user.patrol.list";
    public static final String ACTION_ADD_PATROL_ROUND = "com.nortetix.oa.services.PatrolService.add.patrol.round";

    PatrolAPI api;

    public PatrolService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        // onCreate runs before the first onStartCommand, so api is set before any request method
        // uses it.
        this.api = adapter.create(PatrolAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_ADD_PATROL:
                // The Patrol arrives as a Parcelable extra under KEY_PATROL and carries every
                // value sent to the server, including the user id.
                Patrol patrol = intent.getParcelableExtra(KEY_PATROL);
                addPatrol(patrol);
                break;
            case ACTION_QUERY_PATROL_LIST:
                String date = intent.getStringExtra(QUERY_PATROL_LIST_DATE);
                // A missing field extra becomes 0 and is sent as is.
                int field = intent.getIntExtra(QUERY_PATROL_LIST_FIELD, 0);
                queryList(date, field);
                break;
            // The braces keep type local to this case; without them it would share one scope with
            // the locals declared in the other cases.
            case ACTION_QUERY_USER_PATROL_LIST: {
                int type = intent.getIntExtra(QUERY_PATROL_LIST_TYPE, 0);
                queryUserList(type);
                break;
            }
            case ACTION_ADD_PATROL_ROUND:
                addPatrolRound();
                break;
        }
        return START_NOT_STICKY;
    }

    private void addPatrolRound() {
        // Sends only the signed-in user's id, and the server's reply is forwarded unchanged to
        // PatrolAddFragment.
        this.api.addPatrolRound(NorteTixApplication.getInstance().getUserId(), new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PatrolAddFragment.AddRoundEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new PatrolAddFragment.AddRoundEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    void addPatrol(Patrol patrol) {
        // TextUtils.isEmpty covers both null and empty paths. In either case f and photo stay
        // null, and photo is passed to the API as null.
        File f = TextUtils.isEmpty(patrol.getImageUrl()) ? null : new File(patrol.getImageUrl());
        TypedFile photo = f == null ? null : new TypedFile("multipart/form-data", f);
        this.api.addPatrol(patrol.getLat(), patrol.getLng(), patrol.getTag(), patrol.getAddr(),
                patrol.getUserID(), patrol.getFieldID(), photo, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PatrolAddFragment.PatrolAddedEvent(opResult));
                if(f != null) {
                    // The local image is deleted only after a successful HTTP response; on failure
                    // the file stays on disk.
                    f.delete();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new PatrolAddFragment.PatrolAddedEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    void queryList(String date, int field) {
        // The argument order differs from this method's: field comes first, then date.
        this.api.listByDate(field, date, new Callback<ArrayList<Patrol>>() {
            @Override
            public void success(ArrayList<Patrol> patrols, Response response) {
                EventBus.getDefault().post(new PatrolListFragment.QueryPatrolListEvent(patrols));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new PatrolListFragment.QueryPatrolListEvent(null));
            }
        });
    }

    void queryUserList(int type) {
        this.api.userList(NorteTixApplication.getInstance().getUserId(), type, new Callback<ArrayList<Patrol>>() {
            @Override
            public void success(ArrayList<Patrol> patrols, Response response) {
                // Posts the same event as queryList, so PatrolListFragment receives user-filtered
                // and date-filtered results through one handler.
                EventBus.getDefault().post(new PatrolListFragment.QueryPatrolListEvent(patrols));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
