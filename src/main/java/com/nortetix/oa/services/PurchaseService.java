/*
 * Runs purchase, stock and photo requests against the remote PurchaseAPI as an Android started
 * service. Each request arrives as an Intent whose action selects a handler in onStartCommand; the
 * handler reads the intent's extras, makes one asynchronous Retrofit call, and posts the result on
 * the default EventBus as an event type owned by the screen that shows it. The api field is built
 * in onCreate and shared by every handler, so it must exist before any intent is dispatched. Most
 * failures post the same event type with null or a failed result, so subscribers can stop waiting.
 */
package com.nortetix.oa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.MainActivity;
import com.nortetix.oa.activities.ProductListActivity;
import com.nortetix.oa.dto.InStockResult;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.OrderCountDTO;
import com.nortetix.oa.dto.OutStockItemDTO;
import com.nortetix.oa.dto.PurchaseDetailDTO;
import com.nortetix.oa.fragments.CartFragment;
import com.nortetix.oa.fragments.CheckPurchaseConfirmFragment;
import com.nortetix.oa.fragments.CheckPurchaseListFragment;
import com.nortetix.oa.fragments.POInStockFragment;
import com.nortetix.oa.fragments.POInStockUploadPhotoFragment;
import com.nortetix.oa.fragments.POOutStockDetailFragment;
import com.nortetix.oa.fragments.POOutStockLogFragment;
import com.nortetix.oa.fragments.POStockFragment;
import com.nortetix.oa.fragments.ProductListFragment;
import com.nortetix.oa.fragments.PurchaseAddServiceFragment;
import com.nortetix.oa.fragments.PurchaseDetailFragment;
import com.nortetix.oa.fragments.PurchaseListFragment;
import com.nortetix.oa.model.InStockPhoto;
import com.nortetix.oa.model.OutStockItem;
import com.nortetix.oa.model.PackageItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.ProductCategory;
import com.nortetix.oa.model.PurchaseBudget;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.model.Stock;
import com.nortetix.oa.rest.PurchaseAPI;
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

/**
 * Only started with startService: nothing binds, and results go back through EventBus events, not
 * through callbacks to the caller.
 */
public class PurchaseService extends Service {

    /**
     * Action strings picked up by onStartCommand. The public ones let other classes build intents
     * directly; the private ones can only be reached through the static intentFor factory methods
     * below.
     */
    public static final String ACTION_CHECK_PURCHASE = "com.nortetix.oa.services.PurchaseService.purchase.check";
    public static final String ACTION_CHECKING_PURCHASE_LIST = "com.nortetix.oa.services.PurchaseService.purchase.checking.list";
    public static final String ACTION_PURCHASE_ORDER_ITEM_OUT = "com.nortetix.oa.services.PurchaseService.purchase.order.item.out";
    public static final String ACTION_PURCHASE_ORDER_ITEM = "com.nortetix.oa.services.PurchaseService.purchase.order.item";
    public static final String ACTION_QUERY_PURCHASE_COUNT = "com.nortetix.oa.services.PurchaseService.purchase.query.count";
    public static final String ACTION_QUERY_PURCHASE_BUDGET_BY_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.purchase.budget.by.id";
    public static final String ACTION_QUERY_PURCHASE_BUDGET = "com.nortetix.oa.services.PurchaseService.purchase.budget";
    public static final String ACTION_QUERY_PURCHASE_OUT_STOCK_LOG_BY_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.purchase.outstocklog.by.id";

    public static final String ACTION_ADD_SERVICE = "com.nortetix.oa.services.PurchaseService.purchase.addService";
    private static final String ACTION_FIELD_STOCKS = "com.nortetix.oa.services.PurchaseService.Query.Stock";
    private static final String ACTION_QUERY_PACKAGE_ITEMS = "com.nortetix.oa.services.PurchaseService.Query.Package.Items";
    private static final String ACTION_IN_STOCK = "com.nortetix.oa.services.PurchaseService.InStock";
    private static final String ACTION_QUERY_PURCHASE_ORDER_PHOTO = "com.nortetix.oa.services.PurchaseService.query.photos";
    private static final String ACTION_UPLOAD_PHOTO = "com.nortetix.oa.services.PurchaseService.upload.photo";
    private static final String ACTION_DELETE_PHOTO = "com.nortetix.oa.services.PurchaseService.delete.photo";
    public static final String ACTION_PRODUCT_BY_ID = "com.nortetix.oa.services.PurchaseService.products.by.id";
    public static final String ACTION_PRODUCT_BY_CATEGORY = "com.nortetix.oa.services.PurchaseService.products";
    public static final String ACTION_PRODUCT_CATEGORIES = "com.nortetix.oa.services.PurchaseService.categories";
    public static final String ACTION_ADD_PURCHASE = "com.nortetix.oa.services.PurchaseService.add.purchase";
    private static final String ACTION_DELETE_PURCHASE = "com.nortetix.oa.services.PurchaseService.delete.purchase";
    public static final String ACTION_PURCHASE_LIST = "com.nortetix.oa.services.PurchaseService.purchase.list";
    public static final String ACTION_PURCHASE_DETAIL = "com.nortetix.oa.services.PurchaseService.purchase.detail";

