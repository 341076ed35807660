/*
 * A dialog for picking one user, which reports the pick through ChooseUserDialogFragmentListener.
 * newInstance stores the given list and a field id. A non-empty list is shown at once, while an
 * empty one makes the dialog ask UserService for the users of that field. That answer arrives as a
 * QueryUserEvent on the default EventBus. Row highlighting, confirm, cancel and bus registration
 * work as in the field dialog: the listener gets the whole list plus the chosen index.
 */
package com.nortetix.oa.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.dto.UserDTO;
import com.nortetix.oa.model.User;
import com.nortetix.oa.services.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_choose_user_dialog)
public class ChooseUserDialogFragment extends DialogFragment {
    private static final String ARG_PARAM_USER_LIST = "com.nortetix.oa.fragments.ChooseUserDialogFragment.user.list";
    /**
     * Read only when the stored list is empty, to tell UserService which field's users to fetch.
     */
    private static final String ARG_PARAM_FIELD_ID = "com.nortetix.oa.fragments.ChooseUserDialogFragment.field.id";



    @ViewById(R.id.fragment_choose_user_dialog_recyclerview)
    RecyclerView recyclerView;
    ArrayList<User> users;
    int selectedIndex = -1;
    private ChooseUserDialogFragmentListener listener;

    public void setListener(ChooseUserDialogFragmentListener chooseUser) {
        this.listener = chooseUser;
    }

    /**
     * The field id is stored only together with a non-null list. Passing an empty list plus an id
     * is how a caller asks for those users to be fetched.
     */
    public static ChooseUserDialogFragment newInstance(ArrayList<User> users, int fieldId){
        ChooseUserDialogFragment f = new ChooseUserDialogFragment_();

        if(users != null){
            Bundle args = new Bundle();
            args.putParcelableArrayList(ARG_PARAM_USER_LIST, users);
            args.putInt(ARG_PARAM_FIELD_ID, fieldId);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Three cases: with no arguments (a null list) nothing is shown or queried, an empty list
        // triggers the query, and a non-empty list is shown at once.
        if(getArguments() != null){
            users = getArguments().getParcelableArrayList(ARG_PARAM_USER_LIST);
                if(users.size() == 0){
                    queryUsers();
                }else{
                    setupAdapter();
                }

        }

    }



    void setupAdapter(){
        UserAdapter a = new UserAdapter();
        recyclerView.setAdapter(a);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private  void queryUsers(){
        Intent intent = new Intent(getActivity(), UserService.class);
        intent.setAction("com.nortetix.oa.services.UserService.query.users");
        // getArguments() is non-null here, because queryUsers runs only from the branch that
        // checked it.
        intent.putExtra("com.nortetix.oa.services.UserService.query.users.field", getArguments().getInt(ARG_PARAM_FIELD_ID));
        getActivity().startService(intent);
    }

    public void onEvent(QueryUserEvent e){
        // A null dto leaves the current list and adapter as they were. Otherwise the users inside
        // the DTO replace the list wholesale.
        if(e.dto != null){
            users = e.dto.getUsers();
            setupAdapter();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(getString(R.string.choose_user));
        return d;
    }

    /**
     * Bound to the same button ids as the field dialog, so fragment_choose_user_dialog uses those
     * ids for its buttons.
     */
    @Click(R.id.fragment_choose_field_negativebutton)
    void cancel(){
        dismiss();
    }

    @Click(R.id.fragment_choose_field_positivebutton)
    void confirm(){
        // -1 means no row is picked. The listener looks the user up itself with users.get(index).
        if(selectedIndex != -1 && listener != null){
            listener.chooseUser(users, selectedIndex);

        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again without onStop in between
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class QueryUserEvent{
        /**
         * Holds the whole DTO rather than just its users, so onEvent can tell a null result apart
         * and skip it.
         */
        UserDTO dto;

        public QueryUserEvent(UserDTO users) {
            this.dto = users;
        }
    }

    public interface ChooseUserDialogFragmentListener {
        void chooseUser(ArrayList<User> users, int index);
    }

    /**
     * A non-static inner class, so it reads users and selectedIndex from the dialog. It keeps the
     * RecyclerView from the attach callback so a row click can find its adapter position.
     */
    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.VH>{
        RecyclerView recyclerView;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new VH(LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(VH vh, int i) {
            User f = users.get(i);
            vh.tv.setText(f.getName());
            // The picked row is GRAY and all others are DKGRAY.
            vh.itemView.setBackgroundColor(selectedIndex == i ? Color.GRAY : Color.DKGRAY);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            TextView tv;
            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds the old row, then records and rebinds the new one, so exactly
                        // one row stays GRAY. For example, moving from row 0 to row 3 refreshes
                        // both rows.
                        notifyItemChanged(selectedIndex);
                        selectedIndex = recyclerView.getChildAdapterPosition(v);
                        notifyItemChanged(selectedIndex);
                    }
                });
                tv = (TextView) itemView.findViewById(android.R.id.text1);

            }
        }
    }
}
