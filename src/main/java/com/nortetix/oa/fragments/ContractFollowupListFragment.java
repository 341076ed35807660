/*
 * Lists the follow-ups of one contract in a RecyclerView and opens the add screen for a new or
 * tapped follow-up. The contract ID comes from the arguments. queryFollowupList asks
 * ContractService for the list, and the answer arrives as a QueryFollowupListEvent over EventBus.
 * onEvent then replaces the followups list and sets a new adapter. The list is queried again in
 * onResume, so returning from the add screen shows current data.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.ContractFollowupAddActivity_;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.services.ContractService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contract_followup_list)
public class ContractFollowupListFragment extends Fragment {
    public static final String ARG_CONTRACT_ID = "com.nortetix.oa.fragments.ContractFollowupListFragment.contract.id";

    @ViewById(R.id.fragment_contract_followup_list_recyclerview)
    RecyclerView recyclerView;

    /**
     * Starts empty and is replaced, not changed in place, by each successful query. The adapter
     * reads this field on every call, so it always sees the latest list.
     */
    private List<ContractFollowup> followups = new ArrayList<>();


    /**
     * Stores the contract ID as an int argument, which the query and the add action both read.
     */
    public static ContractFollowupListFragment newInstance(int contractId) {
        ContractFollowupListFragment contractFollowupListFragment = new ContractFollowupListFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CONTRACT_ID, contractId);
        contractFollowupListFragment.setArguments(bundle);
        return contractFollowupListFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryFollowupList();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contract_followup_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_add_contract_followup:
                Intent intent = new Intent(getActivity(), ContractFollowupAddActivity_.class);
                // A new follow-up carries only the contract ID. It is passed to the add screen
                // under the argument key of ContractFollowupAddFragment.
                ContractFollowup contractFollowup = new ContractFollowup();
                contractFollowup.setContractID(getArguments().getInt(ARG_CONTRACT_ID));
                intent.putExtra(ContractFollowupAddFragment.ARG_CONTRACT_FOLLOWUP, contractFollowup);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The service is started with the contract ID, and the result comes back only through onEvent.
     */
    private void queryFollowupList() {
        Intent intent = new Intent(getActivity(), ContractService.class);
        intent.setAction("com.nortetix.oa.services.ContractService.query.followup.list");
        intent.putExtra("com.nortetix.oa.services.ContractService.arg.contract.id", getArguments().getInt(ARG_CONTRACT_ID));
        getActivity().startService(intent);
    }

    public void onEvent(QueryFollowupListEvent queryFollowupListEvent) {
        // A null list means the query failed and is reported with the access_server_error text. An
        // empty list is shown as an empty RecyclerView.
        if(queryFollowupListEvent.contractFollowups!=null) {
            followups = queryFollowupListEvent.contractFollowups;
            // Sets a new adapter rather than notifying the old one, so the whole list is redrawn
            // from the new followups.
            recyclerView.setAdapter(new FollowupAdapter());
        }else {
            LogUtil.T(getActivity(), getString(R.string.access_server_error));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only from onStart to onStop, so results posted while the fragment is stopped
        // are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list whenever the fragment resumes, for example after returning from adding
        // or editing a follow-up.
        queryFollowupList();
    }

    class FollowupAdapter extends RecyclerView.Adapter<FollowupAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_contract_list, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            ContractFollowup followup = followups.get(position);
            // The title is the start date, a colon, then the end date.
            holder.titleTV.setText(String.format("%s:%s", followup.getStartDate(), followup.getEndDate()));
            holder.subtitleTV.setText(followup.getFollowers());
        }

        @Override
        public int getItemCount() {
            return followups.size();
        }

        class VH extends RecyclerView.ViewHolder {
            TextView titleTV;
            TextView subtitleTV;
            public VH(final View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, because a view holder is reused
                        // for different rows as the list scrolls.
                        int pos = recyclerView.getChildLayoutPosition(itemView);
                        Intent intent = new Intent(getActivity(), ContractFollowupAddActivity_.class);
                        // Passes the tapped follow-up itself, so the add screen shows its fields.
                        // For a nonzero ID it also keeps the delete button.
                        intent.putExtra(ContractFollowupAddFragment.ARG_CONTRACT_FOLLOWUP, followups.get(pos));
                        startActivity(intent);
                    }
                });
                titleTV = (TextView)itemView.findViewById(R.id.recyclerview_item_contract_list_title);
                subtitleTV = (TextView)itemView.findViewById(R.id.recyclerview_item_contract_list_subtitle);
            }
        }
    }

    /**
     * Carries the list result from the service; a null list tells onEvent that the query failed.
     */
    public static class QueryFollowupListEvent {
        ArrayList<ContractFollowup> contractFollowups;
        public QueryFollowupListEvent(ArrayList<ContractFollowup> contractFollowups) {
            this.contractFollowups = contractFollowups;
        }
    }
}
