/*
 * A started service, not a bound one, that fetches the list of fields from the server and hands it
 * to ChooseFieldDialogFragment through the default EventBus. onCreate builds the Retrofit
 * RestAdapter on Constant.API_URL and the UserAPI proxy once per service instance. Each start with
 * ACTION_QUERY_FIELDS makes an asynchronous fields call, and its callback posts a QueryFieldEvent
 * on both success and failure.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortetix.oa.R;
import com.nortetix.oa.dto.FieldDTO;
import com.nortetix.oa.fragments.ChooseFieldDialogFragment;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FieldService extends Service {

    public static final String ACTION_QUERY_FIELDS = "com.nortetix.oa.services.FieldService.query.fields";

    UserAPI api;

    public FieldService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        this.api = adapter.create(UserAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent, so the
        // intent comes from a startService call; an intent with no action would make this string
        // switch throw NullPointerException.
        switch (intent.getAction()) {
            // Any other action is ignored and the service just returns.
            case ACTION_QUERY_FIELDS:
                queryFields();
                break;
        }
        return START_NOT_STICKY;
    }

    private void queryFields() {
        // With a Callback, Retrofit runs the request off the main thread and calls success or
        // failure on the Android main thread, so the event is posted from there.
        this.api.fields(new Callback<FieldDTO>() {
            @Override
            public void success(FieldDTO fieldDTO, Response response) {
                // The list from the response is passed on as it is.
                EventBus.getDefault().post(new ChooseFieldDialogFragment.QueryFieldEvent(fieldDTO.getFields()));
            }

            @Override
            public void failure(RetrofitError error) {
                // Passes the access-server error text to LogUtil.T before posting.
                LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
                // The dialog lists whatever it gets without a null check, so a failure posts an
                // empty list.
                EventBus.getDefault().post(new ChooseFieldDialogFragment.QueryFieldEvent(new ArrayList<Field>()));
            }
        });
    }
}
