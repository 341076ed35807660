/*
 * A form for creating a task or viewing an existing one, covering name, standard, field, assigned
 * user, deadline and recorded audio clips. It takes its Task from the arguments and then asks
 * TaskService for the managed fields. The replies arrive as EventBus events in a chain: the field
 * list fills the field spinner, each field choice queries that field's users, and the user list
 * fills the user spinner and pushes the task into the views. The form is copied back into the task
 * before the date picker opens, before saving and before state is saved. Save and delete go to
 * TaskService after a confirm dialog, and their outcomes come back as SaveTaskEvent and
 * DeleteTaskEvent while the fragment is started.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.ScheduleTaskDetailActivity;
import com.nortetix.oa.activities.ScheduleTaskUploadImageActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.model.User;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.services.UserService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_task_form)
public class TaskFormFragment extends Fragment {
	/**
	 * Serves as the key in both the arguments bundle and the saved instance state bundle.
	 */
	public static final String ARG_TASK = "com.nortetix.oa.fragments.TaskFormFragment.task";

	public static TaskFormFragment newInstance(Task task) {
		// TaskFormFragment_ is the subclass AndroidAnnotations generates for @EFragment. It binds
		// the @ViewById fields and wires the @Click methods, which the base class alone would not
		// do.
		TaskFormFragment fragment = new TaskFormFragment_();
		Bundle args = new Bundle();
		args.putParcelable(ARG_TASK, task);
		fragment.setArguments(args);
		return fragment;
	}

	// UI element.
	@ViewById(R.id.et_fragment_task_form_name)
	EditText nameET;
	@ViewById(R.id.et_fragment_task_form_standard)
	EditText standardET;
	@ViewById(R.id.field_spinner)
	Spinner fieldSpinner;
	@ViewById(R.id.fragment_task_form_deadline_button)
	Button deadlineButton;
	@ViewById(R.id.user_spinner)
	Spinner userSpinner;
	@ViewById(R.id.btn_fragment_plan_form_start_record)
	Button startRecordButton;
	@ViewById(R.id.btn_fragment_plan_form_stop_record)
	Button stopRecordButton;
	@ViewById(R.id.audioContainer)
	LinearLayout audioContainer;
	@ViewById(R.id.btn_fragment_task_form_save)
	Button saveButton;
	@ViewById(R.id.btn_fragment_task_form_delete)
	Button deleteButton;
	// UI element ..

	// Data model.
	private Task task;
	// Data model ..

	// Audio.
	private MediaRecorder recorder;
	/**
	 * While this is false, initRecorder builds a fresh MediaRecorder on every call.
	 */
	private boolean isInitialized = false;
	/**
	 * True from a successful recorder start until stopRecord. It decides which record button shows
	 * and whether onDestroy releases the recorder.
	 */
	private boolean isRecording;
	/**
	 * A single player is shared by every audio row, and each play click resets it before loading a
	 * clip.
	 */
	private MediaPlayer player = new MediaPlayer();
	// Audio ..

	// Data binding.
	private ArrayList<Field> fields = new ArrayList<Field>();
	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * Number formatted into the next clip's name. It starts at 1 and rises once per finished
	 * recording, so clips are numbered 1, 2, 3 in order.
	 */
	private int index = 1;
	/**
	 * Path of the file being recorded. initRecorder sets it and stopRecord stores it in the new
	 * TaskFile.
	 */
	private String currentAudioPath="";
	// Data binding ..

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// A task ID of 0 marks a new task, which the menu and updateUI treat differently from a
		// saved one.
		task = getArguments().getParcelable(ARG_TASK);

		// isRecording is still false here, so only the start button shows.
		toggleRecordButtons();

		// The views are filled only when the resulting chain of field, then users, then updateUI
		// completes, or when saved state is restored.
		queryManagedFields();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_task_form, menu);
		// The score action is offered only for a task that already has an ID.
		if (task.getTaskID() == 0) {
			menu.findItem(R.id.action_score).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_score:
			startActivity(ScheduleTaskDetailActivity.newIntent(getActivity(), task));
			break;
		default:
			// Other items go to the superclass, and its return value is reported.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Copies the task into the views. It runs after the user list arrives, after a deadline is
	 * picked and after state is restored.
	 */
	private void updateUI() {
		// Set the UI element.
		nameET.setText(task.getName());
		standardET.setText(task.getStandard());
		if (!TextUtils.isEmpty(task.getDeadline())) {
			deadlineButton.setText(task.getDeadline());
		}
		
		// For a saved task only delete is offered, and the save and record buttons are hidden.
		if (task.getTaskID() > 0) {
			deleteButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			startRecordButton.setVisibility(View.GONE);
		}
		// UI element ..
		// Set the selection for the spinner.
		if (task.getUserID() > 0 && userSpinner.getAdapter() != null) {
			for (int i = 0; i < userSpinner.getAdapter().getCount(); i++) {
				if (task.getUserID() == ((User) userSpinner.getAdapter()
						.getItem(i)).getUserID()) {
					userSpinner.setSelection(i);
				}
			}
		}
		// Set the selection for the spinner ..

		updateAudioUI();
	}

	@Click(R.id.fragment_task_form_deadline_button)
	void chooseDeadline() {
		// A user must be chosen first, and the user list appears only after a field is selected.
		if (userSpinner.getSelectedItem() == null) {
			LogUtil.T(getActivity(), getString(R.string.choose_user));
		} else {
			// Copies the typed values into the task first, because the date callback calls
			// updateUI, which rewrites the text boxes from the task.
			retrieveEntityFromForm();
			try {
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				DatePickerDialogFragment dialogFragment = DatePickerDialogFragment
						.newInstance(TextUtils.isEmpty(task.getDeadline()) ? new Date()
								: dateFormat.parse(task.getDeadline()));
				dialogFragment
						.setListener(new DatePickerDialogFragment.OnFragmentListener() {
							@Override
							public void ChooseDate(Date date) {
								// Stored in the same yyyy-MM-dd pattern, so the next call here can
								// parse it back.
								task.setDeadline(dateFormat.format(date));
								updateUI();
							}
						});
				dialogFragment.show(getFragmentManager(),
						"choose-plan-deadline");
			} catch (ParseException e) {
			}
		}
	}

	/**
	 * A spinner with no selection leaves its ID in the task unchanged. The creator is always set
	 * to the current app user.
	 */
	private void retrieveEntityFromForm() {
		task.setName(nameET.getText().toString());
		task.setStandard(standardET.getText().toString());
		if (userSpinner.getSelectedItem() != null) {
			task.setUserID(((User) userSpinner.getSelectedItem()).getUserID());
		}
		if (fieldSpinner.getSelectedItem() != null) {
			task.setFieldID(((Field) fieldSpinner.getSelectedItem()).getFieldID());
		}
		task.setCreatorID(NorteTixApplication.getInstance().getUserId());
	}

	@Click(R.id.btn_fragment_task_form_save)
	void saveTask() {
		if (userSpinner.getSelectedItem() == null) {
			LogUtil.T(getActivity(), getString(R.string.choose_user));
		} else if (TextUtils.isEmpty(task.getDeadline())) {
			LogUtil.T(getActivity(), getString(R.string.choose_task_deadline));
		} else {
			retrieveEntityFromForm();
			final OABaseActivity activity = (OABaseActivity) getActivity();
			activity.showDialog(getString(R.string.loading_title),
					getString(R.string.confirm_save_task),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.showProgressDialog();
							// Reads the form again right before sending, so the intent carries the
							// latest values. The reply comes back as SaveTaskEvent.
							retrieveEntityFromForm();
							activity.startService(TaskService
									.intentForSaveTask(activity, task));
						}
					});
		}
	}

	@Click(R.id.btn_fragment_task_form_delete)
	void deleteTask() {
		OABaseActivity activity = (OABaseActivity) getActivity();
		activity.showDialog(getString(R.string.loading_title),
				getString(R.string.confirm_delete_task),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The reply comes back as DeleteTaskEvent.
						getActivity().startService(
								TaskService.intentForDeleteTask(getActivity(),
										task.getTaskID()));
					}
				});
	}

	/**
	 * Hides both buttons, then shows exactly one according to isRecording.
	 */
	private void toggleRecordButtons() {
		stopRecordButton.setVisibility(View.GONE);
		startRecordButton.setVisibility(View.GONE);
		if (isRecording) {
			stopRecordButton.setVisibility(View.VISIBLE);
		} else {
			startRecordButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true once the recorder is prepared with a new audio file. On IOException it shows
	 * the message and returns false, and startRecord then does nothing.
	 */
	private boolean initRecorder() {
		if (!isInitialized) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		}
		try {
			// Each recording gets a new file, so earlier clips are kept.
			currentAudioPath = FileUtil.createAudioFile(getActivity())
					.getAbsolutePath();
			// MediaRecorder needs the output file to be set before prepare.
			recorder.setOutputFile(currentAudioPath);
			recorder.prepare();
			return true;
		} catch (IOException e) {
			LogUtil.T(getActivity(), e.getMessage());
			return false;
		}
	}

	@Click(R.id.btn_fragment_plan_form_start_record)
	void startRecord() {
		// The isRecording check stops a second start while a clip is already running.
		if (!isRecording && initRecorder()) {
			recorder.start();
			isRecording = true;
			toggleRecordButtons();
			LogUtil.T(getActivity(), getString(R.string.start_recording));
		}
	}

	@Click(R.id.btn_fragment_plan_form_stop_record)
	void stopRecord() {
		if (isRecording) {
			recorder.stop();
			// The recorder is released after each clip, so the next start needs a newly built one.
			recorder.release();
			// A file ID of 0 marks the clip as local, so it plays from its path and can be
			// deleted.
			task.getTaskFiles().add(
					new TaskFile(String.format(
							getString(R.string.auido_name), index++),
							currentAudioPath, 0));
			updateAudioUI();
			isRecording = false;
			toggleRecordButtons();
		}
	}

	/**
	 * Rebuilds the list from scratch on each call, showing only task files of the audio type.
	 */
	private void updateAudioUI() {
		audioContainer.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < task.getTaskFiles().size(); i++) {
			final TaskFile file = task.getTaskFiles().get(i);
			if (file.getType() == TaskFile.FileType.Audio.value()) {
				View v = inflater.inflate(R.layout.recyclerview_item_audio,
						audioContainer, false);
				final TextView nameTV = (TextView) v
						.findViewById(R.id.text_title);
				Button playBTN = (Button) v.findViewById(R.id.audio_play);
				playBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The shared player has to be reset before setDataSource can be called
							// again.
							player.reset();
							// A file with a server ID above 0 plays from the URL that
							// Constant.GetUrl builds, and a local clip plays from its file path.
							String dataSource = file.getFileID() > 0 ? Constant
									.GetUrl(file.getFilePath()) : file
									.getFilePath();
							player.setDataSource(dataSource);
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
									// The duration in milliseconds is shown as whole seconds, so
									// 5400 ms appears as name:5s.
									int length = mp.getDuration();
									nameTV.setText(String.format("%s:%ds",
											file.getName(), length / 1000));
								}
							});
							// Prepares without blocking, and playback begins in onPrepared.
							player.prepareAsync();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				Button deleteBTN = (Button) v.findViewById(R.id.audio_delete);
				// Files that already have a server ID cannot be deleted from this list.
				if (file.getFileID() > 0) {
					deleteBTN.setVisibility(View.GONE);
				}
				deleteBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						task.getTaskFiles().remove(file);
						// Removes the clip from the task, deletes its file on disk, then redraws
						// the list.
						new File(file.getFilePath()).delete();
						updateAudioUI();
					}
				});
				nameTV.setText(file.getName());
				audioContainer.addView(v);
			}
		}
	}

	/**
	 * The reply comes back as ScheduleTaskListFragment.QueryManagedFieldEvent.
	 */
	private void queryManagedFields() {
		Intent intent = new Intent(getActivity(), TaskService.class);
		intent.setAction("com.nortetix.oa.services.TaskService.query.managed.fields");
		getActivity().startService(intent);
	}

	public void onEvent(ScheduleTaskListFragment.QueryManagedFieldEvent event) {
		if (event.fields != null) {
			fields = event.fields;
			setupFieldSpinner();
		}
	}

	void setupFieldSpinner() {
		// ArrayAdapter shows each Field through its toString.
		fieldSpinner.setAdapter(new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, fields));

		// Set the selection for the spinner.
		if (task.getTaskID() > 0) {
			for (int i = 0; i < fieldSpinner.getAdapter().getCount(); i++) {
				if (task.getFieldID() == ((Field) fieldSpinner.getAdapter()
						.getItem(i)).getFieldID()) {
					fieldSpinner.setSelection(i);
					break;
				}
			}
		}
		// Set the selection for the spinner ..

		fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each field choice reloads the user list for that field.
				queryUsers();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void queryUsers() {
		Intent intent = new Intent(getActivity(), UserService.class);
		intent.setAction("com.nortetix.oa.services.UserService.query.users");
		// The cast assumes a selected field, which holds when this is called from onItemSelected.
		intent.putExtra("com.nortetix.oa.services.UserService.query.users.field",
				((Field) fieldSpinner.getSelectedItem()).getFieldID());
		getActivity().startService(intent);
		((OABaseActivity) getActivity()).showProgressDialog();
	}

	public void onEvent(ChooseUserDialogFragment.QueryUserEvent event) {
		if (event.dto != null) {
			users = event.dto.getUsers();
			setupUserSpinner();
		}
		((OABaseActivity) getActivity()).dismissProgressDialog();
	}

	void setupUserSpinner() {
		userSpinner.setAdapter(new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, users));
		// updateUI runs here because its user preselection needs the adapter to exist.
		updateUI();
	}

	public static class SaveTaskEvent {
		OpResult result;

		public SaveTaskEvent(OpResult result) {
			this.result = result;
		}
	}

	public void onEvent(SaveTaskEvent event) {
		((OABaseActivity) getActivity()).dismissProgressDialog();
		LogUtil.T(getActivity(), event.result.getMsg());
		if (event.result.success) {
			// After a successful save, opens the image upload screen for this task ID with the
			// Publish operation type.
			startActivity(ScheduleTaskUploadImageActivity.newIntent(getActivity(), task.getTaskID(), TaskFile.OperationType.Publish.value()));
		}
	}

	public static class DeleteTaskEvent {
		OpResult result;

		public DeleteTaskEvent(OpResult result) {
			this.result = result;
		}
	}

	public void onEvent(DeleteTaskEvent event) {
		((OABaseActivity) getActivity()).dismissProgressDialog();
		LogUtil.T(getActivity(), event.result.msg);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the form into the task so typed text and selections survive recreation.
		retrieveEntityFromForm();
		outState.putParcelable(ARG_TASK, task);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// The restored task replaces the one from the arguments, and updateUI reapplies it to
			// the views.
			task = savedInstanceState.getParcelable(ARG_TASK);
			updateUI();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because of register here and unregister in onStop, events posted while the fragment is
		// stopped do not reach it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released once and set to null.
		if (player != null) {
			player.release();
			player = null;
		}
		// A recorder that is still running is released here, and stopRecord has already released
		// any finished one.
		if (isRecording) {
			recorder.release();
		}
	}
}
