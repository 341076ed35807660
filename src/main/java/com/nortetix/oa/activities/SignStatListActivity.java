/*
 * Shows one month of sign-in statistics for a chosen field as a list, with one row per person
 * showing a photo, a name and a day count. Choosing a field in ChooseFieldDialogFragment, or
 * moving back or forward a month, updates fieldID or currentTime and then calls requestList.
 * requestList fetches the rows over Retrofit and rebuilds the list through setupAdapter. statList,
 * fieldArrayList, fieldID and currentTime are the shared state that onSaveInstanceState writes and
 * onCreate reads back. Tapping a row opens SignStatStaffListActivity_ for that row's SignStat.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.dto.SignStatDTO;
import com.nortetix.oa.fragments.ChooseFieldDialogFragment;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.SignStat;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.DividerItemDecoration;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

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
public class SignStatListActivity extends OABaseActivity {

    /**
     * Bundle keys for the four pieces of state. The month is stored as a yyyy-MM-dd string rather
     * than as a Date.
     */
    private static final String SIGN_STAT_KEY = "com.nortetix.oa.signstat";
    private static final String SIGN_STAT_MONTH_KEY = "com.nortetix.oa.signstat.month";
    private static final String SIGN_STAT_FIELD_KEY = "com.nortetix.oa.signstat.field";
    private static final String SIGN_STAT_FIELDS_KEY = "com.nortetix.oa.signstat.fields";

    @ViewById(R.id.activity_sign_stat_recyclerview)
    RecyclerView statRV;

    @ViewById(R.id.current_month_textview)
    TextView currentMonthTV;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @ViewById(R.id.choose_field)
    Button chooseFieldButton;

    /**
     * Rows read directly by SignStatAdapter. This stays null until a request succeeds or state is
     * restored, and getItemCount then reports zero.
     */
    ArrayList<SignStat> statList;
    /**
     * Field list handed to the dialog. It is replaced by the list the dialog gives back, so later
     * dialogs and the saved state get that list.
     */
    ArrayList<Field> fieldArrayList = null;
    /**
     * Zero means no field has been chosen yet, and requestList does nothing while it is zero.
     */
    int fieldID = 0;
    /**
     * Any day inside the month on screen. Only its year and month reach the label, but the full
     * date is sent to the server.
     */
    Date currentTime = null;

    @Click(R.id.prv)
    void prevMonth() {
        // Calendar.add rolls the year as needed: a January date minus one month becomes December
        // of the previous year, and a 31st clamps to the last day of a shorter month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MONTH, -1);
        currentTime = calendar.getTime();
        // While fieldID is 0 nothing is fetched and setupAdapter is not called, so the month label
        // keeps its old text even though currentTime has moved.
        requestList();
    }

    @Click(R.id.nxt)
    void nextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MONTH, 1);
        currentTime = calendar.getTime();
        requestList();
    }

    @Click(R.id.choose_field)
    void chooseField() {
        // The dialog gets the current fieldArrayList, which is null before any field has been
        // chosen or restored.
        ChooseFieldDialogFragment dialog = ChooseFieldDialogFragment.newInstance(fieldArrayList);
        dialog.setmListener(new ChooseFieldDialogFragment.ChooseFieldDialogFragmentListener() {
            @Override
            public void chooseField(ArrayList<Field> arrayList, int position) {
                // Keeps the list the dialog worked with so it survives in the saved state.
                fieldArrayList = arrayList;
                Field f = arrayList.get(position);
                fieldID = f.getFieldID();
                // The button text doubles as the display of the selected field; onCreate restores
                // it by matching fieldID.
                chooseFieldButton.setText(f.getName());
                requestList();
            }
        });
        dialog.show(getFragmentManager(), "fragment-choose-field");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_stat_list);

        setupToolbar(this, toolbar);

        // Starts on the current month; this is overwritten below when restoring.
        currentTime = Calendar.getInstance().getTime();
        statRV.setLayoutManager(new LinearLayoutManager(this));
        statRV.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Only a restore fills the list. On a first launch the list stays empty and the month
        // label is unset until a field is chosen.
        if (savedInstanceState != null) {
            statList = savedInstanceState.getParcelableArrayList(SIGN_STAT_KEY);
            fieldArrayList = savedInstanceState.getParcelableArrayList(SIGN_STAT_FIELDS_KEY);
            fieldID = savedInstanceState.getInt(SIGN_STAT_FIELD_KEY);
            // Finds the saved field by id to relabel the button; with no match the button keeps
            // its layout text.
            if (fieldArrayList != null) {
                for (Field f : fieldArrayList) {
                    if (f.getFieldID() == fieldID) {
                        chooseFieldButton.setText(f.getName());
                        break;
                    }
                }
            }
            // If parsing fails, currentTime stays at today's date from above.
            try {
                currentTime = new SimpleDateFormat("yyyy-MM-dd").parse(savedInstanceState.getString(SIGN_STAT_MONTH_KEY));
            } catch (ParseException ex) {

            }
            // Redraws the restored rows without a network call.
            setupAdapter();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SIGN_STAT_KEY, statList);
        // Written in the same yyyy-MM-dd pattern that onCreate parses.
        outState.putString(SIGN_STAT_MONTH_KEY, new SimpleDateFormat("yyyy-MM-dd").format(currentTime));
        outState.putInt(SIGN_STAT_FIELD_KEY, fieldID);
        outState.putParcelableArrayList(SIGN_STAT_FIELDS_KEY, fieldArrayList);
    }

    /**
     * Fetches statistics for fieldID and the full currentTime date, then shows them. It is called
     * after every month change and every field choice.
     */
    void requestList() {
        if (fieldID != 0) {
            showProgressDialog();
            // A new RestAdapter and UserAPI proxy are built on each call against Constant.API_URL.
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
            UserAPI api = restAdapter.create(UserAPI.class);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            api.signStat(fieldID, sdf.format(currentTime), new Callback<SignStatDTO>() {
                @Override
                public void success(SignStatDTO signStatDTO, Response response) {
                    // The new rows replace statList, and setupAdapter builds a fresh adapter over
                    // them and relabels the month.
                    statList = signStatDTO.getItems();
                    setupAdapter();
                    dismissProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure an error message is shown and the previous rows and label stay as
                    // they were.
                    LogUtil.T(getBaseContext(), getString(R.string.access_server_error));
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Builds a new adapter each time rather than notifying the old one, and shows currentTime as
     * yyyy-MM.
     */
    void setupAdapter() {
        statRV.setAdapter(new SignStatAdapter());
        currentMonthTV.setText(new SimpleDateFormat("yyyy-MM").format(currentTime));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the outer statList on every call, so it always reflects the list current at bind time.
     */
    class SignStatAdapter extends RecyclerView.Adapter<SignStatAdapter.VH> {
        public SignStatAdapter() {
            // Sets up the shared ImageLoader before any row binds a photo.
            NorteTixApplication.initImageLoader();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
            return new VH(LayoutInflater.from(getBaseContext()).inflate(R.layout.recyclerview_item_sign_stat_list, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            SignStat stat = statList.get(position);
            ImageLoader.getInstance().displayImage(stat.getPhoto(), holder.imageView);
            holder.nameTV.setText(stat.getUser());
            // Shows the day count followed by the day-unit character.
            holder.daysTV.setText(String.format("%s" + "天", stat.getDays()));
        }

        @Override
        public int getItemCount() {
            return statList == null ? 0 : statList.size();
        }

        // ViewHolder
        class VH extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameTV;
            TextView daysTV;

            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the tapped row's index from its view, so one listener per holder
                        // serves whatever position it is bound to.
                        int pos = statRV.getChildLayoutPosition(v);
                        SignStat stat = statList.get(pos);
                        Intent intent = new Intent(getBaseContext(), SignStatStaffListActivity_.class);
                        // Passed under "signstat", the key SignStatStaffListActivity reads in
                        // onCreate and on each month change.
                        intent.putExtra("signstat", stat);
                        startActivity(intent);
                    }
                });

                imageView = (ImageView) itemView.findViewById(R.id.recyclerview_item_sign_stat_list_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_list_name_tv);
                daysTV = (TextView) itemView.findViewById(R.id.recyclerview_item_sign_stat_list_days_tv);
            }
        }
    }
}
