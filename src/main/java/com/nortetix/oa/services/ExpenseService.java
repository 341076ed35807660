/*
 * Performs expense operations for fragments. Each Intent action started on the service is
 * dispatched in onStartCommand to a handler that calls the Retrofit ExpenseAPI and reports through
 * an EventBus event nested in the requesting fragment. Adding an expense takes two phases: first a
 * CompressionTask processes and uploads each local image synchronously on a background thread,
 * swapping local paths for server paths; then, on the main thread, addExpense submits the expense
 * with the paths joined. Fetch and list operations post null on failure, while write operations
 * post a failed OpResult. The current user's ID comes from the NorteTixApplication singleton.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.dto.CheckExpenseDTO;
import com.nortetix.oa.dto.ExpenseAddDTO;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.fragments.CheckExpenseDetailFragment;
import com.nortetix.oa.fragments.CheckExpenseListFragment;
import com.nortetix.oa.fragments.ExpenseAddFragment;
import com.nortetix.oa.fragments.ExpenseDetailFragment;
import com.nortetix.oa.fragments.ExpenseListFragment;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.rest.ExpenseAPI;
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

public class ExpenseService extends Service {
    /**
     * Action strings route commands in onStartCommand.
     */
    public static final String ACTION_ADD_EXPENSE = "com.nortetix.oa.services.ExpenseService.add.expense";
    public static final String ACTION_QUERY_EXPENSE = "com.nortetix.oa.services.ExpenseService.query.expense";
    public static final String ACTION_QUERY_EXPENSE_DETAIL = "com.nortetix.oa.services.ExpenseService.query.expense.detail";
    public static final String ACTION_QUERY_CHECKING_EXPENSE = "com.nortetix.oa.services.ExpenseService.query.checking.expense";
    public static final String ACTION_CHECK_EXPENSE = "com.nortetix.oa.services.ExpenseService.check.expense";
    public static final String ACTION_DELETE_EXPENSE = "com.nortetix.oa.services.ExpenseService.delete.expense";

    /**
     * Extra keys. Several use the same string as their action, which causes no clash because
     * actions and extras are looked up separately.
     */
    public static final String KEY_ACTION_ADD_EXPENSE = "com.nortetix.oa.services.ExpenseService.add.expense";
    public static final String KEY_ACTION_QUERY_EXPENSE = "com.nortetix.oa.services.ExpenseService.query.expense.type";
    public static final String KEY_ACTION_QUERY_EXPENSE_DETAIL = "com.nortetix.oa.services.ExpenseService.query.expense.detail";
    public static final String KEY_ACTION_QUERY_CHECKING_EXPENSE = "com.nortetix.oa.services.ExpenseService.query.checking.expense";
    public static final String KEY_ACTION_CHECK_EXPENSE = "com.nortetix.oa.services.ExpenseService.check.expense";
    public static final String KEY_ACTION_DELETE_EXPENSE = "com.nortetix.oa.services.ExpenseService.delete.expense.id";


    /**
     * Proxy created in the constructor and shared by all handlers and by CompressionTask.
     */
    ExpenseAPI api = null;

    public ExpenseService() {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        api = adapter.create(ExpenseAPI.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adding starts a fresh CompressionTask, whose synchronous uploads run off the main
        // thread; the other actions call their asynchronous handlers directly, and unmatched
        // actions do nothing.
        switch (intent.getAction()) {
            case ACTION_ADD_EXPENSE:
                new CompressionTask().execute(intent);
                break;
            case ACTION_QUERY_EXPENSE:
                myExpenses(intent);
                break;
            case ACTION_QUERY_EXPENSE_DETAIL:
                expenseDetail(intent);
                break;
            case ACTION_QUERY_CHECKING_EXPENSE:
                myCheckingExpenses(intent);
                break;
            case ACTION_CHECK_EXPENSE:
                checkExpense(intent);
                break;
            case ACTION_DELETE_EXPENSE:
                deleteExpense(intent);
                break;
        }
        // The service is not restarted with a null intent after its process is killed.
        return START_NOT_STICKY;
    }

    private void deleteExpense(Intent intent) {
        // A missing extra defaults to 0 and is still sent.
        int expenseID = intent.getIntExtra(KEY_ACTION_DELETE_EXPENSE, 0);
        api.deleteExpense(expenseID, new Callback<OpResult>() {
            @Override
            public void success(OpResult s, Response response) {
                EventBus.getDefault().post(new ExpenseDetailFragment.DeleteExpenseEvent(s));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new ExpenseDetailFragment.DeleteExpenseEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    /**
     * Uploads the expense's images one at a time before the expense itself is submitted; the error
     * field carries a failure from the background thread to onPostExecute.
     */
    private class CompressionTask extends AsyncTask<Intent, Void, ExpenseAddDTO> {

        /**
         * Set only when an upload throws and null otherwise. Each command gets its own task, so an
         * error never carries over to a later command.
         */
        RetrofitError error;

        @Override
        protected ExpenseAddDTO doInBackground(Intent... intents) {
            ExpenseAddDTO expense = intents[0].getParcelableExtra(KEY_ACTION_ADD_EXPENSE);
            // At this point the parcelled DTO's image list holds local file paths.
            ArrayList<String> images = expense.images;
            ArrayList<String> uploadedPaths = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                // FileUtil.codec finishes before the upload reads the file at the same path.
                FileUtil.codec(images.get(i));
                UploadFileRespDTO respDTO;
                try {
                    // This uploadFile overload takes no Callback, so it blocks this background
                    // thread and throws RetrofitError on failure instead of calling back.
                    respDTO = api.uploadFile(new TypedFile("image/jpg",
                            new File(images.get(i))));
                } catch (RetrofitError e) {
                    error = e;
                    // Stops at the first failed upload. Images uploaded before it stay on the
                    // server, and the expense is not submitted.
                    return null;
                }
                // Server paths keep the order of the local images: two local files give two server
                // paths in the same positions.
                uploadedPaths.add(respDTO.Path);
            }
            // Replaces the local paths so that addExpense sends only server paths.
            expense.images = uploadedPaths;
            return expense;
        }

        @Override
        protected void onPostExecute(ExpenseAddDTO	expense) {
            // onPostExecute runs on the main thread; a null expense arrives only when error has
            // been set.
            if (error != null) {
                EventBus.getDefault().post(new ExpenseAddFragment.AddExpenseEvent(new OpResult(false,
                        getString(R.string.access_server_error) + ":" + error.getMessage())));
                return;
            }
            addExpense(expense);
        }
    }

    private void addExpense(ExpenseAddDTO expense) {

        // Joins the server paths with commas: ["p1","p2"] builds "p1,p2,", and the trailing comma
        // is cut to give "p1,p2"; an empty list gives an empty string.
        String paths = "";
        for (String p : expense.images) {
            paths += p + ",";
        }
        if (paths.length() > 0) {
            paths = paths.substring(0, paths.length() - 1);
        } else {
            paths = "";
        }
        // The user ID is read from the application at submit time, not from the DTO.
        api.addExpense(expense.expenseId,
                NorteTixApplication.getInstance().getUserId(),
                expense.amounts,expense.items,expense.remarks,
                paths, expense.field, expense.receiver,
                new Callback<OpResult>() {
                    @Override
                    public void success(OpResult addExpenseEventDTO, Response response) {
                        //通知Fragment
                        EventBus.getDefault().post(new ExpenseAddFragment.AddExpenseEvent(addExpenseEventDTO));
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // The failure text is the access_server_error string resource, a colon and
                        // the Retrofit message, the same format as an upload failure in
                        // CompressionTask.
                        EventBus.getDefault().post(new ExpenseAddFragment.AddExpenseEvent(new OpResult(false,
                                getString(R.string.access_server_error) + ":" + error.getMessage())));
                    }
                });
    }

    private void myExpenses(Intent intent) {
        // queryType defaults to 0 when absent and is passed straight to the API along with the
        // current user's ID.
        int userID = NorteTixApplication.getInstance().getUserId();
        int queryType = intent.getIntExtra(KEY_ACTION_QUERY_EXPENSE, 0);
        api.myExpenses(userID, queryType, new Callback<ArrayList<Expense>>() {
            @Override
            public void success(ArrayList<Expense> expenses, Response response) {
                //通知Fragment
                EventBus.getDefault().post(new ExpenseListFragment.QueryExpenseEvent(expenses));
            }

            @Override
            public void failure(RetrofitError error) {
                // null signals failure to ExpenseListFragment, as distinct from an empty list.
                EventBus.getDefault().post(new ExpenseListFragment.QueryExpenseEvent(null));
            }
        });
    }

    private void expenseDetail(Intent intent) {
        int expenseID = intent.getIntExtra(KEY_ACTION_QUERY_EXPENSE_DETAIL, 0);
        api.expenseDetail(expenseID, new Callback<Expense>() {
            @Override
            public void success(Expense expense, Response response) {
                //通知Fragment
                EventBus.getDefault().post(new ExpenseDetailFragment.QueryExpenseDetailEvent(expense));
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed detail load posts null rather than an Expense.
                EventBus.getDefault().post(new ExpenseDetailFragment.QueryExpenseDetailEvent(null));
            }
        });
    }

    private void myCheckingExpenses(Intent intent) {
        int userID = NorteTixApplication.getInstance().getUserId();
        // The status filter defaults to 0 when the extra is absent.
        int checkingStatus = intent.getIntExtra(KEY_ACTION_QUERY_CHECKING_EXPENSE, 0);
        api.myCheckingExpenses(userID, checkingStatus, new Callback<ArrayList<Expense>>() {
            @Override
            public void success(ArrayList<Expense> expenses, Response response) {
                //通知Fragment
                EventBus.getDefault().post(new CheckExpenseListFragment.QueryExpenseEvent(expenses));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new CheckExpenseListFragment.QueryExpenseEvent(null));
            }
        });
    }

    private void checkExpense(Intent intent) {
        // Requires a CheckExpenseDTO extra. The current user's ID is sent first, then the DTO's
        // expense ID, new status, remark and urgency flag.
        CheckExpenseDTO checkExpenseDTO = intent.getParcelableExtra(KEY_ACTION_CHECK_EXPENSE);
        int userID = NorteTixApplication.getInstance().getUserId();
        api.checkExpense(userID, checkExpenseDTO.expenseID,
                checkExpenseDTO.checkingStatus, checkExpenseDTO.remark,
                checkExpenseDTO.isUrgent, new Callback<OpResult>() {
                    @Override
                    public void success(OpResult operationResult, Response response) {
                        EventBus.getDefault().post(new CheckExpenseDetailFragment.CheckExpenseEvent(operationResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The failure message here is only the resource string, without the
                        // Retrofit message that addExpense appends.
                        EventBus.getDefault().post(new CheckExpenseDetailFragment.CheckExpenseEvent(
                                new OpResult(false, getString(R.string.access_server_error))));
                    }

                });
    }


}
