package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.BorrowDetailActivity_;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.adapters.BorrowListAdapter;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.services.BorrowService;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * My borrow requests. Tapping a row opens its detail.
 */
@EFragment(R.layout.fragment_borrow_list)
public class BorrowListFragment extends Fragment {

    @ViewById(R.id.fragment_borrow_list_recyclerview)
    RecyclerView recyclerView;

    ArrayList<Borrow> borrows = new ArrayList<>();

    public static BorrowListFragment newInstance() {
        return new BorrowListFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void queryList() {
        ((OABaseActivity) getActivity()).showProgressDialog();

        Intent intent = new Intent(getActivity(), BorrowService.class);
        intent.setAction("com.nortetix.oa.services.BorrowService.query.list");
        getActivity().startService(intent);
    }

    /**
     * Each result replaces the adapter and the list. A null list means the request failed, so a
     * toast is shown and the old rows stay.
     */
    public void onEvent(QueryBorrowListEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();

        if (event.borrows != null) {
            borrows = event.borrows;
            BorrowListAdapter adapter = new BorrowListAdapter(getActivity(), borrows);
            adapter.setHandler(new BorrowListAdapter.ClickHandler() {
                @Override
                public void click(int pos) {
                    Borrow borrow = borrows.get(pos);
                    Intent i = new Intent(getActivity(), BorrowDetailActivity_.class);
                    i.putExtra(BorrowDetailFragment.ARG_BORROW, borrow);
                    startActivity(i);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            LogUtil.T(getActivity(), getString(R.string.access_server_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a borrow added or edited in the form shows up on return.
        queryList();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class QueryBorrowListEvent {
        ArrayList<Borrow> borrows;

        public QueryBorrowListEvent(ArrayList<Borrow> borrows) {
            this.borrows = borrows;
        }
    }
}
