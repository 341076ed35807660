/*
 * Lists one person's daily sign-in records for a month, showing for each record a photo, the on
 * and off times and the on and off addresses. The SignStat in the "signstat" extra supplies the
 * check-in id and, on first launch, the starting month from its datezone. Month buttons move
 * currentTime and call requestList again with the same id. statList and currentTime are kept
 * across recreation, so a restore redraws without fetching. Tapping a record opens
 * SignStatDetailActivity_ with that SignItemDetail.
 */
package com.nortetix.oa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.dto.SignItemDetailDTO;
import com.nortetix.oa.model.SignItemDetail;
import com.nortetix.oa.model.SignStat;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.DividerItemDecoration;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public class SignStatStaffListActivity extends OABaseActivity {

    /**
     * Bundle keys for the saved rows and month. The month is stored as a serialized Date.
     */
    public static final String SIGN_STAT_DETAIL_KEY = "com.nortetix.oa.signstatdetail";
    public static final String SIGN_STAT_MONTH_KEY = "com.nortetix.oa.signstatmonth";
    @ViewById(R.id.activity_sign_stat_staff_recyclerview)
    RecyclerView statRV;

    @ViewById(R.id.current_month_textview)
    TextView currentMonthTV;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    /**
     * Rows read directly by SignStatAdapter. The list is null until the first response arrives, so
     * the list shows nothing until then.
     */
    ArrayList<SignItemDetail> statList;
    Date currentTime = null;

    @Click(R.id.prv)
    void prevMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MONTH, -1);
        currentTime = calendar.getTime();
        // The intent extra is read again on every click, so the check-in id always comes from the
        // launching SignStat. The date sent is the full yyyy-MM-dd of currentTime.
        requestList(((SignStat) getIntent().getParcelableExtra("signstat")).getCheckInId(), new SimpleDateFormat("yyyy-MM-dd").format(currentTime));
    }

    @Click(R.id.nxt)
    void nextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MONTH, 1);
        currentTime = calendar.getTime();
        // The same steps as prevMonth, one month forward. Calendar rolls the year past December.
        requestList(((SignStat) getIntent().getParcelableExtra("signstat")).getCheckInId(), new SimpleDateFormat("yyyy-MM-dd").format(currentTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_stat_staff_list);

        setupToolbar(this, toolbar);

        // Default month, replaced by the datezone or the restored value below.
        currentTime = Calendar.getInstance().getTime();
        statRV.setLayoutManager(new LinearLayoutManager(this));
        statRV.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        if (savedInstanceState == null) {
            Intent arguments = getIntent();
            SignStat signStat = arguments.getParcelableExtra("signstat");
            try {
                // If parsing fails, currentTime stays at today's date.
                currentTime = new SimpleDateFormat("yyyy-MM-dd").parse(signStat.getDatezone());
            } catch (ParseException ex) {

            }
            // The first request sends datezone exactly as received, not a reformatted currentTime.
            requestList(signStat.getCheckInId(), signStat.getDatezone());
        } else {
            statList = savedInstanceState.getParcelableArrayList(SIGN_STAT_DETAIL_KEY);
            // Date is Serializable, so it round-trips directly without string formatting.
            currentTime = (Date) savedInstanceState.getSerializable(SIGN_STAT_MONTH_KEY);
            setupAdapter();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SIGN_STAT_DETAIL_KEY, statList);
        outState.putSerializable(SIGN_STAT_MONTH_KEY, currentTime);
    }

    /**
     * Builds a new adapter over statList and shows currentTime as yyyy-MM.
     */
    private void setupAdapter() {
        statRV.setAdapter(new SignStatAdapter());
        currentMonthTV.setText(new SimpleDateFormat("yyyy-MM").format(currentTime));
    }

    /**
     * Shows a progress dialog and fetches detail records for the given id and date string. On
     * success it replaces statList and redraws; on failure it shows an error and keeps the old
     * rows.
     */
    private void requestList(int userID, String monthStart) {
        showProgressDialog();
        // A new RestAdapter and UserAPI proxy are built per request against Constant.API_URL.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        UserAPI api = restAdapter.create(UserAPI.class);
        api.signStatDetail(userID, monthStart, new Callback<SignItemDetailDTO>() {
            @Override
            public void success(SignItemDetailDTO signStatDetailDTO, Response response) {
                statList = signStatDetailDTO.getItems();
                setupAdapter();
                dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
                dismissProgressDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class SignStatAdapter extends RecyclerView.Adapter<SignStatAdapter.VH> {

        public SignStatAdapter() {
            // Each new adapter initializes the ImageLoader singleton with the default
            // configuration for this context before rows load photos.
            initImageLoader();
        }

        private void initImageLoader() {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getBaseContext());
            ImageLoader.getInstance().init(configuration);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new VH(LayoutInflater.from(getBaseContext()).inflate(R.layout.recyclerview_item_stat_staff_list, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            SignItemDetail stat = statList.get(position);
            // The photo loads asynchronously into the recycled ImageView.
            ImageLoader.getInstance().displayImage(stat.getPhoto(), holder.imageView);
            holder.onTimeTV.setText(stat.getOnTime());
            holder.onAddrTV.setText(stat.getOnAddr());
            holder.offTimeTV.setText(stat.getOffTime());
            holder.offAddrTV.setText(stat.getOffAddr());
        }

        @Override
        public int getItemCount() {
            return statList == null ? 0 : statList.size();
        }

        // ViewHolder
        class VH extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView onTimeTV;
            TextView onAddrTV;
            TextView offTimeTV;
            TextView offAddrTV;

            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the tapped row's index from the view, so the listener follows
                        // whichever position the holder is bound to.
                        int pos = statRV.getChildLayoutPosition(v);
                        SignItemDetail stat = statList.get(pos);
                        Intent intent = new Intent(getBaseContext(), SignStatDetailActivity_.class);
                        // The record is passed under this full key string, which the detail screen
                        // must read with the same name.
                        intent.putExtra("com.nortetix.oa.activities.SignStatDetailActivity.sign.stat", stat);
                        startActivity(intent);
                    }
                });

                imageView = (ImageView) itemView.findViewById(R.id.recyclerview_item_sign_stat_staff_list_iv);
                onTimeTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_staff_list_on_time_tv);
                onAddrTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_staff_list_on_addr_tv);
                offTimeTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_staff_list_off_time_tv);
                offAddrTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_staff_list_off_addr_tv);
            }
        }
    }
}
