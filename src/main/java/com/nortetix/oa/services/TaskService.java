/*
 * Turns each start intent into one call on the task REST API and reports the outcome as an
 * EventBus event, not through a binder. onStartCommand dispatches on the intent action to a
 * private handler. Each public static intentFor... builder puts its extras under the keys that
 * matching handler reads back, so builder and handler must agree on keys and types. Most handlers
 * call TaskAPI asynchronously and post a fragment-specific event holding the response. On failure
 * they post either null or an OpResult marked failed with the error message. Saving a task with
 * attachments, and uploading a photo, first do blocking work inside an AsyncTask. One TaskAPI
 * instance, built in the constructor, is shared by all handlers.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.ScoreTaskDTO;
import com.nortetix.oa.dto.TaskPhotoDTO;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.fragments.CheckPlanDetailFragment;
import com.nortetix.oa.fragments.CheckPlanListFragment;
import com.nortetix.oa.fragments.CheckPlanUserListFragment;
import com.nortetix.oa.fragments.MyPlanListFragment;
import com.nortetix.oa.fragments.MyPlanTaskDetailFragment;
import com.nortetix.oa.fragments.MyPlanTaskListFragment;
import com.nortetix.oa.fragments.PlanFormFragment;
import com.nortetix.oa.fragments.ScheduleTaskDetailFragment;
import com.nortetix.oa.fragments.ScheduleTaskListFragment;
import com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment;
import com.nortetix.oa.fragments.TaskFormFragment;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFieldPlan;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.rest.TaskAPI;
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

public class TaskService extends Service {

    /**
     * Created once in the constructor and used by every handler, including the background threads
     * of the two AsyncTasks below.
     */
    TaskAPI api = null;

    public TaskService() {
        // Every endpoint in TaskAPI is resolved against Constant.API_URL. LogLevel.NONE turns off
        // Retrofit's request and response logging.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        api = restAdapter.create(TaskAPI.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. Clients only start it with intents and
        // receive results as EventBus events.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent,int flags, int startId){

        // An action not listed here matches no case and does nothing. Each handler returns once
        // its request is queued or handed to an AsyncTask, so this method does not wait for the
        // network.
        switch (intent.getAction()){
            case ACTION_QUERY_MANAGED_FIELDS:
                managedFields(); break;
            case ACTION_QUERY_FIELD_TASKS:
                fieldTasks(intent); break;
            case ACTION_SCORE_TASK:
                scoreTask(intent); break;
            case ACTION_QUERY_FIELD_PLANS:
                fieldPlans(intent); break;
            case ACTION_QUERY_PLANS:
                plans(intent); break;
            case ACTION_ADD_PLAN:
                addPlan(intent); break;
            case ACTION_DELETE_PLAN:
                deletePlan(intent); break;
            case ACTION_CHECK_PLANS:
                checkPlans(intent); break;
            case ACTION_CHECK_PLAN:
                checkPlan(intent); break;
            case ACTION_QUERY_MY_TASKS:
                myTasks(intent); break;
            case ACTION_COMMIT_TASK:
                commitTask(intent); break;
            case ACTION_ADD_TASK:
                addTask(intent); break;
            case ACTION_QUERY_PUBLISHED_TASK:
                publishedTasks(); break;
            case ACTION_DELETE_TASK:
                deleteTask(intent); break;
            case ACTION_UPLOAD_TASK_PHOTO:
                uploadTaskPhoto(intent);break;
            case ACTION_QUERY_TASK_PHOTO:
                taskPhotos(intent);break;
            case ACTION_DELETE_PHOTO:
                deletePhoto(intent);break;
        }

        // With START_NOT_STICKY, the system does not recreate the service or redeliver this intent
        // if the process is killed. A request still in flight is then dropped, and its event is
        // never posted.
        return START_NOT_STICKY;
    }

    public static final String ACTION_QUERY_MANAGED_FIELDS = "com.nortetix.oa.services.TaskService.query.managed.fields";
    private void managedFields(){
        // The user comes from the application singleton rather than from the intent, so this
        // action needs no extras.
        api.managedFields(NorteTixApplication.getInstance().getUserId(),new Callback<ArrayList<Field>>() {
            @Override
            public void success(ArrayList<Field> fields, Response response) {
                EventBus.getDefault().post(new ScheduleTaskListFragment.QueryManagedFieldEvent(fields));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure posts the same event type with a null list, so subscribers must read
                // null as an error, not as an empty result.
                EventBus.getDefault().post(new ScheduleTaskListFragment.QueryManagedFieldEvent(null));
            }
        });
    }

    public static final String ACTION_QUERY_FIELD_TASKS = "com.nortetix.oa.services.TaskService.query.field.tasks";
    public static final String ARG_ACTION_QUERY_FIELD_TASKS_DATE = "com.nortetix.oa.services.TaskService.query.field.tasks.date";
    public static final String ARG_ACTION_QUERY_FIELD_TASKS_FIELD = "com.nortetix.oa.services.TaskService.query.field.tasks.field";
    private void fieldTasks(Intent intent){
        // A missing date extra sends a null string, and a missing field extra sends field id 0.
        api.fieldTasks(intent.getStringExtra(ARG_ACTION_QUERY_FIELD_TASKS_DATE), intent.getIntExtra(ARG_ACTION_QUERY_FIELD_TASKS_FIELD, 0), new Callback<ArrayList<Task>>() {
            @Override
            public void success(ArrayList<Task> tasks, Response response) {
                EventBus.getDefault().post(new ScheduleTaskListFragment.QueryFieldTaskEvent(tasks));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ScheduleTaskListFragment.QueryFieldTaskEvent(null));
            }
        });
    }

    public static final String ACTION_SCORE_TASK = "com.nortetix.oa.services.TaskService.score.task";
    public static final String ARG_ACTION_SCORE_TASK = "com.nortetix.oa.services.TaskService.score.task.task";
    private void scoreTask(Intent intent) {
        // The caller must put a ScoreTaskDTO under ARG_ACTION_SCORE_TASK. Its eight fields become
        // the request parameters in the order shown.
        ScoreTaskDTO task = intent.getParcelableExtra(ARG_ACTION_SCORE_TASK);
        api.scoreTask(task.taskId,task.userId,task.managerId,task.score,task.addr,task.lat,task.lng,task.remark,new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new ScheduleTaskDetailFragment.ScoreTaskEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ScheduleTaskDetailFragment.ScoreTaskEvent(null));
            }
        });
    }

    /**
     * These keys are private, so callers can only build this request through
     * intentForStatFieldPlans.
     */
    private static final String ACTION_QUERY_FIELD_PLANS = "com.nortetix.oa.services.TaskService.query.field.plans";
    private static final String ARG_ACTION_QUERY_FIELD_PLANS_FIELD = "com.nortetix.oa.services.TaskService.query.field.plans.field";
    private static final String ARG_ACTION_QUERY_FIELD_PLANS_WEEK = "com.nortetix.oa.services.TaskService.query.field.plans.week";
    public static Intent intentForStatFieldPlans(Context c, int fieldId, int weekOffset){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_QUERY_FIELD_PLANS);
        intent.putExtra(ARG_ACTION_QUERY_FIELD_PLANS_FIELD,fieldId);
        intent.putExtra(ARG_ACTION_QUERY_FIELD_PLANS_WEEK,weekOffset);
        return intent;
    }
    private void fieldPlans(Intent intent){
        // Field id and week offset both default to 0 when their extras are absent.
        api.fieldPlans(intent.getIntExtra(ARG_ACTION_QUERY_FIELD_PLANS_FIELD, 0), intent.getIntExtra(ARG_ACTION_QUERY_FIELD_PLANS_WEEK, 0), new Callback<ArrayList<TaskFieldPlan>>() {
            @Override
            public void success(ArrayList<TaskFieldPlan> taskPlans, Response response) {
                EventBus.getDefault().post(new CheckPlanUserListFragment.QueryFieldPlansEvent(taskPlans));
            }

            @Override
            public void failure(RetrofitError error) {
                // CheckPlanUserListFragment gets null on failure, in the same way as the other
                // list queries.
                EventBus.getDefault().post(new CheckPlanUserListFragment.QueryFieldPlansEvent(null));
            }
        });
    }

    public static final String ACTION_QUERY_PLANS = "com.nortetix.oa.services.TaskService.query.plan.list";
    public static final String ARG_ACTION_QUERY_PLANS_USER = "com.nortetix.oa.services.TaskService.query.plan.list.user";
    public static final String ARG_ACTION_QUERY_PLANS_WEEK = "com.nortetix.oa.services.TaskService.query.plan.list.week";
    public static Intent intentForPlans(Context c,int userId,int weekOffset){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_QUERY_PLANS);
        intent.putExtra(ARG_ACTION_QUERY_PLANS_USER,userId);
        intent.putExtra(ARG_ACTION_QUERY_PLANS_WEEK, weekOffset);
        return intent;
    }
    private void plans(Intent intent){
        // Here the user comes from the intent, unlike the managed-field and my-task queries, so a
        // caller can list plans for any user id. A missing extra sends 0.
        int userId = intent.getIntExtra(ARG_ACTION_QUERY_PLANS_USER,0);
        int week = intent.getIntExtra(ARG_ACTION_QUERY_PLANS_WEEK,0);
        api.plans(userId, week, new Callback<ArrayList<TaskPlan>>() {
            @Override
            public void success(ArrayList<TaskPlan> taskPlans, Response response) {
                EventBus.getDefault().post(new MyPlanListFragment.QueryPlanListEvent(taskPlans));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MyPlanListFragment.QueryPlanListEvent(null));
            }
        });
    }

    public static final String ACTION_ADD_PLAN = "com.nortetix.oa.services.TaskService.add.plan";
    /**
     * This key is the same string as ACTION_ADD_PLAN. That causes no conflict, because an action
     * and an extra key are stored separately in an Intent.
     */
    public static final String ARG_ACTION_ADD_PLAN = "com.nortetix.oa.services.TaskService.add.plan";
    public static Intent intentForAddPlan(Context c, TaskPlan plan){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_ADD_PLAN);
        intent.putExtra(ARG_ACTION_ADD_PLAN,plan);
        return intent;
    }
    private void addPlan(Intent intent){
        // The whole TaskPlan travels as a Parcelable. Its id, week index, user, content and
        // deadline become the request parameters.
        TaskPlan taskPlan = intent.getParcelableExtra(ARG_ACTION_ADD_PLAN);

        api.addPlan(taskPlan.getTaskPlanID(), taskPlan.getWeekIndex(), taskPlan.getUserID(), taskPlan.getContent(), taskPlan.getDeadline(), new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PlanFormFragment.AddPlanEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure becomes an OpResult with success false and the Retrofit error message,
                // so the event carries the error text instead of null.
                EventBus.getDefault().post(new PlanFormFragment.AddPlanEvent(new OpResult(false,error.getMessage())));
            }
        });
    }

    public static final String ACTION_DELETE_PLAN = "com.nortetix.oa.services.TaskService.delete.plan";
    public static final String ARG_ACTION_DELETE_PLAN_ID = "com.nortetix.oa.services.TaskService.delete.plan.id";
    public static Intent intentForDeletePlan(Context c, int planId){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_DELETE_PLAN);
        intent.putExtra(ARG_ACTION_DELETE_PLAN_ID,planId);
        return intent;
    }
    private void deletePlan(Intent intent){
        int planId = intent.getIntExtra(ARG_ACTION_DELETE_PLAN_ID,0);
        api.deletePlan(planId, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PlanFormFragment.DeletePlanEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // Deletion failures post null, while add failures post a failed OpResult.
                // PlanFormFragment therefore has to handle both shapes.
                EventBus.getDefault().post(new PlanFormFragment.DeletePlanEvent(null));
            }
        });
    }

    public static final String ACTION_CHECK_PLANS = "com.nortetix.oa.services.TaskService.check.plans";
    public static final String ARG_ACTION_CHECK_PLANS_IDS = "com.nortetix.oa.services.TaskService.check.plans.ids";
    /**
     * All ids to approve travel as one string. It is forwarded unparsed, so its format is whatever
     * TaskAPI.checkPlans accepts.
     */
    public static Intent intentForCheckPlan(Context c, String checkedPlanIds){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_CHECK_PLANS);
        intent.putExtra(ARG_ACTION_CHECK_PLANS_IDS,checkedPlanIds);
        return intent;
    }
    private void checkPlans(Intent intent){
        String planIds = intent.getStringExtra(ARG_ACTION_CHECK_PLANS_IDS);

        // The checker id is the logged-in user, never a value taken from the intent.
        api.checkPlans(planIds, NorteTixApplication.getInstance().getUserId(), new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new CheckPlanListFragment.CheckPlanEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new CheckPlanListFragment.CheckPlanEvent(new OpResult(false,error.getMessage())));
            }
        });
    }

    public static final String ACTION_CHECK_PLAN = "com.nortetix.oa.services.TaskService.check.plan";
    public static final String ARG_ACTION_CHECK_PLAN = "com.nortetix.oa.services.TaskService.check.plan.id";
    public static final String ARG_ACTION_CHECK_PLAN_RESULT = "com.nortetix.oa.services.TaskService.check.plan.result";
    public static final String ARG_ACTION_CHECK_PLAN_REMARK = "com.nortetix.oa.services.TaskService.check.plan.remark";
    /**
     * Where intentForCheckPlan approves many plans by id, this builder carries one full plan
     * together with a result code and a remark.
     */
    public static Intent intentForCheckSinglePlan(Context c,TaskPlan plan,int result,String remark){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_CHECK_PLAN);
        intent.putExtra(ARG_ACTION_CHECK_PLAN,plan);
        intent.putExtra(ARG_ACTION_CHECK_PLAN_RESULT,result);
        intent.putExtra(ARG_ACTION_CHECK_PLAN_REMARK,remark);
        return intent;
    }
    private void checkPlan(Intent intent){
        TaskPlan p = intent.getParcelableExtra(ARG_ACTION_CHECK_PLAN);

        // The request sends the plan id, the logged-in user as checker, the result code (0 if
        // absent), the remark, and the plan's own content and deadline.
        api.checkPlan(p.getTaskPlanID(),NorteTixApplication.getInstance().getUserId(),
                intent.getIntExtra(ARG_ACTION_CHECK_PLAN_RESULT,0),intent.getStringExtra(ARG_ACTION_CHECK_PLAN_REMARK),p.getContent(),p.getDeadline(),
                new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new CheckPlanDetailFragment.CheckPlanEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new CheckPlanDetailFragment.CheckPlanEvent(new OpResult(false,error.getMessage())));
                    }
        });
    }

    public static final String ACTION_QUERY_MY_TASKS = "com.nortetix.oa.services.TaskService.query.my.tasks";
    public static final String ARG_ACTION_QUERY_MY_TASKS_DATE = "com.nortetix.oa.services.TaskService.query.my.tasks.date";
    public static Intent intentForQueryMyTasks(Context c,String date){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_QUERY_MY_TASKS);
        intent.putExtra(ARG_ACTION_QUERY_MY_TASKS_DATE,date);
        return intent;
    }
    private void myTasks(Intent intent){
        // The date string is forwarded unchanged, and the user is always the logged-in one.
        api.queryMyTasks(NorteTixApplication.getInstance().getUserId(), intent.getStringExtra(ARG_ACTION_QUERY_MY_TASKS_DATE), new Callback<ArrayList<Task>>() {
            @Override
            public void success(ArrayList<Task> tasks, Response response) {
                EventBus.getDefault().post(new MyPlanTaskListFragment.QueryUserTaskEvent(tasks));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MyPlanTaskListFragment.QueryUserTaskEvent(null));
            }
        });
    }

    public static final String ACTION_COMMIT_TASK = "com.nortetix.oa.services.TaskService.commit.task";
    public static final String ARG_ACTION_COMMIT_TASK_ID = "com.nortetix.oa.services.TaskService.commit.task.id";
    public static Intent intentForCommitTask(Context c, int taskId){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_COMMIT_TASK);
        intent.putExtra(ARG_ACTION_COMMIT_TASK_ID,taskId);
        return intent;
    }
    private void commitTask(Intent intent){
        // A missing extra sends task id 0 to the server.
        int taskId = intent.getIntExtra(ARG_ACTION_COMMIT_TASK_ID,0);

        api.commitTask(taskId, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new MyPlanTaskDetailFragment.CommitTaskEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MyPlanTaskDetailFragment.CommitTaskEvent(new OpResult(false,error.getMessage())));
            }
        });
    }

    public static final String ACTION_ADD_TASK = "com.nortetix.oa.services.TaskService.add.task";
    public static final String ARG_ACTION_ADD_TASK = "com.nortetix.oa.services.TaskService.add.task";
    public static Intent intentForSaveTask(Context c, Task task){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_ADD_TASK);
        intent.putExtra(ARG_ACTION_ADD_TASK,task);
        return intent;
    }
    private void addTask(Intent intent){
        // The Task must be present as a Parcelable under ARG_ACTION_ADD_TASK. Its file list
        // decides which path the save takes.
        final Task task = intent.getParcelableExtra(ARG_ACTION_ADD_TASK);

        // The upload path runs only when there is at least one attachment. A null or empty list
        // goes straight to addTaskHelper.
        if(task.getTaskFiles() != null && task.getTaskFiles().size() > 0) {
            // Uploads local files that have no server id yet, then saves the task
            class UploadAudioFileTask extends AsyncTask<Task, Void, Task> {
                /**
                 * Stores the upload failure. It is written in doInBackground and read in
                 * onPostExecute, which AsyncTask runs on the main thread after doInBackground
                 * finishes.
                 */
                RetrofitError error;

                @Override
                protected Task doInBackground(Task... params) {
                    Task t = params[0];
                    try {
                        // Each upload here is a blocking Retrofit call, which is why the loop runs
                        // in doInBackground and not on the main thread.
                        for(TaskFile f : t.getTaskFiles()){
                            // A file id of zero or less marks an attachment that is not yet on the
                            // server. Files with a positive id are left untouched.
                            if(f.getFileID() <= 0){
                                File file = new File(f.getFilePath());
                                // The synchronous call either returns the server response or
                                // throws RetrofitError, which leaves the loop. Files after the
                                // failing one are not tried, while earlier ones keep their new
                                // server paths.
                                UploadFileRespDTO resp = api.uploadFile(new TypedFile("multipart/form-data",file));
                                // The local file is deleted once its upload returns. The
                                // TaskFile's path is then replaced by the server path from
                                // resp.Path, and its id stays as it was.
                                file.delete();
                                f.setFilePath(resp.Path);
                            }
                        }
                    } catch (RetrofitError e) {
                        error = e;
                    }
                    // The task is returned even after a failure, so onPostExecute branches on
                    // error rather than on the result.
                    return t;
                }

                @Override
                protected void onPostExecute(Task task) {
                    // A failed upload saves nothing and answers like a failed save
                    if (error != null) {
                        EventBus.getDefault().post(new TaskFormFragment.SaveTaskEvent(new OpResult(false,error.getMessage())));
                    } else {
                        // Every attachment that had no id now carries a server path, so the
                        // updated task is saved.
                        addTaskHelper(task);
                    }
                }
            }

            // execute returns at once and runs the uploads on AsyncTask's background executor.
            new UploadAudioFileTask().execute(task);
        }
        else{
            addTaskHelper(task);
        }
    }

    /**
     * Final step for both addTask paths. It posts the server's OpResult to TaskFormFragment, or a
     * failed OpResult with the error message.
     */
    private void addTaskHelper(Task t){
        api.addTask(t, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new TaskFormFragment.SaveTaskEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new TaskFormFragment.SaveTaskEvent(new OpResult(false,error.getMessage())));
            }
        });
    }

    public static final String ACTION_QUERY_PUBLISHED_TASK = "com.nortetix.oa.services.TaskService.my.published.task";
    public static Intent intentForPublishedTasks(Context c){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_QUERY_PUBLISHED_TASK);
        return intent;
    }
    private void publishedTasks(){
        api.publishedTasks(NorteTixApplication.getInstance().getUserId(), new Callback<ArrayList<Task>>() {
            @Override
            public void success(ArrayList<Task> tasks, Response response) {
                // Published tasks reuse MyPlanTaskListFragment.QueryUserTaskEvent, the same event
                // myTasks posts. The event itself does not say which of the two queries produced
                // it.
                EventBus.getDefault().post(new MyPlanTaskListFragment.QueryUserTaskEvent(tasks));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new MyPlanTaskListFragment.QueryUserTaskEvent(null));
            }
        });
    }

    /**
     * Private keys, so deletions can only be requested through intentForDeleteTask.
     */
    private static final String ACTION_DELETE_TASK = "com.nortetix.oa.services.TaskService.delete.task";
    private static final String ARG_ACTION_DELETE_TASK = "com.nortetix.oa.services.TaskService.delete.task.id";
    public static Intent intentForDeleteTask(Context c, int taskId){
        Intent intent = new Intent(c, TaskService.class);
        intent.setAction(ACTION_DELETE_TASK);
        intent.putExtra(ARG_ACTION_DELETE_TASK,taskId);
        return intent;
    }
    private void deleteTask(Intent intent){
        int taskId = intent.getIntExtra(ARG_ACTION_DELETE_TASK,0);

        api.deleteTask(taskId,new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                // Deletion results go to TaskFormFragment, the fragment that also receives
                // SaveTaskEvent.
                EventBus.getDefault().post(new TaskFormFragment.DeleteTaskEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new TaskFormFragment.DeleteTaskEvent(new OpResult(false,error.getMessage())));
            }
        });
    }

    private static final String ACTION_UPLOAD_TASK_PHOTO = "com.nortetix.oa.services.TaskService.upload.photo";
    private static final String ARG_ACTION_UPLOAD_TASK_PHOTO_TASK_ID = "com.nortetix.oa.services.TaskService.upload.photo.task.id";
    private static final String ARG_ACTION_UPLOAD_TASK_PHOTO_OPERATION_TYPE = "com.nortetix.oa.services.TaskService.upload.photo.task.opType";
    private static final String ARG_ACTION_UPLOAD_TASK_PHOTO_PATH = "com.nortetix.oa.services.TaskService.upload.photo.path";
    /**
     * photoPath names a local image. uploadTaskPhoto passes it to FileUtil.codec and then uploads
     * the file at that same path.
     */
    public static Intent intentForUploadPhoto(Context c,int taskId,int opType,String photoPath){
        Intent intent = new Intent(c, TaskService.class);
        intent.setAction(ACTION_UPLOAD_TASK_PHOTO);
        intent.putExtra(ARG_ACTION_UPLOAD_TASK_PHOTO_TASK_ID,taskId);
        intent.putExtra(ARG_ACTION_UPLOAD_TASK_PHOTO_OPERATION_TYPE,opType);
        intent.putExtra(ARG_ACTION_UPLOAD_TASK_PHOTO_PATH,photoPath);
        return intent;
    }
    private void uploadTaskPhoto(Intent intent){

        // Compresses the photo off the main thread before uploading it
        class CompressionTask extends AsyncTask<Intent, Void, Void>{

            @Override
            protected Void doInBackground(Intent... params) {

                // Extras are read on the worker thread from the intent passed to execute.
                Intent intent = params[0];

                String photoPath = intent.getStringExtra(TaskService.ARG_ACTION_UPLOAD_TASK_PHOTO_PATH);

                // codec must finish before the upload starts, because the file at photoPath is
                // what gets sent next.
                FileUtil.codec(photoPath);

                int taskId = intent.getIntExtra(ARG_ACTION_UPLOAD_TASK_PHOTO_TASK_ID,0);
                int opType = intent.getIntExtra(ARG_ACTION_UPLOAD_TASK_PHOTO_OPERATION_TYPE,0);
                int userId = NorteTixApplication.getInstance().getUserId();

                // This is an asynchronous Retrofit call started from the worker thread.
                // doInBackground returns without waiting, and the result arrives only through this
                // callback. The part is always labeled image/jpg.
                api.updateTaskPhoto(taskId,userId,opType,new TypedFile("image/jpg",new File(photoPath)),new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.AddPhotoEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.AddPhotoEvent(new OpResult(false,error.getMessage())));
                    }
                });

                // Nothing is returned, since the callback above posts the outcome.
                return null;
            }
        }

        new CompressionTask().execute(intent);
    }

    private static final String ACTION_QUERY_TASK_PHOTO = "com.nortetix.oa.services.TaskService.query.photo";
    private static final String ARG_ACTION_QUERY_TASK_PHOTO_TASK_ID = "com.nortetix.oa.services.TaskService.query.photo.task.id";
    private static final String ARG_ACTION_QUERY_TASK_PHOTO_USER_ID = "com.nortetix.oa.services.TaskService.query.photo.user.id";
    private static final String ARG_ACTION_QUERY_TASK_PHOTO_OPERATION_TYPE = "com.nortetix.oa.services.TaskService.query.photo.task.opType";
    public static Intent intentForQueryTaskPhotos(Context c,int taskId,int userId,int opType){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_QUERY_TASK_PHOTO);
        intent.putExtra(ARG_ACTION_QUERY_TASK_PHOTO_TASK_ID,taskId);
        intent.putExtra(ARG_ACTION_QUERY_TASK_PHOTO_USER_ID, userId);
        intent.putExtra(ARG_ACTION_QUERY_TASK_PHOTO_OPERATION_TYPE,opType);
        return intent;
    }
    private void taskPhotos(Intent intent){
        // All three values come from the intent and default to 0. Unlike the upload, the user here
        // need not be the logged-in one.
        int taskId = intent.getIntExtra(ARG_ACTION_QUERY_TASK_PHOTO_TASK_ID,0);
        int userId = intent.getIntExtra(ARG_ACTION_QUERY_TASK_PHOTO_USER_ID,0);
        int opType = intent.getIntExtra(ARG_ACTION_QUERY_TASK_PHOTO_OPERATION_TYPE,0);

        api.taskPhotos(taskId,userId,opType,new Callback<ArrayList<TaskPhotoDTO>>() {
            @Override
            public void success(ArrayList<TaskPhotoDTO> taskPhotoDTOs, Response response) {
                EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.QueryPhotoEvent(taskPhotoDTOs));
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed query posts null, while the upload and delete handlers post a failed
                // OpResult.
                EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.QueryPhotoEvent(null));
            }
        });
    }

    public static final String ACTION_DELETE_PHOTO = "com.nortetix.oa.services.TaskService.delete.photo";
    public static final String ARG_ACTION_DELETE_PHOTO_ID = "com.nortetix.oa.services.TaskService.delete.photo.id";
    public static Intent intentForDeletePhoto(Context c,int fileId){
        Intent intent = new Intent(c,TaskService.class);
        intent.setAction(ACTION_DELETE_PHOTO);
        intent.putExtra(ARG_ACTION_DELETE_PHOTO_ID,fileId);
        return intent;
    }
    private void deletePhoto(Intent intent){
        // fileId is the photo's file id on the server, and 0 is sent if the extra is missing.
        int fileId = intent.getIntExtra(ARG_ACTION_DELETE_PHOTO_ID,0);

        api.deletePhoto(fileId, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.DeletePhotoEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure becomes an OpResult with success false and the error message, so
                // DeletePhotoEvent never carries null on this path.
                EventBus.getDefault().post(new ScheduleTaskUploadImageFragment.DeletePhotoEvent(new OpResult(false,error.getMessage())));
            }
        });
    }
}
