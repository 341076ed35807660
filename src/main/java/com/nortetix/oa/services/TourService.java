/*
 * Sends tour records and tour list queries to the server in the background, selected by the Intent
 * action. onStartCommand dispatches to one private method per action, and each starts an
 * asynchronous Retrofit call on the TourAPI proxy created in onCreate. Results reach fragments as
 * EventBus events. Adding a tour reports an OpResult, with a failure wrapped in one marked false.
 * Both list queries unwrap the tours from a TourDTO before posting.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.TourAddDTO;
import com.nortetix.oa.dto.TourDTO;
import com.nortetix.oa.fragments.TourAddFragment;
import com.nortetix.oa.fragments.TourListFragment;
import com.nortetix.oa.fragments.TourStatFragment;
import com.nortetix.oa.rest.TourAPI;
import com.nortetix.oa.utils.Constant;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class TourService extends Service {

    public static final String ACTION_ADD_TOUR = "com.nortetix.oa.services.TourService.add.tour";
    public static final String QUERY_TOUR_LIST_TYPE = "com.nortetix.oa.services.TourService.query.tour.list.type";

    public static final String ACTION_QUERY_TOUR_LIST = "com.nortetix.oa.services.TourService.query.tour.list";
    public static final String ARG_ACTION_ADD_TOUR = "com.nortetix.oa.services.TourService.add.tour.tour";
    public static final String ACTION_QUERY_BY_DATE = "com.nortetix.oa.services.TourService.query.tour.list.by.date";
    /**
     * Holds the same text as ACTION_QUERY_BY_DATE. Actions and extras are looked up separately, so
     * the two do not clash.
     */
    public static final String KEY_QUERY_BY_DATE = "com.nortetix.oa.services.TourService.query.tour.list.by.date";

    TourAPI api = null;

    public TourService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        this.api = adapter.create(TourAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_ADD_TOUR:
                addTour(intent);
                break;
            case ACTION_QUERY_BY_DATE:
                queryTourListByDate(intent);
                break;
            case ACTION_QUERY_TOUR_LIST:
                // A missing type extra becomes 0 and is sent to the server as is.
                int type = intent.getIntExtra(QUERY_TOUR_LIST_TYPE, 0);
                queryTourList(type);
                break;
        }
        return START_NOT_STICKY;
    }

    private void addTour(Intent intent) {
        // The tour's values come from a Parcelable TourAddDTO, but the user id is taken from the
        // application at send time instead.
        TourAddDTO dto = intent.getParcelableExtra(ARG_ACTION_ADD_TOUR);
        // An empty or null photoPath leaves photo null, so the tour is sent with a null photo.
        // Unlike PatrolService, the file is kept after the upload.
        File file = TextUtils.isEmpty(dto.photoPath) ? null : new File(dto.photoPath);
        TypedFile photo = file == null ? null : new TypedFile("multipart/form-data", file);
        this.api.add(dto.lat, dto.lng, dto.addr, NorteTixApplication.getInstance().getUserId(),
                dto.tag, dto.remark, photo, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new TourAddFragment.TourAddEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new TourAddFragment.TourAddEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    private void queryTourList(int type) {
        this.api.tourList(NorteTixApplication.getInstance().getUserId(), type, new Callback<TourDTO>() {
            @Override
            public void success(TourDTO tourDTO, Response response) {
                // Only the tour list inside the DTO reaches TourListFragment.
                EventBus.getDefault().post(new TourListFragment.QueryTourListEvent(tourDTO.getTours()));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void queryTourListByDate(Intent intent) {
        String date = intent.getStringExtra(KEY_QUERY_BY_DATE);
        // The date string is passed on unparsed, in whatever format the sender put into the extra.
        this.api.tourListByDate(date, new Callback<TourDTO>() {
            @Override
            public void success(TourDTO tourDTO, Response response) {
                EventBus.getDefault().post(new TourStatFragment.QueryTourListByDateEvent(tourDTO.getTours()));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