    /**
     * Private extra keys, read back only by the handler that matches the factory which wrote them.
     */
    private static final String ARG_ACTION_IN_STOCK_PACKAGE = "com.nortetix.oa.services.PurchaseService.InStock.package";
    private static final String ARG_ACTION_IN_STOCK_ITEMS = "com.nortetix.oa.services.PurchaseService.InStock.items";
    private static final String ARG_ACTION_IN_STOCK_QUANTITIES = "com.nortetix.oa.services.PurchaseService.InStock.quantities";
    private static final String ARG_ACTION_UPLOAD_PHOTO_SUB_ORDER_ID = "com.nortetix.oa.services.PurchaseService.upload.photo.suborder.id";
    private static final String ARG_ACTION_QUERY_PURCHASE_ORDER_PHOTO = "com.nortetix.oa.services.PurchaseService.query.photos.suborder.id";
    private static final String ARG_ACTION_UPLOAD_PHOTO_PATH = "com.nortetix.oa.services.PurchaseService.upload.photo.path";
    private static final String ARG_ACTION_DELETE_PHOTO_ID = "com.nortetix.oa.services.PurchaseService.delete.photo.id";
    private static final String ARG_ACTION_DELETE_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.delete.purchase.id";


    /**
     * Public extra keys for intents that callers build themselves. Extras and the action live in
     * separate places in an Intent, so a key may share its text with an action string, as the
     * budget-by-purchase-id and out-stock-log pairs do.
     */
    public static final String KEY_PRODUCT_CATEGORY = "com.nortetix.oa.services.PurchaseService.key.category";
    public static final String KEY_PRODUCT_CATEGORY_KEY = "com.nortetix.oa.services.PurchaseService.key.category.key";
    public static final String KEY_PRODUCT_ID = "com.nortetix.oa.services.PurchaseService.key.productid";
    public static final String KEY_PURCHASE_ORDER_QUERY_TYPE = "com.nortetix.oa.services.PurchaseService.key.purchase.query.type";
    public static final String KEY_PURCHASE_ORDER_ID = "com.nortetix.oa.services.PurchaseService.key.purchase.id";
    public static final String KEY_CHECKING_PURCHASE_LIST_STATUS = "com.nortetix.oa.services.PurchaseService.key.purchase.checking.status";
    public static final String KEY_ACTION_CHECK_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.purchase.check.id";
    public static final String KEY_ACTION_CHECK_PURCHASE_ITEM_IDS = "com.nortetix.oa.services.PurchaseService.purchase.check.item.id";
    public static final String KEY_ACTION_CHECK_PURCHASE_ITEM_AMOUNTS = "com.nortetix.oa.services.PurchaseService.purchase.check.amount";
    public static final String KEY_ACTION_CHECK_PURCHASE_REMARK = "com.nortetix.oa.services.PurchaseService.purchase.check.remark";
    public static final String KEY_ACTION_CHECK_PURCHASE_OP_LOG = "com.nortetix.oa.services.PurchaseService.purchase.check.op.log";
    public static final String KEY_ACTION_CHECK_PURCHASE_CHECK_STATUS = "com.nortetix.oa.services.PurchaseService.purchase.check.status";
    public static final String KEY_ACTION_PURCHASE_ORDER_ITEM = "com.nortetix.oa.services.PurchaseService.purchase.order.item.id";
    public static final String KEY_ACTION_PURCHASE_ORDER_ITEM_OUT = "com.nortetix.oa.services.PurchaseService.purchase.order.item";
    public static final String KEY_ACTION_QUERY_PURCHASE_BUDGET_YEAR = "com.nortetix.oa.services.PurchaseService.purchase.budget.year";
    public static final String KEY_ACTION_QUERY_PURCHASE_BUDGET_MONTH = "com.nortetix.oa.services.PurchaseService.purchase.budget.month";
    public static final String KEY_ACTION_QUERY_PURCHASE_BUDGET_BY_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.purchase.budget.by.id";
    public static final String KEY_ACTION_QUERY_PURCHASE_OUT_STOCK_LOG_BY_PURCHASE_ID = "com.nortetix.oa.services.PurchaseService.purchase.outstocklog.by.id";

