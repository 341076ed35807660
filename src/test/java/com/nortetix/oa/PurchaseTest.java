/*
 * Exercises the purchase and stock screens: browsing the catalogue, submitting the cart, viewing
 * and deleting a request, and asking for service on an item. It also covers a manager checking an
 * order, receiving a package into stock, receipt photos, and issuing stock to staff. Setup builds
 * up in layers, each helper calling the one before it: ordered creates order 1, approved adds both
 * approvals, and received takes package 1 into stock, with issued recording a later issue on top.
 * Several tests recreate a screen before its data loads, to see that nothing is shown twice.
 */
package com.nortetix.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.nortetix.oa.activities.CartActivity_;
import com.nortetix.oa.activities.CheckPurchaseActivity_;
import com.nortetix.oa.activities.CheckPurchaseConfirmActivity_;
import com.nortetix.oa.activities.CheckPurchaseListActivity_;
import com.nortetix.oa.activities.CheckPurchaseResultActivity_;
import com.nortetix.oa.activities.POInStockActivity_;
import com.nortetix.oa.activities.POInStockUploadPhotoActivity;
import com.nortetix.oa.activities.POInStockUploadPhotoActivity_;
import com.nortetix.oa.activities.POOutStockActivity_;
import com.nortetix.oa.activities.POOutStockDetailActivity_;
import com.nortetix.oa.activities.POOutStockLogActivity_;
import com.nortetix.oa.activities.POStockActivity_;
import com.nortetix.oa.activities.ProductDetailActivity;
import com.nortetix.oa.activities.ProductDetailActivity_;
import com.nortetix.oa.activities.ProductListActivity_;
import com.nortetix.oa.activities.PurchaseAddServiceActivity_;
import com.nortetix.oa.activities.PurchaseDetailActivity_;
import com.nortetix.oa.activities.PurchaseListActivity_;
import com.nortetix.oa.adapters.PurchaseOrderItemAdapter;
import com.nortetix.oa.dto.PurchaseDetailDTO;
import com.nortetix.oa.fragments.POInStockUploadPhotoFragment;
import com.nortetix.oa.model.CartItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.utils.CartUtil;
import com.nortetix.oa.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase and stock jobs. What other people did before a job (the staff member's
 * request, the checkers' approvals, a received package, an issue of stock) is posted straight to
 * the stub server, as their own devices would have posted it.
 */
public class PurchaseTest extends Host {

    /** A camera app is on the device. */
    @Before
    public void device() {
        installCamera();
    }

    /** Staff asks for 3 pens (item 1) and a ream of paper (item 2): order 1, amount 8.70. */
    private static void ordered() {
        // The amount is 3 × 1.5 + 1 × 4.2 = 8.70, using the pen and paper prices the cart test
        // shows. Products, amounts and remarks pair up by position.
        call("Purchase/AddPurchase", "user=3&productIds=1,2&amounts=3,1&remarks=Office,Desk");
    }

    /** Manager and boss approve order 1; the supplier ships it as package 1. */
    private static void approved() {
        ordered();
        // Checker 2 approves before checker 1, the order in which the order's checking steps are
        // listed.
        for (int checker : new int[]{2, 1}) {
            // Each approval keeps the items and amounts unchanged and sends an empty operation
            // log.
            call("Purchase/CheckingProcess", "userId=" + checker + "&purchaseId=1&checkingStatus=1&itemIds=1,2&amounts=3,1&remark=Fine&opLog=");
        }
    }

    /** Package 1 is received at Head Office: stock 1 (3 pens) and 2 (1 ream), sub-order 1. */
    private static void received() {
        approved();
        // Item ids and quantities pair up by position, and each list ends in a comma. The
        // quantities match the approved 3 pens and 1 ream.
        call("Purchase/InStock", "package=1&itemIds=1,2,&quantities=3.0,1.0,");
    }

    private static void issued(int item, double quantity) {
        // The issue goes to user 3 as Clerk, and the stock id is set equal to the item id, which
        // matches the stocks that received creates.
        call("Purchase/OutStock", "{\"ItemID\":" + item + ",\"UserID\":3,\"Post\":\"Clerk\",\"Quantity\":" + quantity + ",\"StockID\":" + item + "}");
    }

    /** The count of orders waiting for the user that the main screen's notice shows. */
    private static int waitingFor(int user) {
        String counts = call("Purchase/GetPurchaseCountByUser?userId=" + user, null);
        // Gson reads the count as a Double inside a raw Map, so it is taken as a Number and
        // narrowed to an int.
        return ((Number) new Gson().fromJson(counts, Map.class).get("CheckingCount")).intValue();
    }

    private static void has(String text, String... parts) {
        // The whole text is the failure message, so a failing part shows what was actually on the
        // screen.
        for (String part : parts) assertTrue(text, text.contains(part));
    }

    /** Starts the screen without waiting for the server's answers; the test closes it. */
    private static <T extends Activity> ActivityController<T> loading(Class<T> cls, Intent intent) {
        // setup brings the screen to resumed, but nothing waits for the server's answers. Callers
        // can therefore act or recreate while data is still on its way, and must destroy the
        // controller themselves.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The manager's list of orders to check, as checkOrder left it. */
    private CheckPurchaseListActivity_ checkList;

    /** Staff opens their order list and taps order 1. */
    private PurchaseDetailActivity_ detail() {
        loginAs(3, "Carol Staff");
        PurchaseListActivity_ list = open(PurchaseListActivity_.class, null);
        // Row 0 is order 1, the only order these tests create.
        rows(list, R.id.fragment_purchase_list_recyclerview).getChildAt(0).performClick();
        return follow(list, PurchaseDetailActivity_.class);
    }

    /** Manager opens the orders to check, taps order 1, and submits the check screen as it is or edited. */
    private CheckPurchaseConfirmActivity_ checkOrder(String pens) {
        loginAs(2, "Bob Manager");
        // The list is kept in checkList so a test can come back to it after the check screen.
        CheckPurchaseListActivity_ list = checkList = open(CheckPurchaseListActivity_.class, null);
        rows(list, R.id.fragment_purchase_list_recyclerview).getChildAt(0).performClick();
        CheckPurchaseActivity_ check = follow(list, CheckPurchaseActivity_.class);
        cover(check);
        // The budget line shows 5000.0, with 8.7 already used by order 1.
        has(shown(check, R.id.tv_budget_result), ": 5000.0, used: 8.7");
        ((EditText) rows(check, R.id.fragment_purchase_detail_item_container).getChildAt(0)
                .findViewById(R.id.recyclerview_item_purchase_item_detail_quantity_tv)).setText(pens);
        // Only 3 or 2 pens are expected here: 3 keeps 8.70, while 2 gives 2 × 1.5 + 4.2 = 7.20.
        has(screen(check), pens.equals("3") ? "8.70" : "7.20");
        click(check, R.id.btn_fragment_purchase_detail_submit);
        return follow(check, CheckPurchaseConfirmActivity_.class);
    }

    /** ProductDetail as a catalogue row opens it, with the product the server sent. */
    private static Intent productScreen(int id) {
        // The server's product record is written to JSON and read back as the app's Product, so
        // the screen gets the fields the server sends. Ids start at 1 and the list at 0, so
        // product 2 is at index 1.
        Gson gson = new Gson();
        return new Intent(app(), ProductDetailActivity_.class).putExtra(ProductDetailActivity.KEY_PRODUCT,
                gson.fromJson(gson.toJson(server().data.products.get(id - 1)), Product.class));
    }

    /**
     * The catalogue has 3 categories and 4 products. Choosing the third category, Cleaning, leaves
     * 2 products, and searching for mop leaves one row, whose tap passes the Mop product to the
     * detail screen. A search typed before the categories arrive must still find it.
     */
    @Test
    public void catalogueIsBrowsedByCategoryAndSearchText() {
        loginAs(3, "Carol Staff");
        ProductListActivity_ catalogue = turn(open(ProductListActivity_.class, null)); // categories survive turning the phone
        Spinner categories = catalogue.findViewById(R.id.activity_product_list_toolbar_category);
        ViewGroup products = rows(catalogue, R.id.fragment_product_list_recyclerview);
        assertEquals(3, categories.getCount());
        assertEquals(4, products.getChildCount());
        cover(catalogue);

        categories.setSelection(2);
        settle();
        assertEquals("Cleaning", categories.getSelectedItem().toString());
        assertEquals(2, products.getChildCount());
        type(catalogue, R.id.activity_product_list_search_text, "mop");
        settle();
        assertEquals("Mop\nCotton head\n8.5/piece\nCleaner\n", text(products));

        products.getChildAt(0).performClick();
        Intent next = expect(catalogue, ProductDetailActivity_.class);
        assertEquals("Mop", ((Product) next.getParcelableExtra(ProductDetailActivity.KEY_PRODUCT)).getName());

        // searched before the categories have arrived
        ActivityController<ProductListActivity_> early = loading(ProductListActivity_.class, null);
        type(early.get(), R.id.activity_product_list_search_text, "mop");
        settle();
        assertEquals("Mop\nCotton head\n8.5/piece\nCleaner\n", text(rows(early.get(), R.id.fragment_product_list_recyclerview)));
        early.pause().stop().destroy();
    }

    /**
     * After adding, the quantity field is cleared and the cart preference holds one entry: product
     * id, quantity and remark joined by dashes and ended by a comma. Checkout then opens the cart.
     */
    @Test
    public void productIsAddedToTheCart() {
        loginAs(3, "Carol Staff");
        ProductDetailActivity_ product = open(ProductDetailActivity_.class, productScreen(2));
        type(product, R.id.et_fragment_product_detail_quantity, "3");
        type(product, R.id.et_fragment_product_detail_remark, "Office");
        click(product, R.id.btn_fragment_product_detail_add_cart);

        assertEquals(product.getString(R.string.add_cart_success), toast());
        assertEquals("", shown(product, R.id.et_fragment_product_detail_quantity));
        assertEquals("2-3-Office,", NorteTixApplication.readFromPreferences(product, "cart-content", ""));
        click(product, R.id.btn_fragment_product_detail_checkout);
        expect(product, CartActivity_.class);
    }

    /**
     * A non-number and zero are both refused as invalid quantities. With a good quantity, an empty
     * remark is refused, and the cart stays empty throughout.
     */
    @Test
    public void productScreenRefusesBadQuantityAndEmptyPost() {
        loginAs(3, "Carol Staff");
        ProductDetailActivity_ product = open(ProductDetailActivity_.class, productScreen(1));
        type(product, R.id.et_fragment_product_detail_remark, "Office");
        for (String quantity : new String[]{"two", "0"}) {
            type(product, R.id.et_fragment_product_detail_quantity, quantity);
            click(product, R.id.btn_fragment_product_detail_add_cart);
            assertEquals(product.getString(R.string.invalid_integer), toast());
        }
        type(product, R.id.et_fragment_product_detail_quantity, "2");
        type(product, R.id.et_fragment_product_detail_remark, "");
        click(product, R.id.btn_fragment_product_detail_add_cart);
        assertEquals(product.getString(R.string.input_post), toast());
        assertTrue(CartUtil.getCartItems(product).isEmpty());
    }

    /**
     * Items are put in the cart directly, with only their product ids set; the cart still shows
     * names and prices, and the budget with nothing used. Submitting empties both the list and the
     * stored cart, creates order 1 for 8.7 on the server, and leaves it waiting for the manager.
     */
    @Test
    public void cartIsSubmittedAsAPurchaseRequestShowingTheBudget() {
        loginAs(3, "Carol Staff");
        CartUtil.addCartItem(app(), new CartItem(product(1), 3, "Front-desk"));
        CartUtil.addCartItem(app(), new CartItem(product(2), 1, "Desk"));
        CartActivity_ cart = open(CartActivity_.class, null);
        ViewGroup rows = rows(cart, R.id.fragment_cart_recyclerview);
        has(text(rows), "Ballpoint pen\n1.5/box\nQuantity\n3\nFront-desk\n", "Printer paper\n4.2/ream\nQuantity\n1\nDesk\n");
        has(screen(cart), ": 5000.0, used: 0.0");

        click(cart, R.id.fragment_cart_submit);
        settle();
        assertEquals("Purchase request 1 submitted", dialogMessage());
        assertEquals(0, rows.getChildCount());
        assertTrue(CartUtil.getCartItems(cart).isEmpty());
        has(call("Purchase/MyPurchase?userId=3&queryType=0", null), "\"PurchaseID\":1", "\"Amount\":8.7");
        has(call("Purchase/MyCheckingPurchase?userId=2&status=0", null), "\"PurchaseID\":1");
        assertEquals(1, waitingFor(2));
    }

    /**
     * An empty cart is refused before any request is made, so the server has no approval record
     * for purchase 1.
     */
    @Test
    public void emptyCartIsNotSubmitted() {
        loginAs(3, "Carol Staff");
        CartActivity_ cart = open(CartActivity_.class, null);
        click(cart, R.id.fragment_cart_submit);
        assertEquals(cart.getString(R.string.purchase_empty), toast());
        assertNull(server().data.approval("purchase", 1));
    }

    private static Product product(int id) {
        // Only the id is set; every other field of the product keeps its default.
        Product p = new Product();
        p.setProductID(id);
        return p;
    }

    /**
     * With only the manager's approval, the order is in review, the manager's step shows Approved
     * with the remark Fine, and the director's step is waiting. Tapping the first step opens its
     * result. A screen recreated before loading must still show 2 item rows and 2 step rows.
     */
    @Test
    public void myOrderShowsItsItemsAndCheckingSteps() {
        ordered();
        call("Purchase/CheckingProcess", "userId=2&purchaseId=1&checkingStatus=1&itemIds=1,2&amounts=3,1&remark=Fine&opLog=");
        PurchaseDetailActivity_ detail = detail();
        cover(detail);
        has(screen(detail), "Head Office:Carol Staff\n", "8.70\nStatus\nIn review\n",
                "Ballpoint pen:Blue, 0.5 mm\n1.5/box\n3box\nOffice\n", "Printer paper:A4, 500 sheets\n4.2/ream\n1ream\nDesk\n",
                "Manager:Bob Manager\n", "Fine\nApproved\n", "Director:Alice Boss\nWaiting\n");

        rows(detail, R.id.fragment_purchase_detail_process_container).getChildAt(0).performClick();
        expect(detail, CheckPurchaseResultActivity_.class);

        // turned before the order has loaded, it still shows each item and step once
        ActivityController<PurchaseDetailActivity_> turned = loading(PurchaseDetailActivity_.class, detail.getIntent()).recreate();
        settle();
        assertEquals(2, rows(turned.get(), R.id.fragment_purchase_detail_item_container).getChildCount());
        assertEquals(2, rows(turned.get(), R.id.fragment_purchase_detail_process_container).getChildCount());
        turned.pause().stop().destroy();
    }

    /**
     * Deleting after the confirmation removes order 1 from the staff member's list and from the
     * manager's waiting count.
     */
    @Test
    public void purchaseRequestIsDeleted() {
        ordered();
        PurchaseDetailActivity_ detail = detail();
        click(detail, R.id.fragment_purchase_detail_button_delete);
        assertEquals(detail.getString(R.string.confirm_delete_purchase), dialogMessage());
        confirm();
        assertEquals("Purchase request 1 deleted", toast());
        assertEquals("[]", call("Purchase/MyPurchase?userId=3&queryType=3", null));
        assertEquals(0, waitingFor(2));
    }

    /**
     * The first request goes out after the camera is closed unused, so it has no photo and keeps
     * the default service type. The second takes a photo across a turn and picks the second
     * service type. The server must keep both with their remarks, and exactly one file is
     * uploaded, from the second request.
     */
    @Test
    public void serviceIsRequestedWithoutAndWithAPhoto() throws IOException {
        ordered();
        PurchaseDetailActivity_ detail = detail();
        rows(detail, R.id.fragment_purchase_detail_item_container).getChildAt(0).performClick();
        PurchaseAddServiceActivity_ service = follow(detail, PurchaseAddServiceActivity_.class);
        has(screen(service), "Ballpoint pen:Blue, 0.5 mm\nQuantity\n3\n");

        type(service, R.id.et_remark, "Leaks");
        click(service, R.id.iv_photo);
        // Sending RESULT_CANCELED with no data for the camera intent the screen started stands for
        // the user closing the camera.
        shadowOf(service).receiveResult(nextStarted(service), Activity.RESULT_CANCELED, null); // the camera is closed unused
        click(service, R.id.btn_add_service);
        confirm();
        assertEquals(service.getString(R.string.commit_success), dialogMessage());

        click(service, R.id.iv_photo);
        service = turn(service); // the phone turns while the camera is open
        // shoot acts on the recreated screen that turn returned, not the one the camera was
        // started from.
        shoot(service);
        settle();
        ((Spinner) service.findViewById(R.id.spinner_service_type)).setSelection(1);
        type(service, R.id.et_remark, "Cracked");
        click(service, R.id.btn_add_service);
        confirm();
        assertEquals(service.getString(R.string.commit_success), dialogMessage());

        has(call("Purchase/PurchaseDetail?id=1", null), "\"ProductName\":\"Ballpoint pen\",\"Remark\":\"Leaks\",\"ServiceType\":\"Repair\"",
                "\"Remark\":\"Cracked\",\"ServiceType\":\"Replacement\"");
        assertEquals(1, new File(server().files, "Upload/purchase").list().length);
    }

    /**
     * Changing the pens from 3 to 2 writes an operation log line and lowers the amount to 7.2.
     * Passing the order moves it from the manager's waiting count to the director's. The second
     * half returns to the list that checkOrder kept in checkList.
     */
    @Test
    public void checkerPassesTheOrderWithAChangedQuantity() {
        ordered();
        assertEquals(1, waitingFor(2));
        CheckPurchaseConfirmActivity_ confirmScreen = checkOrder("2");
        assertEquals("Ballpoint pen: quantity changed from 3 to 2",
                shown(confirmScreen, R.id.fragment_check_purchase_confirm_operation_log));
        type(confirmScreen, R.id.fragment_check_purchase_confirm_remark, "Fewer");
        cover(confirmScreen);
        click(confirmScreen, R.id.bt_fragment_check_purchase_confirm_ok);
        assertEquals(confirmScreen.getString(R.string.confirm_pass_order), dialogMessage());
        confirm();

        assertEquals("Purchase request 1 in review", dialogMessage());
        has(call("Purchase/PurchaseDetail?id=1", null), "\"Quality\":2", "\"Remark\":\"Fewer\"",
                "\"Log\":\"Ballpoint pen: quantity changed from 3 to 2\\n\"");
        has(call("Purchase/MyPurchase?userId=3&queryType=0", null), "\"Amount\":7.2");
        assertEquals(0, waitingFor(2));
        assertEquals(1, waitingFor(1));

        // back from a reviewed order, the list still shows the reviewed ones
        ((Spinner) checkList.findViewById(R.id.fragment_purchase_order_list_spinner)).setSelection(1);
        settle();
        rows(checkList, R.id.fragment_purchase_list_recyclerview).getChildAt(0).performClick();
        // The list is stopped while the check screen is open and resumed afterwards; it must still
        // show its one row.
        leave(checkList);
        follow(checkList, CheckPurchaseActivity_.class);
        comeBack(checkList);
        assertEquals(1, rows(checkList, R.id.fragment_purchase_list_recyclerview).getChildCount());
    }

    /**
     * Rejecting after the confirmation sets order 1's approval status to -1 and leaves nothing
     * waiting for either checker.
     */
    @Test
    public void checkerRejectsTheOrder() {
        ordered();
        CheckPurchaseConfirmActivity_ confirmScreen = checkOrder("3");
        click(confirmScreen, R.id.bt_fragment_check_purchase_confirm_cancel);
        assertEquals(confirmScreen.getString(R.string.confirm_reject_purchase_order), dialogMessage());
        confirm();

        assertEquals("Purchase request 1 rejected", dialogMessage());
        assertEquals(-1, server().data.approval("purchase", 1).Status);
        assertEquals(0, waitingFor(2));
        assertEquals(0, waitingFor(1));
    }

    /**
     * The check screen is recreated before loading and must still show 2 item rows; then every row
     * is removed. Passing an order with no items is refused with a message, while rejecting it
     * still works.
     */
    @Test
    public void checkerRemovesEveryItemAndRejects() {
        ordered();
        loginAs(2, "Bob Manager");
        CheckPurchaseListActivity_ list = open(CheckPurchaseListActivity_.class, null);
        rows(list, R.id.fragment_purchase_list_recyclerview).getChildAt(0).performClick();
        // turned before the order has loaded
        ActivityController<CheckPurchaseActivity_> checking = loading(CheckPurchaseActivity_.class, expect(list, CheckPurchaseActivity_.class)).recreate();
        settle();
        ViewGroup items = rows(checking.get(), R.id.fragment_purchase_detail_item_container);
        assertEquals(2, items.getChildCount());
        // Each removal shrinks the list, so row 0 is always the next one to remove until none is
        // left.
        while (items.getChildCount() > 0) {
            items.getChildAt(0).findViewById(R.id.recyclerview_item_checking_purchase_item_detail_remove_btn).performClick();
        }
        click(checking.get(), R.id.btn_fragment_purchase_detail_submit);
        CheckPurchaseConfirmActivity_ confirmScreen = follow(checking.get(), CheckPurchaseConfirmActivity_.class);

        click(confirmScreen, R.id.bt_fragment_check_purchase_confirm_ok);
        confirm();
        assertEquals("The order has no items left", dialogMessage());
        click(confirmScreen, R.id.bt_fragment_check_purchase_confirm_cancel);
        confirm();
        assertEquals("Purchase request 1 rejected", dialogMessage());
        checking.pause().stop().destroy();
    }

    /**
     * One row view is bound to item 0 and then to item 1, as a RecyclerView reuses rows. A later
     * quantity edit must be reported for index 1 only. Changes are encoded as index × 100 +
     * quantity, so index 1 with quantity 5 gives 105, and a listener left over from item 0 would
     * add an extra 5.
     */
    @Test
    public void reboundCheckingRowReportsEditsForItsNewItemOnly() {
        ordered();
        loginAs(2, "Bob Manager");
        List<PurchaseOrderItem> items = fetch("Purchase/PurchaseDetail?id=1", PurchaseDetailDTO.class).getItems();
        List<Integer> changed = new ArrayList<>();
        PurchaseOrderItemAdapter.CheckingHandler handler = new PurchaseOrderItemAdapter.CheckingHandler() {
            public void removeItem(int index) {
            }

            public void changeQuantity(int index, int quantity) {
                changed.add(index * 100 + quantity);
            }
        };
        View row = LayoutInflater.from(app()).inflate(R.layout.recyclerview_item_checking_purchase_item_detail, null);
        for (int i = 0; i < 2; i++) PurchaseOrderItemAdapter.bindDataToCheckingItemView(i, app(), items.get(i), row, handler);
        // Binding may itself report changes, so those are cleared before the edit is made.
        changed.clear();
        ((EditText) row.findViewById(R.id.recyclerview_item_purchase_item_detail_quantity_tv)).setText("5");
        assertEquals(List.of(105), changed);
    }

    /**
     * The order is deleted on the server after the list has loaded but before the row is tapped,
     * so the check screen opens an order with no items. Submitting it shows the empty purchase
     * toast and starts no screen.
     */
    @Test
    public void orderWithoutItemsCannotBeChecked() {
        ordered();
        loginAs(2, "Bob Manager");
        CheckPurchaseListActivity_ list = open(CheckPurchaseListActivity_.class, null);
        call("Purchase/DeletePurchase?id=1", null);
        rows(list, R.id.fragment_purchase_list_recyclerview).getChildAt(0).performClick();
        CheckPurchaseActivity_ check = follow(list, CheckPurchaseActivity_.class);
        click(check, R.id.btn_fragment_purchase_detail_submit);
        assertEquals(check.getString(R.string.purchase_empty), toast());
        assertNull(nextStarted(check));
    }

    /**
     * Package 1 brought 3 pens and 1 ream, and the ream was issued, so remaining stock holds only
     * the pens at 3.0. Showing all stock adds the paper at 0.0. The purchase list's month filter
     * must still apply after coming back from the stock screen.
     */
    @Test
    public void fieldStockShowsWhatIsLeftOrEverything() {
        received();
        issued(2, 1);
        loginAs(3, "Carol Staff");
        PurchaseListActivity_ purchases = open(PurchaseListActivity_.class, null);
        ((Spinner) purchases.findViewById(R.id.fragment_purchase_order_list_spinner)).setSelection(1); // last month: none
        settle();
        menu(purchases, R.id.action_stock);
        leave(purchases);
        POStockActivity_ stock = follow(purchases, POStockActivity_.class);
        ViewGroup rows = rows(stock, R.id.fragment_stock_list_recyclerview);
        assertEquals(1, rows.getChildCount());
        assertTrue(text(rows), text(rows).startsWith("Ballpoint pen:Blue, 0.5 mm/box\n") && text(rows).endsWith("\n3.0\n"));

        ((CheckBox) stock.findViewById(R.id.fragment_stock_list_all_stock)).setChecked(true);
        settle();
        assertEquals(2, rows.getChildCount());
        assertTrue(text(rows), text(rows).contains("Printer paper:A4, 500 sheets/ream\n") && text(rows).endsWith("\n0.0\n"));
        comeBack(purchases); // the list still shows last month's orders
        assertEquals(0, rows(purchases, R.id.fragment_purchase_list_recyclerview).getChildCount());
    }

    /**
     * The scanned package code opens the receiving screen with package 1's approved quantities.
     * Confirming stocks the items, marks the order fully in stock, and opens the photo screen for
     * sub-order 1.
     */
    @Test
    public void scannedPackageIsReceivedIntoStock() {
        approved();
        loginAs(3, "Carol Staff");
        POStockActivity_ stock = open(POStockActivity_.class, null);
        menu(stock, R.id.action_in_stock);
        scan(stock, "PKG, 1, 2026");
        POInStockActivity_ inStock = follow(stock, POInStockActivity_.class);
        assertEquals("Ballpoint pen:Blue, 0.5 mm/box\n3.0\nPrinter paper:A4, 500 sheets/ream\n1.0\n",
                text(rows(inStock, R.id.fragment_stock_list_recyclerview)));

        click(inStock, R.id.in_stock_btn);
        assertEquals(inStock.getString(R.string.confirm_in_stock), dialogMessage());
        confirm();
        assertEquals("Package 1 received into stock", toast());
        Intent photos = expect(inStock, POInStockUploadPhotoActivity_.class);
        assertEquals(1, photos.getIntExtra(POInStockUploadPhotoFragment.ARG_SUB_ORDER_ID, 0));
        has(call("Purchase/FieldStocks?user=3&onlyLeft=true", null), "\"StockID\":1,", "\"Quantity\":3.0");
        has(call("Purchase/MyPurchase?userId=3&queryType=0", null), "Fully in stock");
    }

    /**
     * A cancelled scan shows a toast, while a code with no comma parts or a non-numeric package id
     * raises the invalid code dialog. None of them opens another screen.
     */
    @Test
    public void cancelledOrUnreadableScanReceivesNothing() {
        loginAs(3, "Carol Staff");
        POStockActivity_ stock = open(POStockActivity_.class, null);
        menu(stock, R.id.action_in_stock);
        scan(stock, null);
        assertEquals(stock.getString(R.string.scan_cancel), toast());
        menu(stock, R.id.action_in_stock);
        scan(stock, "PKG-1");
        assertEquals(stock.getString(R.string.invalid_qr_code), dialogMessage());
        menu(stock, R.id.action_in_stock);
        scan(stock, "PKG, one, 2026");
        assertEquals(stock.getString(R.string.invalid_qr_code), dialogMessage());
        assertNull(nextStarted(stock));
    }

    /**
     * The photo is taken with a turn while the camera is open. The test waits until the server's
     * list for sub-order 1 holds an uploaded file, then deletes it and sees the list empty.
     */
    @Test
    public void receiptPhotoIsAddedAndDeleted() throws IOException {
        received();
        PurchaseDetailActivity_ detail = detail();
        click(detail, R.id.fragment_purchase_detail_button_log);
        POInStockUploadPhotoActivity_ photos = follow(detail, POInStockUploadPhotoActivity_.class);

        menu(photos, R.id.action_add_photo);
        photos = turn(photos); // the phone turns while the camera is open
        shoot(photos);
        settle();
        waitUntil(() -> call("Purchase/OrderPhotoList?subOrderId=1", null).contains("\"FileUrl\":\"Upload/purchase/"));
        settle();

        menu(photos, R.id.action_delete_photo);
        assertEquals(photos.getString(R.string.confirm_delete_photo), dialogMessage());
        confirm();
        assertEquals("Photo deleted", toast());
        assertEquals("[]", call("Purchase/OrderPhotoList?subOrderId=1", null));
    }

    /**
     * Both the plain file and the link must be refused, each with its own message, and no activity
     * may be started for a result, so the camera never opens.
     */
    @Test
    public void photoIsNotTakenWhenNoFileCanBeMade() throws IOException {
        loginAs(3, "Carol Staff");
        POInStockUploadPhotoActivity_ photos = open(POInStockUploadPhotoActivity_.class,
                POInStockUploadPhotoActivity.newIntent(app(), 1));
        // The folder the app keeps camera files in is made unusable: a plain file, then a folder
        // nothing can be written to.
        File images = FileUtil.isSDCardOK()
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NorteTixOA")
                : new File(photos.getFilesDir(), "images");
        // The parent is made so that Files.write can create the empty file in the folder's place.
        images.getParentFile().mkdirs();
        Files.write(images.toPath(), new byte[0]);
        menu(photos, R.id.action_add_photo);
        assertEquals(photos.getString(R.string.invalid_media_path), dialogMessage());

        // File.delete on a symbolic link removes the link itself, never /proc/self.
        images.delete();
        Files.createSymbolicLink(images.toPath(), new File("/proc/self").toPath());
        menu(photos, R.id.action_add_photo);
        // Here the folder step passes, since the link leads to a directory, but making the photo
        // file fails, which gives invalid_photo rather than invalid_media_path.
        assertEquals(photos.getString(R.string.invalid_photo), dialogMessage());
        images.delete();
        assertNull(shadowOf(photos).getNextStartedActivityForResult());
    }

    /** Staff opens the field stock and taps the pens. */
    private POOutStockDetailActivity_ issueScreen() {
        loginAs(3, "Carol Staff");
        POStockActivity_ stock = open(POStockActivity_.class, null);
        // Row 0 is the pens, the first stock entry after received.
        rows(stock, R.id.fragment_stock_list_recyclerview).getChildAt(0).performClick();
        return follow(stock, POOutStockDetailActivity_.class);
    }

    /**
     * Of the three staff listed, the third receives 2 of the 3 pens as a Clerk. The screen then
     * shows the log entry and the running total, and the server has 3 − 2 = 1.0 left.
     */
    @Test
    public void stockIsIssuedToAStaffMember() {
        received();
        POOutStockDetailActivity_ out = issueScreen();
        cover(out);
        has(screen(out), "Ballpoint pen:Blue, 0.5 mm\nPurchased quantity\n3\n");
        ViewGroup staff = rows(out, R.id.recyclerview_user);
        assertEquals("Alice Boss\nBob Manager\nCarol Staff\n", text(staff));

        staff.getChildAt(2).performClick();
        assertEquals("Carol Staff", shown(out, R.id.tv_fragment_purchase_detail_user_result));
        type(out, R.id.tv_fragment_purchase_detail_post_result, "Clerk");
        type(out, R.id.tv_fragment_purchase_detail_out_quantity_result, "2");
        click(out, R.id.tv_fragment_purchase_detail_out_btn);
        assertEquals(out.getString(R.string.confirm_out_stock), dialogMessage());
        confirm();

        assertEquals("2.0 box issued to Carol Staff", dialogMessage());
        has(screen(out), "Out-stock log\nClerk:Carol Staff\n", "Taken out so far: 2.0");
        has(call("Purchase/FieldStocks?user=3&onlyLeft=true", null), "\"Quantity\":1.0");
    }

    /**
     * With 2 of the 3 pens already issued, 1 is left. The loop tries a non-number, then 1 with no
     * receiver, then 2 with a receiver chosen, and each is refused with its own toast.
     */
    @Test
    public void issueChecksQuantityAndReceiver() {
        received();
        issued(1, 2);
        POOutStockDetailActivity_ out = issueScreen();
        String[] quantities = {"one", "1", "2"};
        int[] notices = {R.string.invalid_integer, R.string.invalid_user, R.string.invalid_num};
        for (int i = 0; i < 3; i++) {
            // The receiver is chosen only before the third try, so the second try fails on the
            // missing receiver rather than on the quantity.
            if (i == 2) rows(out, R.id.recyclerview_user).getChildAt(1).performClick();
            type(out, R.id.tv_fragment_purchase_detail_out_quantity_result, quantities[i]);
            click(out, R.id.tv_fragment_purchase_detail_out_btn);
            confirm();
            assertEquals(out.getString(notices[i]), toast());
        }
        // Splitting on the quoted ID key gives one more piece than there are log entries, so 2
        // pieces means only the earlier issue is logged.
        assertEquals(2, call("Purchase/OutStockLog?id=1", null).split("\"ID\"").length);
    }

    /**
     * After a turn, the log screen shows the pens issued to the Clerk. The items screen shows each
     * item's ordered quantity beside what was taken out, and tapping the pens opens the issue
     * screen with the same history.
     */
    @Test
    public void orderShowsItsStockIssueLogAndItemsToIssue() {
        received();
        issued(1, 2);
        PurchaseDetailActivity_ detail = detail();
        click(detail, R.id.fragment_purchase_detail_button_out_stock_log);
        POOutStockLogActivity_ log = turn(follow(detail, POOutStockLogActivity_.class)); // the log survives turning the phone
        cover(log);
        String rows = text(rows(log, R.id.fragment_out_stock_log_list_recyclerview));
        assertTrue(rows, rows.startsWith("Ballpoint pen\n") && rows.endsWith("Clerk:Carol Staff\n2.0\n"));

        click(detail, R.id.fragment_purchase_detail_button_out_stock);
        POOutStockActivity_ items = follow(detail, POOutStockActivity_.class);
        ViewGroup itemRows = rows(items, R.id.fragment_po_out_stock_recyclerview);
        has(text(itemRows), "Quantity: 3, taken out: 2.0", "Quantity: 1, taken out: 0.0");
        itemRows.getChildAt(0).performClick();
        POOutStockDetailActivity_ out = follow(items, POOutStockDetailActivity_.class);
        has(screen(out), "Ballpoint pen:Blue, 0.5 mm\nPurchased quantity\n3\nOut-stock log\nClerk:Carol Staff\n", "Taken out so far: 2.0");
    }
}
