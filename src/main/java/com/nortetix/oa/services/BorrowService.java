/*
 * Started Android service that turns intents into BorrowAPI requests and reports each outcome by
 * posting an event on the default EventBus for the matching fragment. onCreate builds the Retrofit
 * client, and then each onStartCommand dispatches on the intent action to one private method.
 * Every request is asynchronous: onStartCommand returns at once, and the callback later posts
 * either the server's result or a failure value. A failed operation arrives as an OpResult with
 * success false and the error message, while a failed list query arrives as an event holding null,
 * so subscribers must handle both shapes.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.fragments.BorrowFormFragment;
import com.nortetix.oa.fragments.BorrowListFragment;
import com.nortetix.oa.fragments.CheckBorrowDetailFragment;
import com.nortetix.oa.fragments.CheckBorrowListFragment;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.rest.BorrowAPI;
import com.nortetix.oa.utils.Constant;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class BorrowService extends Service {

    /**
     * Intent actions accepted by onStartCommand; any other action is ignored.
     */
    public static final String ACTION_ADD_BORROW = "com.nortetix.oa.services.BorrowService.add.borrow";
    public static final String ACTION_QUERY_LIST = "com.nortetix.oa.services.BorrowService.query.list";
    public static final String ACTION_CHECK_BORROW = "com.nortetix.oa.services.BorrowService.check.borrow";
    public static final String ACTION_QUERY_CHECKING_LIST = "com.nortetix.oa.services.query.checking.list";

    /**
     * Extra keys read from the intents. ARG_ACTION_ADD_BORROW has the same text as
     * ACTION_ADD_BORROW, which is harmless because actions and extras are looked up separately.
     * ARG_ACTION_QUERY_CHECKING_LIST carries the status filter, not an action.
     */
    public static final String ARG_ACTION_ADD_BORROW = "com.nortetix.oa.services.BorrowService.add.borrow";
    public static final String ARG_ACTION_QUERY_CHECKING_LIST ="com.nortetix.oa.services.query.checking.list.status";
    public static final String ARG_ACTION_CHECK_BORROW_ID = "com.nortetix.oa.services.BorrowService.check.id";
    public static final String ARG_ACTION_CHECK_BORROW_RESULT = "com.nortetix.oa.services.BorrowService.check.result";
    public static final String ARG_ACTION_CHECK_BORROW_REMARK = "com.nortetix.oa.services.BorrowService.check.remark";


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so clients drive the service only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The adapter uses Constant.API_URL and the default converter; api is created once here,
        // so it is ready before any onStartCommand runs.
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(Constant.API_URL).build();
        api = retrofit.create(BorrowAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case ACTION_ADD_BORROW:
                addBorrow(intent);
                break;
            case ACTION_QUERY_LIST:
                queryList();
                break;
            case ACTION_QUERY_CHECKING_LIST:
                queryCheckingList(intent);
                break;
            case ACTION_CHECK_BORROW:
                checkBorrow(intent);
                break;
        }
        // START_NOT_STICKY means the system does not restart the service after killing it, and
        // requests still in flight at that point are lost.
        return START_NOT_STICKY;
    }

    private void checkBorrow(Intent intent) {
        // Missing extras fall back to 0 for the id and result, and to null for the remark.
        int borrowId = intent.getIntExtra(ARG_ACTION_CHECK_BORROW_ID, 0);
        int result = intent.getIntExtra(ARG_ACTION_CHECK_BORROW_RESULT, 0);
        String remark = intent.getStringExtra(ARG_ACTION_CHECK_BORROW_REMARK);

        // The acting user comes from the application instance, not the intent. In Retrofit 1 on
        // Android, callbacks run on the main thread, so events are posted from there.
        api.checkBorrow(NorteTixApplication.getInstance().getUserId(), borrowId, result, remark,
                new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new CheckBorrowDetailFragment.CheckBorrowEvent(
                                opResult
                        ));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are wrapped in an OpResult so subscribers receive the same
                        // event type on either path.
                        EventBus.getDefault().post(new CheckBorrowDetailFragment.CheckBorrowEvent(
                                new OpResult(false, error.getMessage())
                        ));
                    }
                });
    }

    private void queryCheckingList(Intent intent) {
        // Without the status extra the query uses status 0.
        int status = intent.getIntExtra(ARG_ACTION_QUERY_CHECKING_LIST,0);
        api.myCheckingBorrows(NorteTixApplication.getInstance().getUserId(),status,
                new Callback<ArrayList<Borrow>>() {
            @Override
            public void success(ArrayList<Borrow> borrows, Response response) {
                EventBus.getDefault().post(new CheckBorrowListFragment.QueryCheckingListEvent(
                        borrows
                ));
            }

            @Override
            public void failure(RetrofitError error) {
                // null stands for failure here, which subscribers must tell apart from an empty
                // list returned by a successful query.
                EventBus.getDefault().post(new CheckBorrowListFragment.QueryCheckingListEvent(null));
            }
        });
    }
    private void queryList() {
        api.borrowList(NorteTixApplication.getInstance().getUserId(),
                new Callback<ArrayList<Borrow>>() {
                    @Override
                    public void success(ArrayList<Borrow> borrows, Response response) {
                        EventBus.getDefault().post(new BorrowListFragment.QueryBorrowListEvent(
                                borrows
                        ));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As with the checking list, a failed query posts null rather than an
                        // empty list.
                        EventBus.getDefault().post(new BorrowListFragment.QueryBorrowListEvent(null));
                    }
                });
    }

    private void addBorrow(Intent intent) {
        // The intent must carry a Borrow under this key; a missing extra leaves borrow null, and
        // the next line would then throw.
        Borrow borrow = intent.getParcelableExtra(ARG_ACTION_ADD_BORROW);

        // TextUtils.isEmpty covers both a null and an empty path, and either one means the borrow
        // is sent without a photo.
        File photoFile = TextUtils.isEmpty(borrow.getPhotoPath()) ? null : new File(borrow.getPhotoPath());

        TypedFile photo =null;

        if(photoFile!=null) {
            // The file is wrapped with the MIME type multipart/form-data; photo stays null when
            // there is no photo path.
            photo = new TypedFile("multipart/form-data",
                    photoFile);

        }

        api.addBorrow(borrow.getBorrowID(), borrow.getUserID(), borrow.getAmount(),
                borrow.getReason(), photo,
                new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new BorrowFormFragment.AddBorrowEvent(
                                opResult
                        ));
                        // The local photo is deleted only after a successful upload, so after a
                        // failure the file is still on disk. photoFile can be used inside the
                        // callback because it is effectively final.
                        if (photoFile != null) {
                            photoFile.delete();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new BorrowFormFragment.AddBorrowEvent(
                                new OpResult(false, error.getMessage())
                        ));
                    }
                });


    }


    /**
     * Set in onCreate and used by every request method; it is package-private rather than private.
     */
    BorrowAPI api;


}
