/*
 * Runs meeting requests against the REST API in the background, chosen by the Intent action given
 * to startService, and reports each outcome on the default EventBus rather than through binding.
 * onStartCommand reads the action and any extras, then calls one private method that starts an
 * asynchronous Retrofit call. Its callback posts an event class nested in the fragment that shows
 * the data. A failed list query posts an event carrying null, and a failed check posts an OpResult
 * marked false with the error message, so subscribers tell success from failure by the payload.
 */
package com.nortetix.oa.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.fragments.MeetingListFragment;
import com.nortetix.oa.fragments.MyMeetingListFragment;
import com.nortetix.oa.model.Meeting;
import com.nortetix.oa.rest.MeetingAPI;
import com.nortetix.oa.utils.Constant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeetingService extends Service {

    public static final String ACTION_QUERY_MEETING_LIST = "com.nortetix.oa.services.MeetingService.query.meeting.list";
    public static final String ACTION_QUERY_M_MEETING_LIST = "com.nortetix.oa.services.MeetingService.query.my.meeting.list";
    public static final String ACTION_CHECK_MEETING = "com.nortetix.oa.services.MeetingService.check.meeting";
    public static final String ACTION_DOWNLOAD_FILE = "com.nortetix.oa.services.MeetingService.download";
    public static final String ARG_ACTION_CHECK_MEETING = "com.nortetix.oa.services.MeetingService.check.meeting.id";
    public static final String ARG_ACTION_DOWNLOAD_FILE_URL = "com.nortetix.oa.services.MeetingService.download.url";

    /**
     * Retrofit proxy for MeetingAPI, built once per service instance and shared by every request
     * method.
     */
    MeetingAPI api = null;
    public MeetingService() {
        // Built in the constructor rather than onCreate, which works because it needs only the
        // endpoint constant and no Context.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        this.api = adapter.create(MeetingAPI.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action with no matching case falls through the switch, so nothing is requested and
        // the method just returns.
        switch (intent.getAction()) {
            case ACTION_QUERY_MEETING_LIST:
                queryMeetingList();
                break;
            case ACTION_QUERY_M_MEETING_LIST:
                queryMyMeetingList();
                break;
            case ACTION_CHECK_MEETING:
                checkMeeting(intent);
                break;
        }
        // With START_NOT_STICKY, if the process is killed the system does not restart the service
        // to redo an unfinished request.
        return Service.START_NOT_STICKY;
    }

    private void queryMeetingList() {
        this.api.listMeeting(new Callback<ArrayList<Meeting>>() {
            @Override
            public void success(ArrayList<Meeting> meetings, Response response) {
                EventBus.getDefault().post(new MeetingListFragment.QueryMeetingListEvent(meetings));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MeetingListFragment.QueryMeetingListEvent(null));
            }
        });
    }

    private void queryMyMeetingList() {
        // The user id is read from the application singleton when the Intent arrives, so the list
        // follows whoever is signed in at that moment.
        this.api.myMeetings(NorteTixApplication.getInstance().getUserId(), new Callback<ArrayList<Meeting>>() {
            @Override
            public void success(ArrayList<Meeting> meetings, Response response) {
                EventBus.getDefault().post(new MyMeetingListFragment.QueryMyMeetingListEvent(meetings));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MyMeetingListFragment.QueryMyMeetingListEvent(null));
            }
        });
    }

    private void checkMeeting(Intent intent) {
        // A missing extra yields id 0, which is still sent to the server.
        int id = intent.getIntExtra(ARG_ACTION_CHECK_MEETING, 0);
        this.api.checkMeeting(NorteTixApplication.getInstance().getUserId(), id, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new MyMeetingListFragment.CheckMeetingEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // The error text goes into an OpResult with success false, so
                // MyMeetingListFragment handles both outcomes through one event type.
                EventBus.getDefault().post(new MyMeetingListFragment.CheckMeetingEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    private void download(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            String url = intent.getStringExtra(ARG_ACTION_DOWNLOAD_FILE_URL);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "name-of-the-file.ext");
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
        }

    }
}
