/*
 * Runs contract operations against the REST backend for fragments. A caller starts the service
 * with an Intent whose action picks one operation and whose extras carry its arguments.
 * onStartCommand hands the Intent to a private handler, which makes an asynchronous call through
 * the Retrofit proxy built in the constructor. Replies never come back to the caller directly:
 * each callback posts an event class nested in the requesting fragment on the default EventBus, so
 * the fragment must be registered to receive it. List queries post null on failure, while most
 * write operations post an OpResult with success false and the error message.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.fragments.ContractAddFragment;
import com.nortetix.oa.fragments.ContractFollowupAddFragment;
import com.nortetix.oa.fragments.ContractFollowupListFragment;
import com.nortetix.oa.fragments.ContractListFragment;
import com.nortetix.oa.fragments.ContractMsgListFragment;
import com.nortetix.oa.fragments.ContractPhotoListFragment;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.model.ContractMsg;
import com.nortetix.oa.model.ContractPhoto;
import com.nortetix.oa.rest.ContractAPI;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ContractService extends Service {
    /**
     * Action strings select the handler in onStartCommand; the switch compares them by exact
     * string equality, so each must stay distinct.
     */
    public static final String ACTION_QUERY_LIST = "com.nortetix.oa.services.ContractService.query.list";
    public static final String ACTION_HANDLE_MSG = "com.nortetix.oa.services.ContractService.handle.msg";
    public static final String ACTION_ADD_CONTRACT = "com.nortetix.oa.services.ContractService.add.contract";
    public static final String ACTION_QUERY_FOLLOWUP_LIST = "com.nortetix.oa.services.ContractService.query.followup.list";
    public static final String ACTION_ADD_FOLLOWUP = "com.nortetix.oa.services.ContractService.query.add.followup";
    public static final String ACTION_DELETE_FOLLOWUP = "com.nortetix.oa.services.ContractService.delete.followup";
    public static final String ACTION_QUERY_PHOTO_LIST = "com.nortetix.oa.services.ContractService.query.photo.list";
    public static final String ACTION_QUERY_MSG_LIST = "com.nortetix.oa.services.ContractService.query.msg.list";
    public static final String ACTION_ADD_PHOTO = "com.nortetix.oa.services.ContractService.add.photo";
    public static final String ACTION_DELETE_PHOTO="com.nortetix.oa.services.ContractService.delete.photo";

    /**
     * Extra keys read by the handlers. Int ids fall back to 0 when the extra is missing. The add
     * and handle actions dereference their parcelable extra directly, so callers must put it on
     * the Intent.
     */
    public static final String ARG_QUERY_PHOTO_LIST_CONTRACT_ID = "com.nortetix.oa.services.ContractService.query.photo.list.id";
    public static final String ARG_ADD_FOLLOWUP = "com.nortetix.oa.services.ContractService.arg.followup";
    public static final String ARG_QUERY_FOLLOWUP_LIST_CONTRACT_ID = "com.nortetix.oa.services.ContractService.arg.contract.id";
    public static final String ARG_HANDLE_CONTRACT_MSG = "com.nortetix.oa.services.ContractService.arg.handle.contract";
    public static final String ARG_ADD_CONTRACT = "com.nortetix.oa.services.ContractService.arg.contract";
    public static final String ARG_DELETE_FOLLOWUP_ID = "com.nortetix.oa.services.ContractService.delete.followup.id";
    public static final String ARG_ACTION_DELETE_PHOTO_ID="com.nortetix.oa.services.ContractService.delete.photo.id";
    public static final String ARG_ACTION_ADD_PHOTO_CONTRACT_ID = "com.nortetix.oa.services.ContractService.add.photo.id";
    public static final String ARG_ACTION_ADD_PHOTO_PATH = "com.nortetix.oa.services.ContractService.add.photo.path";

    /**
     * Retrofit proxy shared by every handler; it is created once per service instance in the
     * constructor.
     */
    ContractAPI api;

    public ContractService() {
        // Built with default settings, so every call resolves against Constant.API_URL and, on
        // Android, Retrofit delivers Callback results on the main thread.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        api = adapter.create(ContractAPI.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients only start the service and listen for EventBus replies.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action that matches no case does nothing and posts no event.
        switch (intent.getAction()) {
            case ACTION_QUERY_LIST:
                queryContractList();
                break;
            case ACTION_ADD_CONTRACT:
                addContract(intent);
                break;
            case ACTION_QUERY_MSG_LIST:
                queryMsgList();
                break;
            case ACTION_HANDLE_MSG:
                handleContractMsg(intent);
                break;
            case ACTION_QUERY_FOLLOWUP_LIST:
                queryFollowupList(intent);
                break;
            case ACTION_ADD_FOLLOWUP:
                addFollowup(intent);
                break;
            case ACTION_DELETE_FOLLOWUP:
                deleteFollowup(intent);
                break;
            case ACTION_QUERY_PHOTO_LIST:
                queryPhotoList(intent);
                break;
            case ACTION_ADD_PHOTO:
                addPhoto(intent);
                break;
            case ACTION_DELETE_PHOTO:
                deletePhoto(intent);
                break;
        }
        // START_NOT_STICKY means the service is not restarted with a null intent after its process
        // is killed; requests whose callbacks had not yet run are lost with the process.
        return START_NOT_STICKY;
    }

    /**
     * 加载待处理消息列表
     */
    private void queryMsgList() {
        // Sends no arguments, so the server decides which messages come back. The callback fires
        // later, so this method returns before any event is posted.
        api.contractMsgList(new Callback<ArrayList<ContractMsg>>() {
            @Override
            public void success(ArrayList<ContractMsg> contractMsgs, Response response) {
                EventBus.getDefault().post(new ContractMsgListFragment.QueryMsgListEvent(contractMsgs));
            }

            @Override
            public void failure(RetrofitError error) {
                // A null list signals failure to ContractMsgListFragment; subscribers must tell it
                // apart from an empty list, which is a successful reply with no messages.
                EventBus.getDefault().post(new ContractMsgListFragment.QueryMsgListEvent(null));
            }
        });
    }

    /**
     * 加载合同列表
     */
    private void queryContractList() {
        // Same shape as queryMsgList: success posts the server's list and failure posts the event
        // with a null list.
        api.contractList(new Callback<ArrayList<Contract>>() {
            @Override
            public void success(ArrayList<Contract> contracts, Response response) {
                EventBus.getDefault().post(new ContractListFragment.QueryContractListEvent(contracts));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ContractListFragment.QueryContractListEvent(null));
            }

        });
    }

    /**
     * 添加合同
     * @param intent 包含合同参数的intent
     */
    private void addContract(Intent intent) {
        // Reads the Contract parcelable under ARG_ADD_CONTRACT and sends each of its fields as a
        // separate parameter, starting with its ID.
        Contract contract = intent.getParcelableExtra(ARG_ADD_CONTRACT);
        api.addContract(contract.getID(), contract.getName(), contract.getSignDate(), contract.getExpiredDate(),
                contract.getAmount(), contract.getContact(), contract.getPhone(), contract.getFinanceContact(),
                contract.getFinancePhone(), contract.getRemark(),new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new ContractAddFragment.AddContractEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network and HTTP errors become a failed OpResult carrying the
                        // RetrofitError message, so ContractAddFragment handles both outcomes
                        // through one event type.
                        EventBus.getDefault().post(new ContractAddFragment.AddContractEvent(new OpResult(false, error.getMessage())));
                    }
                });
    }

    /**
     * 合同待处理消息处理
     * @param intent 包含合同消息的intent
     */
    private void handleContractMsg(Intent intent) {
        // Only the message ID from the parcelled ContractMsg is sent to the server.
        ContractMsg contractMsg = intent.getParcelableExtra(ARG_HANDLE_CONTRACT_MSG);
        api.handleMsg(contractMsg.getMsgID(), new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new ContractMsgListFragment.HandleStatusEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ContractMsgListFragment.HandleStatusEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    /**
     * 加载合同跟进列表
     * @param intent 包含查询跟进列表参数的intent
     */
    private void queryFollowupList(Intent intent) {
        // A missing extra yields contract ID 0, which is still sent to the server.
        int contractID = intent.getIntExtra(ARG_QUERY_FOLLOWUP_LIST_CONTRACT_ID, 0);
        api.contractFollowupList(contractID, new Callback<ArrayList<ContractFollowup>>() {
            @Override
            public void success(ArrayList<ContractFollowup> contractFollowups, Response response) {
                EventBus.getDefault().post(new ContractFollowupListFragment.QueryFollowupListEvent(contractFollowups));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ContractFollowupListFragment.QueryFollowupListEvent(null));
            }
        });
    }

    /**
     * 添加合同跟进
     * @param intent 包含添加合同跟进参数的intent
     */
    private void addFollowup(Intent intent) {
        // Both the followup's own ID and its contract ID are sent, along with its dates, followers
        // and remark.
        ContractFollowup followup = intent.getParcelableExtra(ARG_ADD_FOLLOWUP);
        api.addFollowup(followup.getFollowupID(), followup.getContractID(), followup.getStartDate(),
                followup.getEndDate(), followup.getFollowers(), followup.getRemark(),new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new ContractFollowupAddFragment.AddFollowupEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new ContractFollowupAddFragment.AddFollowupEvent(new OpResult(false, error.getMessage())));
                    }
                });
    }

    /**
     * 删除跟进
     * @param intent 包含删除跟进参数的intent
     */
    private void deleteFollowup(Intent intent) {
        // Defaults to 0 when the extra is absent; the value is sent as is.
        int FollowupId = intent.getIntExtra(ARG_DELETE_FOLLOWUP_ID, 0);
        api.deleteFollowup(FollowupId, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                // The delete result goes out as ContractFollowupAddFragment's event, not as the
                // list fragment's.
                EventBus.getDefault().post(new ContractFollowupAddFragment.DeleteFollowupEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure this event carries null instead of a failed OpResult, so its
                // subscriber must check for null before reading the result.
                EventBus.getDefault().post(new ContractFollowupAddFragment.DeleteFollowupEvent(null));
            }
        });
    }

    /**
     * 加载合同图片列表
     * @param intent 包含加载合同图片列表参数的intent
     */
    private void queryPhotoList(Intent intent) {
        int contractID = intent.getIntExtra(ARG_QUERY_PHOTO_LIST_CONTRACT_ID, 0);

        // A missing contract ID is sent as 0; a null photo list on failure must be told apart from
        // an empty one.
        api.contractPhotos(contractID, new Callback<ArrayList<ContractPhoto>>() {
            @Override
            public void success(ArrayList<ContractPhoto> contractPhotos, Response response) {
                EventBus.getDefault().post(new ContractPhotoListFragment.QueryPhotoEvent(contractPhotos));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ContractPhotoListFragment.QueryPhotoEvent(null));
            }
        });
    }

    /**
     * 添加合同图片
     * @param intent 包含添加合同图片参数的intent
     */
    private void addPhoto(Intent intent) {
        // The local AsyncTask runs doInBackground on a worker thread, keeping the file work off
        // the main thread where onStartCommand runs.
        class CompressionTask extends AsyncTask<Intent, Void, Void> {

            @Override
            protected Void doInBackground(Intent... params) {
                String photoPath = params[0].getStringExtra(ARG_ACTION_ADD_PHOTO_PATH);
                // FileUtil.codec finishes before the upload below reads the file at the same path,
                // so whatever the file holds after codec returns is what gets sent.
                FileUtil.codec(photoPath);

                // The upload uses a Callback, so it is asynchronous: doInBackground returns right
                // after queuing it, and AddPhotoEvent is posted later from the callback.
                api.uploadFile(params[0].getIntExtra(ARG_ACTION_ADD_PHOTO_CONTRACT_ID, 0),
                        new TypedFile("image/jpg", new File(photoPath)), new Callback<OpResult>() {
                            @Override
                            public void success(OpResult opResult, Response response) {
                                EventBus.getDefault().post(new ContractPhotoListFragment.AddPhotoEvent(opResult));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                EventBus.getDefault().post(new ContractPhotoListFragment.AddPhotoEvent(new OpResult(false, error.getMessage())));
                            }

                        });
                // The task produces no result of its own; all reporting happens through the upload
                // callback.
                return null;
            }
        }
        // The start Intent is passed as the task parameter and read back as params[0].
        new CompressionTask().execute(intent);
    }

    private void deletePhoto(Intent intent) {
        // Defaults to 0 when the extra is absent; failure is reported as a failed OpResult with
        // the Retrofit message.
        int photoID = intent.getIntExtra(ARG_ACTION_DELETE_PHOTO_ID, 0);
        api.deletePhoto(photoID, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new ContractPhotoListFragment.DeletePhotoEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ContractPhotoListFragment.DeletePhotoEvent(new OpResult(false, error.getMessage())));
            }
        });
    }
}