    public static final String KEY_ADD_PURCHASE_PRODUCT_ID = "com.nortetix.oa.services.PurchaseService.key.add.productid";
    public static final String KEY_ADD_PURCHASE_AMOUNT = "com.nortetix.oa.services.PurchaseService.key.add.amount";
    public static final String KEY_ADD_PURCHASE_REMARK = "com.nortetix.oa.services.PurchaseService.key.add.remark";

    public static final String KEY_ACTION_ADD_SERVICE_ITEM = "com.nortetix.oa.services.PurchaseService.purchase.addService.item";
    public static final String KEY_ACTION_ADD_SERVICE_TYPE = "com.nortetix.oa.services.PurchaseService.purchase.addService.type";
    public static final String KEY_ACTION_ADD_SERVICE_REMARK = "com.nortetix.oa.services.PurchaseService.purchase.addService.remark";
    public static final String KEY_ACTION_ADD_SERVICE_PHOTO = "com.nortetix.oa.services.PurchaseService.purchase.addService.photo";

    /**
     * Field worker
     */
    private static final String ACTION_FIELD_STOCKS_USER = "com.nortetix.oa.services.PurchaseService.Query.Stock.field";
    /**
     * Despite the ACTION_ prefix, this and the neighbouring Query.Stock.field constant are used
     * only as extra keys for intentForQueryStocks and fieldStocks.
     */
    private static final String ACTION_FIELD_STOCKS_ALL = "com.nortetix.oa.services.PurchaseService.Query.Stock.isAll";
    private static final String ACTION_QUERY_PACKAGE_ITEMS_PACKAGE = "com.nortetix.oa.services.PurchaseService.Query.Package.Items.package";

