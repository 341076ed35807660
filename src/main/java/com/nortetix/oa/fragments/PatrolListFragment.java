/*
 * Shows the patrol records for one field on one day. The user picks a field in a dialog and steps
 * the day back or forward, and each change calls queryPatrolList. That method starts PatrolService
 * with the field ID and the day as yyyy-MM-dd, then shows a progress dialog. The result comes back
 * as a QueryPatrolListEvent on EventBus, and onEvent hands the list to the adapter, dismisses the
 * dialog and refreshes the date label. currentTime and field are the state that all of these read.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.Patrol;
import com.nortetix.oa.services.PatrolService;
import com.nortetix.oa.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_patrol_list)
public class PatrolListFragment extends Fragment {

    public static PatrolListFragment newInstance() {
        return new PatrolListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the current day. No query is sent here, because field stays 0 until a field is
        // chosen.
        currentTime = Calendar.getInstance().getTime();
        setDateText();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setDateText() {
        // Uses the two-digit-year display pattern, not the four-digit pattern that is sent to the
        // service.
        dateTV.setText(dateFormat.format(currentTime));
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus delivers a QueryPatrolListEvent to onEvent only while this fragment is
        // registered. onResume can run again without onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends nothing while field is 0, which means no field has been chosen. Stepping days before a
     * choice only moves currentTime, and the label catches up once a result arrives in onEvent.
     */
    void queryPatrolList() {
        if ( 0 == field )
            return;

        ((OABaseActivity)getActivity()).showProgressDialog();
        // A separate four-digit-year format is used for the request, so the display format never
        // affects the query.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = df.format(currentTime);
        Intent intent = new Intent(getActivity(), PatrolService.class);
        intent.setAction("com.nortetix.oa.services.PatrolService.query.patrol.list");
        intent.putExtra("com.nortetix.oa.services.PatrolService.query.patrol.list.field", field);
        intent.putExtra("com.nortetix.oa.services.PatrolService.query.patrol.list.date", dateStr);
        // The result is not returned here; it arrives later through onEvent.
        getActivity().startService(intent);
    }

    @Click(R.id.choose_field)
    void chooseField() {
        // fieldArrayList is null until a first choice has been made in this dialog.
        ChooseFieldDialogFragment dialog = ChooseFieldDialogFragment.newInstance(fieldArrayList);
        dialog.setmListener(new ChooseFieldDialogFragment.ChooseFieldDialogFragmentListener() {
            @Override
            public void chooseField(ArrayList<Field> list, int index) {
                // Keeps the dialog's list so that the next opening of the dialog is given the same
                // list.
                fieldArrayList = list;
                Field f = list.get(index);
                field = f.getFieldID();
                chooseFieldButton.setText(f.getName());
                queryPatrolList();
            }
        });
        dialog.show(getFragmentManager(), "fragment-choose-field");
    }

    @Click(R.id.next_day)
    public void nextDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        // Calendar.add rolls over month and year ends, so adding one day to the last day of a
        // month gives the first day of the next month.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        currentTime = cal.getTime();
        queryPatrolList();
    }

    @Click(R.id.prev_day)
    public void prevDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        currentTime = cal.getTime();
        queryPatrolList();
    }

    /**
     * Called by EventBus with the query result. The date label is set here, after the result, so
     * it changes only once a list for the new day is shown.
     */
    public void onEvent(QueryPatrolListEvent event) {
        patrols = event.patrols;
        setupAdapter();
        setDateText();
    }

    /**
     * Creates the adapter once and reuses it. Each later result only swaps the list, and the
     * progress dialog shown by queryPatrolList is dismissed here.
     */
    void setupAdapter() {
        if (null == adapter) {
            adapter = new PatrolListAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        adapter.setPatrols(patrols);
        ((OABaseActivity)getActivity()).dismissProgressDialog();
    }

    @ViewById(R.id.date_text)
    TextView dateTV;

    @ViewById(R.id.choose_field)
    Button chooseFieldButton;

    @ViewById(R.id.fragment_patrol_list_recyclerview)
    RecyclerView recyclerView;

    /**
     * Display format with a two-digit year; the query uses yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    Date currentTime = null;
    /**
     * ID of the chosen field; 0 means none has been chosen and makes queryPatrolList return at
     * once.
     */
    int field = 0;
    ArrayList<Field> fieldArrayList;
    ArrayList<Patrol> patrols = null;

    PatrolListAdapter adapter = null;

    /**
     * Binds each Patrol to a row that shows its tag, its user with the creation time, its address
     * and its image.
     */
    public static class PatrolListAdapter extends RecyclerView.Adapter<PatrolListAdapter.VH> {

        public PatrolListAdapter(Context context) {
            this.context = context;
            NorteTixApplication.initImageLoader();
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        public void setPatrols(ArrayList<Patrol> targets) {
            patrols = targets;
            notifyDataSetChanged();
        }

        Context context;
        ArrayList<Patrol> patrols;

        public class VH extends RecyclerView.ViewHolder {

            public VH(View itemView) {
                super(itemView);
                fieldTV = (TextView)itemView.findViewById(R.id.recyclerview_item_patrol_list_tv1);
                userTimeTV = (TextView)itemView.findViewById(R.id.recyclerview_item_patrol_list_tv2);
                addrTV = (TextView)itemView.findViewById(R.id.recyclerview_item_patrol_list_tv3);
                iv = (ImageView)itemView.findViewById(R.id.recyclerview_item_patrol_list_iv);
            }

            TextView fieldTV;
            TextView userTimeTV;
            TextView addrTV;
            ImageView iv;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public PatrolListAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.recyclerview_item_patrol_list,
                    parent,
                    false
            );
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(PatrolListAdapter.VH holder, int position) {
            Patrol p = patrols.get(position);
            holder.fieldTV.setText(String.format("%s", p.getTag()));
            holder.userTimeTV.setText(String.format("%s %s", p.getUser(), p.getCreateTime()));
            holder.addrTV.setText(p.getAddr());
            // The image path is passed through Constant.GetUrl before it is handed to the loader.
            ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
        }

        @Override
        public int getItemCount() {
            return patrols.size();
        }
    }

    /**
     * Carries the queried patrol list to onEvent.
     */
    public static class QueryPatrolListEvent {
        public QueryPatrolListEvent(ArrayList<Patrol> targets) {
            patrols = targets;
        }

        ArrayList<Patrol> patrols;
    }
}
