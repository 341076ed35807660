/*
 * Shows a task's standard text: newInstance stores the string in the arguments, and
 * onActivityCreated copies it into the injected TextView.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.TextView;

import com.nortetix.oa.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schedule_task_standard)
public class ScheduleTaskStandardFragment extends Fragment
{
	public static final String ARG_STANDARD = "com.nortetix.oa.fragments.ScheduleTaskStandardFragment.Standard";

	@ViewById(R.id.content)TextView contentTV;

	public ScheduleTaskStandardFragment()
	{
	}

	public static ScheduleTaskStandardFragment newInstance(String standard)
	{
		// The generated subclass is what binds contentTV.
		ScheduleTaskStandardFragment fragment = new ScheduleTaskStandardFragment_();
		Bundle args = new Bundle();
		args.putString(ARG_STANDARD, standard);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Needs the arguments set by newInstance and views that are already bound.
		contentTV.setText(getArguments().getString(ARG_STANDARD));
	}
}
