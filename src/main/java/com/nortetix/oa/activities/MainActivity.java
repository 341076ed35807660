/*
 * Shows the signed-in user's function menu as a two-column grid, with a strip of notices about
 * pending items above it. On a fresh start the menu is fetched from UserAPI.userMenus; after
 * recreation it is restored from saved state. Each resume starts PurchaseService with a
 * count-query action. Any QueryOrderCountEvent delivered while the activity is registered on the
 * EventBus (between onStart and onStop) rebuilds the notice rows, and each row opens the matching
 * list screen.
 */
package com.nortetix.oa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.dto.MenuDTO;
import com.nortetix.oa.dto.OrderCountDTO;
import com.nortetix.oa.model.Menu;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public class MainActivity extends OABaseActivity {

    /**
     * The column count of the menu grid, used both after a fresh load and after a restore.
     */
    public static final int MENU_SPAN_COUNT = 2;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @ViewById(R.id.recyclerview_function)
    RecyclerView menuRecycleView;

    @ViewById(R.id.activity_main_notice_container)
    LinearLayout noticeContainer;

    /**
     * Declared as an ArrayList because Bundle.putParcelableArrayList and getParcelableArrayList
     * work with ArrayList.
     */
    ArrayList<Menu> menus = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the injected views below are used; the generated
        // MainActivity_ fills the @ViewById fields when the content is set.
        setContentView(R.layout.activity_main);

        // Menus are fetched only on a fresh creation. A recreated activity reuses the list saved
        // in onSaveInstanceState and does not hit the network again.
        if (savedInstanceState == null) loadUserMenus();
        else {
            menus = savedInstanceState.getParcelableArrayList("MENU_LIST");
            menuRecycleView.setAdapter(new MenuAdapter(menus));
            menuRecycleView.setLayoutManager(new GridLayoutManager(getBaseContext(), MENU_SPAN_COUNT));
        }

        setupToolbar(this, toolbar);
    }

    /**
     * Rebuilds the notice strip from scratch. Old rows are removed and the container is hidden,
     * then each count above zero adds one row and makes the container visible. For example,
     * checkingCount 2 with every other count 0 yields a single row that opens
     * CheckPurchaseListActivity_; if all counts are 0, the strip stays hidden.
     */
    void appendNotice(OrderCountDTO dto) {
        noticeContainer.removeAllViews();
        noticeContainer.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (dto.getCheckingCount() > 0) {
            String msg = String.format(getString(R.string.main_notice_msg), dto.getCheckingCount());
            appendNoticeItem(inflater, msg, CheckPurchaseListActivity_.class);
        }

        if (dto.getExpenseCheckingCount() > 0) {
            String msg = String.format(getString(R.string.main_notice_msg_expense), dto.getExpenseCheckingCount());
            appendNoticeItem(inflater, msg, CheckExpenseListActivity_.class);
        }

        if (dto.getRejectExpenseCount() > 0) {
            String msg = String.format(getString(R.string.main_notice_reject_expense), dto.getRejectExpenseCount());
            appendNoticeItem(inflater, msg, ExpenseListActivity_.class);
        }

        if (dto.getContractMsgCount() > 0) {
            String msg = String.format(getString(R.string.main_notice_contract_msg), dto.getContractMsgCount());
            appendNoticeItem(inflater, msg, ContractMsgListActivity_.class);
        }

        if (dto.getCheckingBorrowCount() > 0) {
            String msg = String.format(getString(R.string.main_notice_msg_borrow), dto.getCheckingBorrowCount());
            appendNoticeItem(inflater, msg, CheckBorrowListActivity_.class);
        }
    }

    /**
     * Inflates a notice row with the container as layout parent but without attaching it, then
     * adds it explicitly. A click starts the given activity class from the application context.
     */
    private void appendNoticeItem(final LayoutInflater inflater, String msg, final Class classToGo) {
        View noticeItemView = inflater.inflate(R.layout.item_main_notice_item, noticeContainer, false);
        TextView title = (TextView) noticeItemView.findViewById(R.id.item_main_notice_item_title);
        title.setText(msg);
        noticeContainer.addView(noticeItemView);
        noticeContainer.setVisibility(View.VISIBLE);
        noticeItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), classToGo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current menu list so a recreated activity can skip the network fetch in
        // onCreate.
        outState.putParcelableArrayList("MENU_LIST", menus);
    }

    private void loadUserMenus() {
        // Neither callback below closes this progress dialog; it is dismissed in onEvent when
        // order counts arrive.
        this.showProgressDialog();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        final UserAPI api = adapter.create(UserAPI.class);
        api.userMenus(getUserId(), new Callback<MenuDTO>() {
            @Override
            public void success(MenuDTO menuDTO, Response response) {
                for (Menu m : menuDTO.getMenus()) {
                    // Keeps only menus whose icon2 string contains "png" anywhere. For example,
                    // "icons/a.png" is kept and "icons/a.jpg" is dropped. Matches are appended to
                    // the existing list.
                    if (m.getIcon2().indexOf("png") > -1) menus.add(m);
                }
                menuRecycleView.setAdapter(new MenuAdapter(menus));
                menuRecycleView.setLayoutManager(new GridLayoutManager(getBaseContext(), MENU_SPAN_COUNT));
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
            }
        });
    }

    /**
     * Asks PurchaseService to query the pending counts. Results are shown when a
     * QueryOrderCountEvent reaches onEvent.
     */
    void queryOrderCount() {
        Intent intent = new Intent(getApplicationContext(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.query.count");
        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            // The change-password item opens its screen but still falls through to the base class,
            // whose return value becomes the result.
            if (item.getItemId() == R.id.action_change_password) {
                Intent intent = new Intent(this, ChangePasswordActivity_.class);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the notices are refreshed each time the user returns to this
        // screen.
        queryOrderCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus handler: it redraws the notices from the posted counts and closes the progress
     * dialog opened while loading menus.
     */
    public void onEvent(QueryOrderCountEvent event) {
        appendNotice(event.countDTO);
        dismissProgressDialog();
    }

    /**
     * A static nested class, so it can be created and posted without a MainActivity instance;
     * onEvent reads its package-private countDTO.
     */
    public static class QueryOrderCountEvent {
        OrderCountDTO countDTO;

        public QueryOrderCountEvent(OrderCountDTO countDTO) {
            this.countDTO = countDTO;
        }
    }

    /**
     * Grid adapter over the menu list. Each cell shows the icon2 image and the name, and a tap
     * launches the activity registered for the menu's intent action.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
        List<Menu> menus;

        public MenuAdapter(List<Menu> menuList) {
            menus = menuList;
            // The image loader is initialized here so that it is ready before onBindViewHolder
            // calls displayImage.
            NorteTixApplication.initImageLoader();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(R.layout.main_menu_item, viewGroup, false);
            return new ViewHolder(v);
        }

        /**
         * Builds an implicit intent from the menu's action string. If no installed activity
         * resolves it, an "under development" toast is shown instead of starting anything.
         */
        void gotoActivity(int pos) {
            Intent intent = new Intent();
            intent.setAction(menus.get(pos).getIntent());
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else Toast.makeText(getBaseContext(), getString(R.string.under_development), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Menu m = menus.get(i);
            String img = m.getIcon2();
            ImageLoader.getInstance().displayImage(img, viewHolder.imageView);
            viewHolder.titleTV.setText(m.getName());
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleTV;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position is looked up at click time, so a recycled holder
                        // still maps to the menu item it currently shows.
                        int pos = menuRecycleView.getChildLayoutPosition(v);
                        gotoActivity(pos);
                    }
                });
                imageView = (ImageView) itemView.findViewById(R.id.main_menu_item_imageview);
                titleTV = (TextView) itemView.findViewById(R.id.main_menu_item_title);
            }
        }
    }
}
