/*
 * Lists the tasks of one managed field for one day. onActivityCreated asks TaskService for the
 * managed fields, and the QueryManagedFieldEvent fills the spinner. Selecting a field resets the
 * date to today and queries that field's tasks, with the date formatted as yyyy-MM-dd. The
 * previous and next buttons move the date by one day and query again. A QueryFieldTaskEvent
 * replaces the list adapter and the date label, and tapping a task opens the detail activity with
 * the Task under ScheduleTaskDetailFragment.ARG_TASK. Events arrive only between onResume and
 * onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.ScheduleTaskDetailActivity_;
import com.nortetix.oa.adapters.TaskListAdapter;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.services.TaskService;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schedule_task_list)
public class ScheduleTaskListFragment extends Fragment
{
	@ViewById(R.id.current_date_textview)TextView dateTV;
	@ViewById(R.id.field_spinner)Spinner fieldSpinner;
	@ViewById(R.id.task_recyclerview)RecyclerView taskRV;

	/**
	 * The same pattern formats both the date label and the date extra sent to the service.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	ArrayList<Field> fields = new ArrayList<>();
	ArrayList<Task> tasks = new ArrayList<>();
	Date currentDate;

	public ScheduleTaskListFragment()
	{
	}

	public static ScheduleTaskListFragment newInstance()
	{
		return new ScheduleTaskListFragment_();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The field query is asynchronous; when its result sets the spinner adapter, the spinner's
		// first selection fires onItemSelected and with it the first task query.
		queryManagedFields();
		initSpinner();
		currentDate = Calendar.getInstance().getTime();
		taskRV.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	private void initSpinner()
	{
		fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				currentDate = Calendar.getInstance().getTime();
				queryFieldTasks();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void displayDate()
	{
		dateTV.setText(dateFormat.format(currentDate));
	}

	private void queryManagedFields()
	{
		Intent queryFieldIntent = new Intent(getActivity(), TaskService.class);
		queryFieldIntent.setAction("com.nortetix.oa.services.TaskService.query.managed.fields");
		getActivity().startService(queryFieldIntent);
	}

	private void queryFieldTasks()
	{
		// Does nothing until the fields have loaded, so no progress dialog opens without a reply
		// to close it.
		if(fieldSpinner.getSelectedItem() != null)
		{
			((OABaseActivity)getActivity()).showProgressDialog();
			Field selectedField = (Field)fieldSpinner.getSelectedItem();
			Intent queryTaskIntent = new Intent(getActivity(), TaskService.class);
			queryTaskIntent.setAction("com.nortetix.oa.services.TaskService.query.field.tasks");
			queryTaskIntent.putExtra("com.nortetix.oa.services.TaskService.query.field.tasks.date", dateFormat.format(currentDate));
			queryTaskIntent.putExtra("com.nortetix.oa.services.TaskService.query.field.tasks.field", selectedField.getFieldID());
			getActivity().startService(queryTaskIntent);
		}
	}

	public void onEvent(QueryManagedFieldEvent event)
	{
		if(event.fields != null)
		{
			fields = event.fields;
			fieldSpinner.setAdapter(new ArrayAdapter<Field>(getActivity(), android.R.layout.simple_list_item_1, fields));
		}
	}

	public void onEvent(QueryFieldTaskEvent event)
	{
		((OABaseActivity)getActivity()).dismissProgressDialog();
		if(event.tasks != null)
		{
			tasks = event.tasks;
			taskRV.setAdapter(new TaskListAdapter(new TaskListAdapter.Listener()
			{
				@Override
				public void clickAt(int pos)
				{
					Intent intent = new Intent(getActivity(), ScheduleTaskDetailActivity_.class);
					// Reads the tasks field at click time, which is the list this adapter was
					// built with.
					intent.putExtra(ScheduleTaskDetailFragment.ARG_TASK, tasks.get(pos));
					getActivity().startActivity(intent);
				}
			}, getActivity(), tasks));
			// The label changes only when tasks arrive, so a null result leaves the previous date
			// on screen even though currentDate has moved.
			displayDate();
		}
	}

	@Click(R.id.previous_date_button)
	void prevDate()
	{
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(currentDate);
		// Calendar.add rolls over month and year, so stepping back from the 1st of a month gives
		// the last day of the month before.
		calendarDate.add(Calendar.DAY_OF_MONTH, -1);
		currentDate = calendarDate.getTime();
		queryFieldTasks();
	}

	@Click(R.id.next_date_button)
	void nextDate()
	{
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(currentDate);
		calendarDate.add(Calendar.DAY_OF_MONTH, 1);
		currentDate = calendarDate.getTime();
		queryFieldTasks();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onResume can run again without onStop in between
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Carries the tasks result list; onEvent ignores a null list apart from closing the dialog.
	 */
	public static class QueryFieldTaskEvent
	{
		ArrayList<Task> tasks;

		public QueryFieldTaskEvent(ArrayList<Task> tasks)
		{
			this.tasks = tasks;
		}
	}

	public static class QueryManagedFieldEvent
	{
		ArrayList<Field> fields;

		public QueryManagedFieldEvent(ArrayList<Field> fields)
		{
			this.fields = fields;
		}
	}
}
