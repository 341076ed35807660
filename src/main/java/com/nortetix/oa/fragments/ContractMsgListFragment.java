/*
 * Lists contract messages, lets the user handle one that is not yet handled, and opens the edit
 * screen for a message's contract. List queries and handle requests are Intents sent to
 * ContractService, and their outcomes return as QueryMsgListEvent and HandleStatusEvent on the
 * default EventBus, received only between onStart and onStop. Each request shows the host
 * OABaseActivity's progress dialog, and each result event dismisses it. A successful handle starts
 * a new list query, whose list replaces msgList and the adapter, so the row's handle status is
 * refreshed.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.ContractAddActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.ContractMsg;
import com.nortetix.oa.services.ContractService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_contract_msg_list)
public class ContractMsgListFragment extends Fragment {

	public static ContractMsgListFragment newInstance() {
		return new ContractMsgListFragment_();
	} 
	
	@ViewById(R.id.fragment_msg_list_recyclerview)
	RecyclerView recyclerView;
	/**
	 * Null until the first list event with a non-null list; getItemCount reports 0 while it is
	 * null.
	 */
	List<ContractMsg> msgList = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queryMsgList();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	private void queryMsgList() {
		((OABaseActivity) getActivity()).showProgressDialog();
		Intent intent = new Intent(getActivity(), ContractService.class);
		intent.setAction("com.nortetix.oa.services.ContractService.query.msg.list");
		getActivity().startService(intent);
	}

	public void onEvent(QueryMsgListEvent event) {
		((OABaseActivity) getActivity()).dismissProgressDialog();
		// A null list keeps the previous list and adapter and shows no message.
		if (event.msgList != null) {
			msgList = event.msgList;
			recyclerView.setAdapter(new ContractMsgAdapter());
		}
	}
	
	public void onEvent(HandleStatusEvent event){
		((OABaseActivity) getActivity()).dismissProgressDialog();
		// The server's message is shown on every outcome; only success re-queries, so the handled
		// row switches from its button to its status label.
		Toast.makeText(getActivity(), event.opResult.getMsg(), Toast.LENGTH_SHORT).show();
		
		if(event.opResult.success){
			queryMsgList();
		}
	}

	public class ContractMsgAdapter extends
			RecyclerView.Adapter<ContractMsgAdapter.VH> {

		@Override
		public ContractMsgAdapter.VH onCreateViewHolder(ViewGroup parent,
				int index) {
			return new VH(LayoutInflater.from(getActivity()).inflate(
					R.layout.recyclerview_item_contract_msg_list, parent, false));
		}

		@Override
		public void onBindViewHolder(ContractMsgAdapter.VH holder, int index) {
			ContractMsg c = msgList.get(index);
			// Both views are hidden before one is shown, because holders are recycled: a holder
			// that showed the button for an unhandled row would otherwise keep it on a handled
			// row. Status 0 shows only the button, and any other status shows only the label.
			holder.handleButton.setVisibility(View.INVISIBLE);
			holder.handleStatusTV.setVisibility(View.INVISIBLE);
			// status 0: not handled yet
			if(c.getHandleStatus() == 0)
				holder.handleButton.setVisibility(View.VISIBLE);
			else
				holder.handleStatusTV.setVisibility(View.VISIBLE);
			// Both lines come from the message's contract, so getContract() must not be null; e.g.
			// "Lease:1200.50" and "sign date - expiry date".
			holder.titleTV.setText(String.format("%s:%.2f", c.getContract().getName(), c.getContract().getAmount()));
			holder.subtitleTV.setText(String.format("%s - %s", c.getContract().getSignDate(), c.getContract().getExpiredDate()));
		}

		@Override
		public int getItemCount() {
			return msgList != null ? msgList.size() : 0;
		}

		public class VH extends RecyclerView.ViewHolder {
			TextView titleTV;
			TextView subtitleTV;
			TextView handleStatusTV;
			Button handleButton;

			public VH(final View itemView) {
				super(itemView);
				titleTV = (TextView) itemView
						.findViewById(R.id.recyclerview_item_contract_list_title);
				subtitleTV = (TextView) itemView
						.findViewById(R.id.recyclerview_item_contract_list_subtitle);
				handleStatusTV = (TextView)itemView.findViewById(R.id.recyclerview_item_contract_list_handle_status);
				handleButton = (Button)itemView.findViewById(R.id.recyclerview_item_contract_list_handle_button);
				
				// The button and the whole row have separate listeners: tapping the button handles
				// the message, and tapping elsewhere on the row opens the contract.
				handleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is looked up at click time because the holder may have been
						// rebound to another row since it was created.
						int pos = recyclerView.getChildLayoutPosition(itemView);
						handleContractMsg(msgList.get(pos));
					}
				});
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = recyclerView
								.getChildLayoutPosition(itemView);

						Intent intent = new Intent(getActivity(), ContractAddActivity_.class);
						intent.putExtra(
								"com.nortetix.oa.fragments.ContractAddFragment.contract",
								msgList.get(pos).getContract());
						startActivity(intent);
					}
				});
				
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered from onStart to onStop, so both handlers only run while the fragment is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The whole ContractMsg is sent as an extra, so it must be Parcelable or Serializable; the
	 * outcome arrives as a HandleStatusEvent.
	 */
	private void handleContractMsg(ContractMsg msg) {
		((OABaseActivity) getActivity()).showProgressDialog();
		Intent intent = new Intent(getActivity(), ContractService.class);
		intent.setAction("com.nortetix.oa.services.ContractService.handle.msg");
		intent.putExtra("com.nortetix.oa.services.ContractService.arg.handle.contract", msg);
		getActivity().startService(intent);
	}

	/**
	 * Carries the queried message list; a null list is ignored by the handler.
	 */
	public static class QueryMsgListEvent {
		List<ContractMsg> msgList;

		public QueryMsgListEvent(List<ContractMsg> msgList) {
			this.msgList = msgList;
		}
	}
	
	/**
	 * Carries the handle outcome; its message is always shown, and success triggers a re-query.
	 */
	public static class HandleStatusEvent {
		OpResult opResult;

		public HandleStatusEvent(OpResult opResult) {
			this.opResult = opResult;
		}
	}
}
