/*
 * newInstance stores the date as epoch milliseconds in the arguments, so it survives the fragment
 * being recreated, and onCreateDialog turns it back into a Calendar to preset year, month and day.
 * The listener is not stored in the arguments, so it must be set with setListener on each instance
 * before a date is chosen.
 */
package com.nortetix.oa.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker opened at the given date; the date set is handed to the listener.
 */
public class DatePickerDialogFragment extends DialogFragment {
    private static final String ARG_DATE = "com.nortetix.oa.fragments.DatePickerDialogFragment.date";

    private OnFragmentListener listener;

    public static DatePickerDialogFragment newInstance(Date date) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // The date must not be null; only its millisecond value is kept.
        args.putLong(ARG_DATE, date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // clear() drops the current time of day, so the result is local midnight: year
                // 2015, monthOfYear 2, day 18 gives 2015-03-18 00:00:00.000, since months count
                // from zero.
                chosen.clear();
                chosen.set(year, monthOfYear, dayOfMonth);
                listener.ChooseDate(chosen.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnFragmentListener {
        /**
         * Receives the chosen day at local midnight.
         */
        void ChooseDate(Date date);
    }
}