    /**
     * Retrofit client shared by every handler; null until onCreate runs. Android always calls
     * onCreate before onStartCommand.
     */
    PurchaseAPI api = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The endpoint is fixed at Constant.API_URL for the life of the service. Retrofit then
        // builds the PurchaseAPI implementation from the interface's annotations.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        api = adapter.create(PurchaseAPI.class);
    }

    /**
     * Returning null refuses binding, so the service is reached only through intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches by action string. Each handler only queues an asynchronous request and returns,
     * so this method returns quickly and many requests can be in flight at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action with no matching case does no work, and the service still reports
        // START_NOT_STICKY.
        switch (intent.getAction()) {
            case ACTION_PRODUCT_CATEGORIES:
                productCategories();
                break;
            case ACTION_PRODUCT_BY_CATEGORY:
                // Missing int extras fall back to 0 here and in the cases below, so a request sent
                // without its id goes to the server with 0.
                int category = intent.getIntExtra(KEY_PRODUCT_CATEGORY, 0);
                String key = intent.getStringExtra(KEY_PRODUCT_CATEGORY_KEY);
                productsByCategory(category, key);
                break;
            case ACTION_PRODUCT_BY_ID:
                String ids = intent.getStringExtra(KEY_PRODUCT_ID);
                productsByIds(ids);
                break;
            case ACTION_ADD_PURCHASE:
                String productIds = intent.getStringExtra(KEY_ADD_PURCHASE_PRODUCT_ID);
                String amounts = intent.getStringExtra(KEY_ADD_PURCHASE_AMOUNT);
                String remarks = intent.getStringExtra(KEY_ADD_PURCHASE_REMARK);
                addPurchase(productIds, amounts, remarks);
                break;
            case ACTION_DELETE_PURCHASE:
                deletePurchase(intent);
                break;
            case ACTION_PURCHASE_LIST:
                // The query type is sent to the server unchanged; this class does not interpret
                // it.
                int queryType = intent.getIntExtra(KEY_PURCHASE_ORDER_QUERY_TYPE, 0);
                purchaseOrderList(queryType);
                break;
            case ACTION_PURCHASE_DETAIL:
                int id = intent.getIntExtra(KEY_PURCHASE_ORDER_ID, 0);
                purchaseDetail(id);
                break;
            case ACTION_CHECKING_PURCHASE_LIST:
                int status = intent.getIntExtra(KEY_CHECKING_PURCHASE_LIST_STATUS, 0);
                checkingPurchaseOrderList(status);
                break;
            case ACTION_QUERY_PURCHASE_COUNT:
                checkPurchaseCount();
                break;
            case ACTION_CHECK_PURCHASE:
                checkPurchaseOrder(intent);
                break;
            case ACTION_PURCHASE_ORDER_ITEM:
                int itemId = intent.getIntExtra(KEY_ACTION_PURCHASE_ORDER_ITEM, 0);
                purchaseItem(itemId);
                break;
            case ACTION_PURCHASE_ORDER_ITEM_OUT:
                outStock(intent);
                break;
            case ACTION_QUERY_PURCHASE_BUDGET:
                queryBudget(intent);
                break;
            case ACTION_QUERY_PURCHASE_BUDGET_BY_PURCHASE_ID:
                queryBudgetByPurchaseID(intent);
                break;
            case ACTION_QUERY_PURCHASE_OUT_STOCK_LOG_BY_PURCHASE_ID:
                queryOutStockLogByPurchaseID(intent);
                break;
            case ACTION_ADD_SERVICE:
                addService(intent);
                break;

            /*
            * Field Worker
             */
            case ACTION_FIELD_STOCKS:
                // Field-worker requests. Their intents come from the static intentFor factories,
                // because the actions and keys they use are private.
                fieldStocks(intent);
                break;
            case ACTION_QUERY_PACKAGE_ITEMS:
                packageItems(intent);
                break;
            case ACTION_IN_STOCK:
                inStock(intent);
                break;
            case ACTION_QUERY_PURCHASE_ORDER_PHOTO:
                orderPhotos(intent);
                break;
            case ACTION_UPLOAD_PHOTO:
                uploadPhoto(intent);
                break;
            case ACTION_DELETE_PHOTO:
                deletePhoto(intent);
                break;
        }
        // If the process is killed, the system does not restart the service to redeliver pending
        // intents; unfinished requests are lost, and their subscribers get no event.
        return START_NOT_STICKY;
    }

    /**
     * Submits a review decision on a purchase order for the current user. The item ids and amounts
     * are passed as the caller built them, as strings; this class neither parses nor checks them.
     */
    private void checkPurchaseOrder(Intent intent) {
        int purchaseId = intent.getIntExtra(KEY_ACTION_CHECK_PURCHASE_ID, 0);
        String itemIds = intent.getStringExtra(KEY_ACTION_CHECK_PURCHASE_ITEM_IDS);
        String amounts = intent.getStringExtra(KEY_ACTION_CHECK_PURCHASE_ITEM_AMOUNTS);
        String remark = intent.getStringExtra(KEY_ACTION_CHECK_PURCHASE_REMARK);
        String log = intent.getStringExtra(KEY_ACTION_CHECK_PURCHASE_OP_LOG);
        // Unlike the other int extras, the check status defaults to 1 rather than 0 when the
        // caller leaves it out.
        int checkStatus = intent.getIntExtra(KEY_ACTION_CHECK_PURCHASE_CHECK_STATUS, 1);

        // NorteTixApplication supplies the acting user id at call time, so the request always
        // carries whichever user is current when the intent is handled.
        api.checkPurchaseOrder(NorteTixApplication.getInstance().getUserId(), purchaseId, checkStatus, itemIds, amounts, remark, log, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new CheckPurchaseConfirmFragment.CheckOrderEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or HTTP failure the event carries a localized server-access
                // message, not the Retrofit error text that most other handlers use.
                EventBus.getDefault().post(new CheckPurchaseConfirmFragment.CheckOrderEvent(new OpResult(false, getString(R.string.access_server_error))));
            }
        });
    }

    /**
     * The stockId argument is stored under the purchase-order-item key, and purchaseItem sends it
     * as the item id.
     */
    public static Intent intentForPurchaseItem(Context context, int stockId) {
        Intent intent = new Intent(context, PurchaseService.class);
        intent.setAction(ACTION_PURCHASE_ORDER_ITEM);
        intent.putExtra(KEY_ACTION_PURCHASE_ORDER_ITEM, stockId);
        return intent;
    }

    /**
     * Fetches one purchase order item for the out-stock detail screen.
     */
    private void purchaseItem(int id) {
        api.purchaseItem(id, new Callback<PurchaseOrderItem>() {
            @Override
            public void success(PurchaseOrderItem purchaseOrderItem, Response response) {
                EventBus.getDefault().post(new POOutStockDetailFragment.QueryOutStockDetailEvent(purchaseOrderItem));
            }

            @Override
            public void failure(RetrofitError error) {
                // A null item in the event is how the subscriber tells a failed lookup from a
                // successful one.
                EventBus.getDefault().post(new POOutStockDetailFragment.QueryOutStockDetailEvent(null));
            }
        });
    }



    /**
     * OutStockItemDTO travels as a Parcelable extra, so it reaches the service as a copy and
     * changes made by the caller afterwards are not seen.
     */
    public static Intent intentForOutStock(Context context, OutStockItemDTO item) {
        Intent intent = new Intent(context, PurchaseService.class);
        intent.setAction(ACTION_PURCHASE_ORDER_ITEM_OUT);
        intent.putExtra(KEY_ACTION_PURCHASE_ORDER_ITEM_OUT, item);
        return intent;
    }

    /**
     * Sends the whole parceled DTO as the request body; it is not checked here first.
     */
    private void outStock(Intent intent) {
        OutStockItemDTO item = intent.getParcelableExtra(KEY_ACTION_PURCHASE_ORDER_ITEM_OUT);
        api.outStock(item, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new POOutStockDetailFragment.OutStockEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure text comes from RetrofitError's toString via string concatenation, so it
                // differs from the getMessage text used elsewhere.
                EventBus.getDefault().post(new POOutStockDetailFragment.OutStockEvent(new OpResult(false, error + "")));
            }
        });
    }

    /**
     * Year and month default to 0 when absent; the budget returned is for the current user.
     */
    private void queryBudget(Intent intent) {
        int year = intent.getIntExtra(KEY_ACTION_QUERY_PURCHASE_BUDGET_YEAR, 0);
        int month = intent.getIntExtra(KEY_ACTION_QUERY_PURCHASE_BUDGET_MONTH, 0);
        api.queryBudget(NorteTixApplication.getInstance().getUserId(), year, month, new Callback<PurchaseBudget>() {
            @Override
            public void success(PurchaseBudget purchaseBudget, Response response) {
                EventBus.getDefault().post(new CartFragment.QueryBudgetEvent(purchaseBudget));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new CartFragment.QueryBudgetEvent(null));
            }
        });
    }

    /**
     * Posts the same CartFragment.QueryBudgetEvent as queryBudget, so a subscriber cannot tell
     * from the event which of the two queries produced it.
     */
    private void queryBudgetByPurchaseID(Intent intent) {
        int id = intent.getIntExtra(KEY_ACTION_QUERY_PURCHASE_BUDGET_BY_PURCHASE_ID, 0);
        api.queryBudgetByPurchaseID(id, new Callback<PurchaseBudget>() {
            @Override
            public void success(PurchaseBudget purchaseBudget, Response response) {
                EventBus.getDefault().post(new CartFragment.QueryBudgetEvent(purchaseBudget));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new CartFragment.QueryBudgetEvent(null));
            }
        });
    }

    private void queryOutStockLogByPurchaseID(Intent intent) {
        int id = intent.getIntExtra(KEY_ACTION_QUERY_PURCHASE_OUT_STOCK_LOG_BY_PURCHASE_ID, 0);
        api.queryOutStockLogByPurchaseID(id, new Callback<ArrayList<OutStockItem>>() {
            @Override
            public void success(ArrayList<OutStockItem> items, Response response) {
                EventBus.getDefault().post(new POOutStockLogFragment.QueryPurchaseOrderOutStockLogEvent(items));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new POOutStockLogFragment.QueryPurchaseOrderOutStockLogEvent(null));
            }
        });
    }

    /**
     * Fetches the current user's order counts for MainActivity.
     */
    private void checkPurchaseCount() {
        api.purchaseOrderCount(NorteTixApplication.getInstance().getUserId(), new Callback<OrderCountDTO>() {
            @Override
            public void success(OrderCountDTO orderCountDTO, Response response) {
                EventBus.getDefault().post(new MainActivity.QueryOrderCountEvent(orderCountDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure this posts an empty OrderCountDTO instead of null, so the subscriber
                // always gets an object and sees default counts.
                EventBus.getDefault().post(new MainActivity.QueryOrderCountEvent(new OrderCountDTO()));
            }
        });
    }

    /**
     * Lists the orders that wait for review by the current user, filtered by a status code the
     * server defines. Failures are logged at debug level and then reported as a null list.
     */
    private void checkingPurchaseOrderList(int status) {
        api.checkingPurchaseOrderList(NorteTixApplication.getInstance().getUserId(), status, new Callback<ArrayList<PurchaseOrder>>() {
            @Override
            public void success(ArrayList<PurchaseOrder> purchaseOrders, Response response) {
                EventBus.getDefault().post(new CheckPurchaseListFragment.QueryPurchaseOrdersEvent(purchaseOrders));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("PurchaseService", error + "");
                EventBus.getDefault().post(new CheckPurchaseListFragment.QueryPurchaseOrdersEvent(null));
            }
        });
    }

    /**
     * Splits the detail response into items, steps, services and sub-order ids so the detail
     * fragment gets them as separate event fields.
     */
    private void purchaseDetail(int id) {
        api.purchaseDetail(id, new Callback<PurchaseDetailDTO>() {
            @Override
            public void success(PurchaseDetailDTO purchaseDetailDTO, Response response) {
                // Assumes a non-null body on success; the getters are called directly on
                // purchaseDetailDTO.
                EventBus.getDefault().post(new PurchaseDetailFragment.QueryDetailEvent(purchaseDetailDTO.getItems()
                        , purchaseDetailDTO.getSteps()
                        , purchaseDetailDTO.getServices()
                        , purchaseDetailDTO.getArrSubOrderID()));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure sets all four fields to null, so a subscriber can test any one of them
                // to detect an error.
                EventBus.getDefault().post(new PurchaseDetailFragment.QueryDetailEvent(null, null, null, null));
            }
        });
    }

    /**
     * Lists the current user's own purchase orders. This is separate from
     * checkingPurchaseOrderList: it posts a different event type, so the two lists never overwrite
     * each other's screen.
     */
    private void purchaseOrderList(int queryType) {
        api.purchaseOrderList(NorteTixApplication.getInstance().getUserId(), queryType, new Callback<ArrayList<PurchaseOrder>>() {
            @Override
            public void success(ArrayList<PurchaseOrder> purchaseOrders, Response response) {
                EventBus.getDefault().post(new PurchaseListFragment.QueryPurchaseOrdersEvent(purchaseOrders));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("PurchaseService", error + "");
                EventBus.getDefault().post(new PurchaseListFragment.QueryPurchaseOrdersEvent(null));
            }
        });
    }

    /**
     * Creates a purchase from the cart. Product ids, amounts and remarks arrive as single strings
     * and go to the server in that form.
     */
    private void addPurchase(String productIds, String amounts, String remarks) {
        api.addPurchase(NorteTixApplication.getInstance().getUserId(), productIds, amounts, remarks, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new CartFragment.AddPurchaseEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new CartFragment.AddPurchaseEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    /**
     * The action and id key are private, so deleting a purchase is only possible through this
     * factory.
     */
    public static Intent intentForDeletePurchase(Context context, int purchaseId) {
        Intent intent = new Intent(context, PurchaseService.class);
        intent.setAction(ACTION_DELETE_PURCHASE);
        intent.putExtra(ARG_ACTION_DELETE_PURCHASE_ID, purchaseId);
        return intent;
    }

    /**
     * Result or failure goes to PurchaseDetailFragment, the screen expected to have started the
     * delete.
     */
    private void deletePurchase(Intent intent) {
        final int id = intent.getIntExtra(ARG_ACTION_DELETE_PURCHASE_ID, 0);
        api.deletePurchase(id, new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PurchaseDetailFragment.DeletePurchaseEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new PurchaseDetailFragment.DeletePurchaseEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    /**
     * Loads products for a category, with key as an extra filter string sent to the server.
     */
    private void productsByCategory(int category, String key) {
        api.productsByCategory(category, key, new Callback<ArrayList<Product>>() {
            @Override
            public void success(ArrayList<Product> products, Response response) {
                EventBus.getDefault().post(new ProductListFragment.QueryProductEvent(products));
            }

            // No event is posted on failure, so a subscriber waiting for QueryProductEvent hears
            // nothing back; a screen that shows progress until the event arrives needs its own
            // timeout.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Loads the products for the given id string to fill the cart; like productsByCategory, it
     * posts nothing on failure.
     */
    private void productsByIds(String ids) {
        api.productsByProductIds(ids, new Callback<ArrayList<Product>>() {
            @Override
            public void success(ArrayList<Product> products, Response response) {
                EventBus.getDefault().post(new CartFragment.QueryProductEvent(products));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Loads all product categories for ProductListActivity; failures post no event.
     */
    private void productCategories() {
        api.categories(new Callback<ArrayList<ProductCategory>>() {
            @Override
            public void success(ArrayList<ProductCategory> productCategories, Response response) {
                EventBus.getDefault().post(new ProductListActivity.QueryCategoryEvent(productCategories));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Adds a service request to a purchase item, with an optional photo attachment.
     */
    private void addService(Intent intent) {
        int itemId = intent.getIntExtra(KEY_ACTION_ADD_SERVICE_ITEM, 0);
        String type = intent.getStringExtra(KEY_ACTION_ADD_SERVICE_TYPE);
        String remark = intent.getStringExtra(KEY_ACTION_ADD_SERVICE_REMARK);
        String photoPath = intent.getStringExtra(KEY_ACTION_ADD_SERVICE_PHOTO);
        // An empty photo path sends null for the file part, so the request goes out with no photo;
        // callers must pass an empty string, not null, when there is no photo. A non-empty path is
        // sent as an image/jpeg file read from disk when the request runs.
        api.addService(itemId, remark, type, photoPath.isEmpty() ? null : new TypedFile("image/jpeg", new File(photoPath)), new Callback<OpResult>() {
            @Override
            public void success(OpResult opResult, Response response) {
                EventBus.getDefault().post(new PurchaseAddServiceFragment.AddServiceEvent(opResult));
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new PurchaseAddServiceFragment.AddServiceEvent(new OpResult(false, error.getMessage())));
            }
        });
    }

    /**
     * Builds the stock query for a field worker. isAll is passed to the server as a flag, with its
     * meaning left to the server.
     */
    public static Intent intentForQueryStocks(Context context, int user, boolean isAll){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_FIELD_STOCKS);
        i.putExtra(ACTION_FIELD_STOCKS_USER, user);
        i.putExtra(ACTION_FIELD_STOCKS_ALL, isAll);
        return i;
    }

    /**
     * Missing extras fall back to user 0 and isAll false.
     */
    private void fieldStocks(Intent intent){
        api.fieldStocks(intent.getIntExtra(ACTION_FIELD_STOCKS_USER, 0)
                , intent.getBooleanExtra(ACTION_FIELD_STOCKS_ALL, false)
                , new Callback<ArrayList<Stock>>() {
                    @Override
                    public void success(ArrayList<Stock> stocks, Response response) {
                        EventBus.getDefault().post(new POStockFragment.QueryStockEvent(stocks));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new POStockFragment.QueryStockEvent(null));
                    }
                });
    }

    /**
     * Package id 0 is what packageItems sends when this extra is missing.
     */
    public static Intent intentForQueryPackageItems(Context context, int packageId){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_QUERY_PACKAGE_ITEMS);
        i.putExtra(ACTION_QUERY_PACKAGE_ITEMS_PACKAGE, packageId);
        return i;
    }

    /**
     * Loads the items in one package for the in-stock screen; a null list signals failure.
     */
    private void packageItems(Intent intent){
        api.packageItems(intent.getIntExtra(ACTION_QUERY_PACKAGE_ITEMS_PACKAGE, 0),
                new Callback<ArrayList<PackageItem>>() {
                    @Override
                    public void success(ArrayList<PackageItem> packageItems, Response response) {
                        EventBus.getDefault().post(new POInStockFragment.QueryPackageEvent(packageItems));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new POInStockFragment.QueryPackageEvent(null));
                    }
                });
    }

    /**
     * Items and quantities are caller-built strings that the server reads together; nothing here
     * checks that their entries match up.
     */
    public static Intent intentForInStock(Context context, int packageId, String items, String quantities){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_IN_STOCK);
        i.putExtra(ARG_ACTION_IN_STOCK_PACKAGE, packageId);
        i.putExtra(ARG_ACTION_IN_STOCK_ITEMS, items);
        i.putExtra(ARG_ACTION_IN_STOCK_QUANTITIES, quantities);
        return i;
    }

    /**
     * Records a package's arrival. The result type InStockResult carries more than an OpResult,
     * and the failure case fills that extra value with 0.
     */
    private void inStock(Intent intent){
        api.inStock(intent.getIntExtra(ARG_ACTION_IN_STOCK_PACKAGE, 0),
                intent.getStringExtra(ARG_ACTION_IN_STOCK_ITEMS),
                intent.getStringExtra(ARG_ACTION_IN_STOCK_QUANTITIES),
                new Callback<InStockResult>() {
                    @Override
                    public void success(InStockResult opResult, Response response) {
                        EventBus.getDefault().post(new POInStockFragment.InStockEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The third constructor argument is 0 on failure; subscribers should check
                        // the success flag before using it.
                        EventBus.getDefault().post(new POInStockFragment.InStockEvent(new InStockResult(false, error.getMessage(), 0)));
                    }
                });
    }

    /**
     * Lists the photos attached to one sub-order.
     */
    public static Intent intentForQueryPhotos(Context context, int subOrderId){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_QUERY_PURCHASE_ORDER_PHOTO);
        i.putExtra(ARG_ACTION_QUERY_PURCHASE_ORDER_PHOTO, subOrderId);
        return i;
    }

    /**
     * A null list in QueryPhotoEvent signals a failed fetch, as opposed to an empty list for a
     * sub-order with no photos.
     */
    private void orderPhotos(Intent intent){
        api.photoList(intent.getIntExtra(ARG_ACTION_QUERY_PURCHASE_ORDER_PHOTO, 0),
                new Callback<ArrayList<InStockPhoto>>() {
                    @Override
                    public void success(ArrayList<InStockPhoto> inStockPhotos, Response response) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.QueryPhotoEvent(inStockPhotos));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.QueryPhotoEvent(null));
                    }
                });
    }

    /**
     * The path must point to a local file; uploadPhoto processes that file in place before sending
     * it.
     */
    public final static Intent intentForUploadPhoto(Context context, int subOrderId, String uploadPath){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_UPLOAD_PHOTO);
        i.putExtra(ARG_ACTION_UPLOAD_PHOTO_SUB_ORDER_ID, subOrderId);
        i.putExtra(ARG_ACTION_UPLOAD_PHOTO_PATH, uploadPath);
        return i;
    }

    /**
     * Runs FileUtil.codec on the photo file on an AsyncTask background thread, so that file work
     * stays off the main thread, then uploads the same path.
     */
    private void uploadPhoto(final Intent intent){
        // A local class keeps the task private to this method; the intent it reads comes in as the
        // execute argument, intents[0].
        class CompressionTask extends AsyncTask<Intent, Void, Void> {

            @Override
            protected Void doInBackground(Intent... intents) {
                final String path = intents[0].getStringExtra(ARG_ACTION_UPLOAD_PHOTO_PATH);
                // Must finish before the TypedFile below is created, because the upload sends
                // whatever is at path after this call.
                FileUtil.codec(path);

                // The upload is itself asynchronous, so doInBackground only queues it and returns;
                // the AddPhotoEvent is posted later by Retrofit's callback. The media type sent
                // here is image/jpg.
                api.uploadFile(intents[0].getIntExtra(ARG_ACTION_UPLOAD_PHOTO_SUB_ORDER_ID, 0), new TypedFile("image/jpg", new File(path)), new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.AddPhotoEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.AddPhotoEvent(new OpResult(false, error.getMessage())));
                    }
                });
                // The task has no result; the outcome reaches subscribers only as the
                // AddPhotoEvent posted by the callback.
                return null;
            }
        }
        // Uses AsyncTask's default executor, so the file steps of several uploads may run one
        // after another rather than at the same time.
        new CompressionTask().execute(intent);
    }

    /**
     * The id is the photo's own id, which identifies the photo to delete on the server.
     */
    public static Intent intentForDeletePhoto(Context context, int id){
        Intent i = new Intent(context, PurchaseService.class);
        i.setAction(ACTION_DELETE_PHOTO);
        i.putExtra(ARG_ACTION_DELETE_PHOTO_ID, id);
        return i;
    }

    /**
     * Reports the outcome to POInStockUploadPhotoFragment; failures carry the Retrofit error
     * message in a failed OpResult.
     */
    private void deletePhoto(Intent intent){
        api.deletePhoto(intent.getIntExtra(ARG_ACTION_DELETE_PHOTO_ID, 0),
                new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.DeletePhotoEvent(opResult));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EventBus.getDefault().post(new POInStockUploadPhotoFragment.DeletePhotoEvent(new OpResult(false, error.getMessage())));
                    }
                });
    }

}
