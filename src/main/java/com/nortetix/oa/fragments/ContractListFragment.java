/*
 * Shows the contracts returned by a list query in a RecyclerView and opens the edit screen for a
 * tapped row. A query is an Intent sent to ContractService, and the answer comes back as a
 * QueryContractListEvent on the default EventBus, which this fragment receives only between
 * onStart and onStop. The event handler stores the list in the contracts field and installs a new
 * adapter, whose rows read that field by position. The host OABaseActivity shows a progress dialog
 * for each query, and the casts require the host to be an OABaseActivity.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.ContractAddActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.services.ContractService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contract_list)
public class ContractListFragment extends Fragment{
	
	public static ContractListFragment newInstance(){
		return new ContractListFragment_();
	}
	
	/**
	 * Null until the first successful query event; the adapter is created only after this is set,
	 * so it never reads a null list.
	 */
	private List<Contract> contracts;
	
	@ViewById(R.id.fragment_contract_list_recyclerview)
	RecyclerView recyclerView;
	

	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This only starts the query; the rows appear when the event arrives, after the layout
		// manager below has been set.
		queryContractList();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queried again on return from the edit screen, so the list shows the saved changes.
		queryContractList();
	}
	
	private void queryContractList(){
		((OABaseActivity)getActivity()).showProgressDialog();
		Intent intent = new Intent(getActivity(), ContractService.class);
		intent.setAction("com.nortetix.oa.services.ContractService.query.list");
		getActivity().startService(intent);
	}	
	
	/**
	 * A null event or null list counts as a server failure and shows an error dialog, while an
	 * empty list is a success and shows no rows. Either way the dialog shown by queryContractList
	 * is dismissed first.
	 */
	public void onEvent(QueryContractListEvent event){
		((OABaseActivity)getActivity()).dismissProgressDialog();
		if(event != null && event.contracts != null){
			contracts = event.contracts;
			// A new adapter rather than a change notification, so every row is rebound from the
			// new list.
			recyclerView.setAdapter(new ContractListAdapter());
		}else{
			((OABaseActivity)getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.access_server_error));
		}
	}
	
	class ContractListAdapter extends RecyclerView.Adapter<ContractListAdapter.VH>{

		@Override
		public ContractListAdapter.VH onCreateViewHolder(ViewGroup parent, int index) {
			return new VH(LayoutInflater.from(getActivity()).inflate(
					R.layout.recyclerview_item_contract_list, parent, false));
		}

		@Override
		public void onBindViewHolder(ContractListAdapter.VH holder, int index) {
			Contract c = contracts.get(index);
			// Title is the name and the amount to two decimals, e.g. name "Lease" and amount
			// 1200.5 give "Lease:1200.50"; the subtitle joins the sign and expiry dates with " -
			// ".
			holder.titleTV.setText(String.format("%s:%.2f", c.getName(), c.getAmount()));
			holder.subtitleTV.setText(String.format("%s - %s", c.getSignDate(), c.getExpiredDate()));
		}

		@Override
		public int getItemCount() {
			return contracts.size();
		}
		
		public class VH extends RecyclerView.ViewHolder{
			TextView titleTV;
			TextView subtitleTV;
			public VH(final View itemView) {
				super(itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is read at click time, not captured at bind time, because
						// the holder is reused for other rows.
						int pos = recyclerView.getChildLayoutPosition(itemView);
						
						Intent intent = new Intent(getActivity(), ContractAddActivity_.class);
						// The Contract object itself goes in as an extra, so Contract must be
						// Parcelable or Serializable.
						intent.putExtra("com.nortetix.oa.fragments.ContractAddFragment.contract", contracts.get(pos));
						startActivity(intent);
					}
				});
				titleTV = (TextView)itemView.findViewById(R.id.recyclerview_item_contract_list_title);
				subtitleTV = (TextView)itemView.findViewById(R.id.recyclerview_item_contract_list_subtitle);
			}
			
		}
		
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Registered from onStart to onStop, so handlers only touch views while the fragment is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Carries the queried list to onEvent; the field is read directly by the handler, and a null
	 * list is shown as a server error.
	 */
	public static class QueryContractListEvent {
		List<Contract> contracts;
		
		public QueryContractListEvent(List<Contract> contracts) {
			this.contracts = contracts;
		}
	}
	
}
