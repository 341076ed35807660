/*
 * A dialog for picking one field from a list, which reports the pick through
 * ChooseFieldDialogFragmentListener. The list comes either from the arguments set by newInstance
 * or, when none were given, from FieldService; in that case it arrives as a QueryFieldEvent on the
 * default EventBus. Rows highlight the current pick. Confirm hands the listener the whole list
 * plus the chosen index, while cancel only dismisses. The dialog listens on the bus from onResume
 * until onStop.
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
import com.nortetix.oa.model.Field;
import com.nortetix.oa.services.FieldService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_choose_field_dialog)
public class ChooseFieldDialogFragment extends DialogFragment {
    private static final String ARG_PARAM_FIELD_LIST = "com.nortetix.oa.fragments.ChooseFieldDialogFragment.field.list";

    @ViewById(R.id.fragment_choose_field_dialog_recyclerview)
    RecyclerView recyclerView;
    private ChooseFieldDialogFragmentListener mListener;
    ArrayList<Field> fields;
    /**
     * -1 means no row is picked, and confirm reports nothing while it stays so. The adapter reads
     * it for highlighting and the row click writes it.
     */
    int selectedIndex = -1;

    /**
     * Must be set for confirm to deliver a pick. It is not kept in the arguments, so a recreated
     * dialog has no listener until it is set again.
     */
    public void setmListener(ChooseFieldDialogFragmentListener mListener) {
        this.mListener = mListener;
    }

    public static ChooseFieldDialogFragment newInstance(ArrayList<Field> fields){
        ChooseFieldDialogFragment f = new ChooseFieldDialogFragment_();

        // With a null list no arguments are set at all, and that is what sends onActivityCreated
        // down the queryFields branch.
        if(fields != null){
            Bundle args = new Bundle();
            args.putParcelableArrayList(ARG_PARAM_FIELD_LIST, fields);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null){
            fields = getArguments().getParcelableArrayList(ARG_PARAM_FIELD_LIST);
            setupAdapter();
        }else {
            queryFields();
        }

    }



    /**
     * Builds a new adapter on each call. selectedIndex is not reset, so an index picked earlier
     * stays highlighted in the rebuilt list.
     */
    void setupAdapter(){
        FieldAdapter a = new FieldAdapter();
        recyclerView.setAdapter(a);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private  void queryFields(){
        Intent intent = new Intent(getActivity(), FieldService.class);
        intent.setAction("com.nortetix.oa.services.FieldService.query.fields");
        getActivity().startService(intent);
    }

    /**
     * Runs for each QueryFieldEvent posted while the dialog is registered, and rebuilds the
     * adapter from the event's list.
     */
    public void onEvent(QueryFieldEvent e){
        fields = e.fields;
        setupAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the title is set here; the body comes from the layout named on the class
        // annotation.
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(getString(R.string.choose_field));

        return d;
    }

    @Click(R.id.fragment_choose_field_negativebutton)
    void cancel(){
        dismiss();
    }

    @Click(R.id.fragment_choose_field_positivebutton)
    void confirm(){
        // The listener receives the list and the index, not the Field itself, so it does the
        // lookup with fields.get(index).
        if(selectedIndex != -1 && mListener != null){
            mListener.chooseField(fields, selectedIndex);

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

    public static class QueryFieldEvent{
        ArrayList<Field> fields;

        public QueryFieldEvent(ArrayList<Field> fields) {
            this.fields = fields;
        }
    }

    public interface ChooseFieldDialogFragmentListener{
        void chooseField(ArrayList<Field> fields, int index);
    }

    /**
     * A non-static inner class, so it reads the dialog's fields and selectedIndex directly. It
     * keeps the RecyclerView from the attach callback because the row click needs it to turn a
     * view into a position.
     */
    public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.VH>{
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
            Field f = fields.get(i);
            vh.tv.setText(f.getName());
            // GRAY marks the picked row and DKGRAY marks all others.
            vh.itemView.setBackgroundColor(selectedIndex == i ? Color.GRAY : Color.DKGRAY);
        }

        @Override
        public int getItemCount() {
            return fields.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            TextView tv;
            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds the old row first so it loses its highlight, then records and
                        // rebinds the new row. For example, moving from row 2 to row 5 refreshes
                        // rows 2 and 5. On the first click the old index is -1.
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
