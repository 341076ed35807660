/*
 * Shows one scheduled task and lets a manager choose its worker, grade it A, B or C with a remark
 * and the device location, and send that score to TaskService by intent. onCreate starts a
 * location request whose first fix is kept in locationResult, after which the client stops itself.
 * scoreTask goes on only once a worker is chosen and that fix exists. onActivityCreated builds the
 * screen from the task argument: past scores become tappable rows, photo files reveal viewer
 * buttons, and audio files become rows that all play through one shared MediaPlayer. The service's
 * answer comes back as a ScoreTaskEvent on EventBus while the fragment is registered, between
 * onResume and onStop, and a success opens image upload for the check.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.ScheduleTaskStandardActivity;
import com.nortetix.oa.activities.ScheduleTaskUploadImageActivity;
import com.nortetix.oa.activities.ScheduleTaskViewImageActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.ScoreTaskDTO;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.model.TaskFile.FileType;
import com.nortetix.oa.model.TaskFile.OperationType;
import com.nortetix.oa.model.TaskScore;
import com.nortetix.oa.model.User;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LocationUtil;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schedule_task_detail)
public class ScheduleTaskDetailFragment extends Fragment
{
	/**
	 * Argument key for the Task Parcelable; ScheduleTaskListFragment also uses it as the intent
	 * extra key when it opens the detail activity.
	 */
	public static final String ARG_TASK = "com.nortetix.oa.fragments.ScheduleTaskDetailFragment.task";

	@ViewById(R.id.tv_fragment_task_name_result)
	TextView nameTV;
	@ViewById(R.id.tv_fragment_deadline_result)TextView deadlineTV;
	@ViewById(R.id.fragment_expense_button_view_publish_photo)Button viewPublishPhotoButton;
	@ViewById(R.id.fragment_expense_button_view_submit_photo)Button viewSubmitPhotoButton;
	@ViewById(R.id.tv_fragment_schedule_task_detail_result_label)TextView resultLabel;

	@ViewById(R.id.fragment_check_result_container)LinearLayout checkContainer;
	@ViewById(R.id.audioContainer)LinearLayout audioContainer;
	@ViewById(R.id.button_fragment_worker_result)Button workerBTN;
	@ViewById(R.id.rb_check_c)RadioButton rbC;
	@ViewById(R.id.rb_check_b)RadioButton rbB;
	@ViewById(R.id.rb_check_a)RadioButton rbA;
	@ViewById(R.id.fragment_check_remark)EditText remarkET;
	@ViewById(R.id.audioFileContainer)LinearLayout audioFileContainer;

	/**
	 * Holds the user list the choose-user dialog hands back, so opening the dialog again passes
	 * that same list back in.
	 */
	ArrayList<User> fieldUsers = new ArrayList<>();
	Task task = null;
	/**
	 * One player shared by every audio row; starting another file resets it, so only one file
	 * plays at a time, and onDestroy releases it.
	 */
	MediaPlayer player = new MediaPlayer();

	LocationClient locationClient = null;
	/**
	 * Stays null until the first location fix arrives, and scoreTask checks it before it allows a
	 * score.
	 */
	BDLocation locationResult = null;

	public ScheduleTaskDetailFragment()
	{
	}

	public static ScheduleTaskDetailFragment newInstance(Task currTask)
	{
		// Instantiates the AndroidAnnotations-generated subclass, which binds the @ViewById fields
		// and @Click handlers; the plain class would have neither.
		ScheduleTaskDetailFragment fragment = new ScheduleTaskDetailFragment_();
		Bundle args = new Bundle();
		args.putParcelable(ARG_TASK, currTask);
		fragment.setArguments(args);
		return fragment;
	}

	@Click(R.id.fragment_expense_button_view_publish_photo)
	void viewPublishPhotos()
	{
		// Publish photos are looked up by the task creator's ID, while submit photos use the
		// assigned worker's ID.
		startActivity(ScheduleTaskViewImageActivity.newIntent(getActivity(), task.getTaskID(), task.getCreatorID(), OperationType.Publish.value()));
	}

	@Click(R.id.fragment_expense_button_view_submit_photo)
	void viewSubmitPhotos()
	{
		startActivity(ScheduleTaskViewImageActivity.newIntent(getActivity(), task.getTaskID(), task.getUserID(), OperationType.Submit.value()));
	}

	@Click(R.id.button_fragment_view_standard)
	void viewStandard()
	{
		startActivity(ScheduleTaskStandardActivity.newIntent(getActivity(), task.getStandard()));
	}

	@Click(R.id.button_fragment_worker_result)
	void chooseWorker()
	{
		// The listener stores the returned list, shows the chosen name and sets the task's userID,
		// which scoreTask requires to be non-zero.
		final ChooseUserDialogFragment chooseUserFragment = ChooseUserDialogFragment.newInstance(fieldUsers, task.getFieldID());
		chooseUserFragment.setListener(new ChooseUserDialogFragment.ChooseUserDialogFragmentListener()
		{
			@Override
			public void chooseUser(ArrayList<User> users, int selectedPos)
			{
				fieldUsers = users;
				User selectedUser = users.get(selectedPos);
				workerBTN.setText(selectedUser.getName());
				task.setUserID(selectedUser.getUserID());
			}
		});
		chooseUserFragment.show(getFragmentManager(), "choose-user");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		updateUI();
	}

	private void updateUI()
	{
		if (getArguments() != null)
		{
			// task is read from the arguments only here; every click handler and commitScore
			// relies on this field.
			task = getArguments().getParcelable(ARG_TASK);
			nameTV.setText(task.getName());
			deadlineTV.setText(task.getDeadline());
			// With no assigned user, the button keeps the text from the layout.
			if(!TextUtils.isEmpty(task.getUser()))
				workerBTN.setText(task.getUser());

			// Each TaskScore becomes one row, inflated without attaching to checkContainer and
			// then added explicitly.
			if (task.getTaskScores().size() > 0)
			{
				resultLabel.setVisibility(View.VISIBLE);

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				for (final TaskScore ts : task.getTaskScores())
				{
					View checkView = inflater.inflate(R.layout.recyclerview_item_task_score, checkContainer, false);
					ImageView statusIV = (ImageView)checkView.findViewById(R.id.status_light);
					TextView nameTV = (TextView)checkView.findViewById(R.id.text_title);
					TextView dateTV = (TextView)checkView.findViewById(R.id.text_subtitle);
					TextView remarkTV = (TextView)checkView.findViewById(R.id.text_remark);

					TaskScore.setScoreStatus(statusIV, ts.getScore());
					nameTV.setText(ts.getUser());
					dateTV.setText(ts.getScoreTime());
					// The remark line of each row shows the address recorded with that score.
					remarkTV.setText(ts.getAddr());

					checkView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Tapping a score row opens the Check-type images uploaded by that
							// scorer.
							startActivity(ScheduleTaskViewImageActivity.newIntent(getActivity(), task.getTaskID(), ts.getUserID(), OperationType.Check.value()));
						}
					});
					checkContainer.addView(checkView);
				}
			}

			if (task.getTaskFiles().size() > 0)
			{
				// Cleared first so that audio rows are not duplicated.
				audioFileContainer.removeAllViews();

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				for (int i = 0; i < task.getTaskFiles().size(); i++)
				{
					final TaskFile file = task.getTaskFiles().get(i);
					// Photo files only make the viewer buttons visible; the images themselves are
					// fetched by the viewer activity. Any number of matches just sets the same
					// visibility.
					if (file.getType() == FileType.Photo.value() && file.getOpType() == OperationType.Publish.value())
					{
						viewPublishPhotoButton.setVisibility(View.VISIBLE);
					}
					if (file.getType() == FileType.Photo.value() && file.getOpType() == OperationType.Submit.value())
					{
						viewSubmitPhotoButton.setVisibility(View.VISIBLE);
					}
					if (file.getType() == FileType.Audio.value())
					{
						audioContainer.setVisibility(View.VISIBLE);
						// Inflated against audioContainer for its layout params, but added to
						// audioFileContainer.
						View audioView = inflater.inflate(R.layout.recyclerview_item_audio, audioContainer, false);
						final TextView nameTV = (TextView)audioView.findViewById(R.id.text_title);
						nameTV.setText(file.getName());

						Button deleteBTN = (Button)audioView.findViewById(R.id.audio_delete);
						// This view is read-only, so the delete button is hidden.
						deleteBTN.setVisibility(View.GONE);

						final Button playBTN = (Button)audioView.findViewById(R.id.audio_play);
						playBTN.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									// reset puts the shared player back to idle, which
									// setDataSource needs if another file was already prepared or
									// playing.
									player.reset();
									player.setDataSource(Constant.GetUrl(file.getFilePath()));
									player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
									{
										@Override
										public void onPrepared(MediaPlayer mp)
										{
											mp.start();
											int duration = mp.getDuration();
											// getDuration is in milliseconds and the division
											// truncates, so 65400 ms shows as "name:65s".
											nameTV.setText(String.format("%s:%ds", file.getName(), duration / 1000));
										}
									});
									// Prepares asynchronously so that loading the URL does not
									// block the UI thread; playback starts in onPrepared.
									player.prepareAsync();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						});
						audioFileContainer.addView(audioView);
					}
				}
			}
		}
	}

	@Click(R.id.button_fragment_taskDetails_confirm)
	void scoreTask()
	{
		// A userID of 0 means that no worker has been chosen yet.
		if(task.getUserID() == 0)
		{
			LogUtil.T(getActivity(), getString(R.string.choose_user));
		}
		else if(locationResult == null)
		{
			LogUtil.T(getActivity(), getString(R.string.locating));
		}
		else
		{
			final OABaseActivity activity = (OABaseActivity)getActivity();
			activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_score_task), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The progress dialog opened here is dismissed in onEvent(ScoreTaskEvent) once
					// the service replies.
					activity.showProgressDialog();
					commitScore();
				}
			});
		}
	}

	private void commitScore()
	{
		ScoreTaskDTO scoreTaskDTO = new ScoreTaskDTO();
		scoreTaskDTO.taskId = task.getTaskID();
		scoreTaskDTO.userId = task.getUserID();
		scoreTaskDTO.remark = remarkET.getText().toString();
		// locationResult is set once a location fix arrives; scoreTask lets no score through
		// before that.
		scoreTaskDTO.addr = locationResult.getAddrStr();
		scoreTaskDTO.lat = locationResult.getLatitude();
		scoreTaskDTO.lng = locationResult.getLongitude();
		// managerId is the logged-in user held by the application object.
		scoreTaskDTO.managerId = NorteTixApplication.getInstance().getUserId();
		// score grades: C = 0, B = 1, A = 2
		if(rbC.isChecked())
			scoreTaskDTO.score = 0;
		else if(rbB.isChecked())
			scoreTaskDTO.score = 1;
		else if(rbA.isChecked())
			scoreTaskDTO.score = 2;

		// The action string and the extra key must match what TaskService handles; the service
		// reports back through a ScoreTaskEvent.
		Intent taskIntent = new Intent(getActivity(), TaskService.class);
		taskIntent.setAction("com.nortetix.oa.services.TaskService.score.task");
		taskIntent.putExtra("com.nortetix.oa.services.TaskService.score.task.task", scoreTaskDTO);
		getActivity().startService(taskIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Location is requested as soon as the fragment is created, so a fix may already be there
		// by the time the manager confirms.
		setupLocationListener();
	}

	private void setupLocationListener()
	{
		locationClient = LocationUtil.getLocationClient(getActivity(), new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation bdLocation)
			{
				locationResult = bdLocation;
				// One fix is enough, so the client is stopped and dropped after the first
				// callback.
				stopLocationService();
			}
		});

		locationClient.start();
	}

	private void stopLocationService()
	{
		// The null check makes a second call, from onDestroy after a fix, do nothing.
		if(locationClient != null)
		{
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * EventBus calls this by its onEvent name and parameter type. On success it moves on to
	 * uploading check photos for this task.
	 */
	public void onEvent(ScoreTaskEvent event)
	{
		((OABaseActivity)getActivity()).dismissProgressDialog();
		LogUtil.T(getActivity(), event.result.getMsg());

		if(event.result.success)
		{
			startActivity(ScheduleTaskUploadImageActivity.newIntent(getActivity(), task.getTaskID(), OperationType.Check.value()));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onResume can run again without onStop in between
		if(!EventBus.getDefault().isRegistered(this))
		{
			// EventBus rejects registering the same subscriber twice.
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Any ScoreTaskEvent posted after this point is not delivered to this fragment.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(player != null)
		{
			// release frees the player's native resources, and nulling the field keeps it from
			// being released twice.
			player.release();
			player = null;
		}
		stopLocationService();
	}

	/**
	 * Carries the service's OpResult; onEvent reads its message and success flag.
	 */
	public static class ScoreTaskEvent
	{
		OpResult result;
		public ScoreTaskEvent(OpResult result)
		{
			this.result = result;
		}
	}
}
