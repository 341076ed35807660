/*
 * Shows a single task and lets the user commit it. The Task arrives as a Parcelable argument.
 * updateUI fills in the name, deadline, status and score, adds a row for each TaskScore and a play
 * row for each audio file, and reveals the buttons for published or submitted photos. One
 * MediaPlayer is shared by all audio rows and released in onDestroy. Committing asks for
 * confirmation and sends the request through TaskService; when CommitTaskEvent reports success,
 * the image upload screen opens for submitting photos.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.ScheduleTaskUploadImageActivity;
import com.nortetix.oa.activities.ScheduleTaskViewImageActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.model.TaskScore;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_plan_task_detail)
public class MyPlanTaskDetailFragment extends Fragment {

    public static final String ARG_TASK = "com.nortetix.oa.fragments.MyPlanTaskDetailFragment.task";

    @ViewById(R.id.tv_fragment_task_name_result) TextView nameTV;
    @ViewById(R.id.tv_fragment_deadline_result) TextView deadlineTV;
    @ViewById(R.id.tv_fragment_status_result) TextView statusTV;
    @ViewById(R.id.iv_fragment_score_result) ImageView scoreIV;
    @ViewById(R.id.fragment_check_result_container) LinearLayout checkContainer;
    @ViewById(R.id.audioContainer) LinearLayout audioContainer;
    @ViewById(R.id.tv_fragment_my_plan_task_detail_audio_label) TextView audioLabel;
    @ViewById(R.id.fragment_commit_task) Button commitButton;
    @ViewById(R.id.fragment_view_photo) Button viewPublishPhotoButton;
    @ViewById(R.id.fragment_view_submit_photo) Button viewSubmitPhotoButton;
    @ViewById(R.id.tv_fragment_score_result_label) TextView resultLabel;

    /**
     * Shared by every play button; each click resets it, so starting one recording stops whichever
     * was playing.
     */
    private MediaPlayer player = new MediaPlayer();

    private Task task;

    public static MyPlanTaskDetailFragment newInstance(Task task) {
        MyPlanTaskDetailFragment fragment = new MyPlanTaskDetailFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The argument must have been set by newInstance, because getArguments is dereferenced
        // without a null check.
        task = getArguments().getParcelable(ARG_TASK);

        updateUI();
    }

    /**
     * This method only ever reveals views: the labels and photo buttons are never hidden here, so
     * their starting visibility comes from the layout. The score and audio containers are cleared
     * first, so running it again does not duplicate rows.
     */
    private void updateUI() {
        nameTV.setText(task.getName());
        deadlineTV.setText(task.getDeadline());
        statusTV.setText(Task.getTaskStatusName(getActivity(), task.getStatus()));
        TaskScore.setScoreStatus(scoreIV, task.getScore());

        checkContainer.removeAllViews();

        if(task.getTaskScores().size() > 0) resultLabel.setVisibility(View.VISIBLE);

        // Each score gets an inflated row showing its score light, user and score time. The rows
        // are attached by addView, because inflate is passed false.
        for(TaskScore ts: task.getTaskScores()) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.recyclerview_item_task_score, checkContainer, false);
            ImageView statusIV = (ImageView) view.findViewById(R.id.status_light);
            TextView nameTV = (TextView) view.findViewById(R.id.text_title);
            TextView dateTV = (TextView) view.findViewById(R.id.text_subtitle);
            TaskScore.setScoreStatus(statusIV, ts.getScore());
            nameTV.setText(ts.getUser());
            dateTV.setText(ts.getScoreTime());
            checkContainer.addView(view);
        }

        audioContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Only audio files get a row, and the audio heading becomes visible with the first one;
        // files of other types are skipped in this pass.
        for(int i = 0; i < task.getTaskFiles().size(); i++) {
            final TaskFile file = task.getTaskFiles().get(i);
            if(file.getType() == TaskFile.FileType.Audio.value()) {
                audioLabel.setVisibility(View.VISIBLE);
                View view = inflater.inflate(R.layout.recyclerview_item_audio, audioContainer, false);
                final TextView nameTV = (TextView) view.findViewById(R.id.text_title);
                nameTV.setText(file.getName());
                Button deleteBTN = (Button) view.findViewById(R.id.audio_delete);
                // These rows are read-only, so the delete button from the shared audio row layout
                // is removed.
                deleteBTN.setVisibility(View.GONE);
                Button playBTN = (Button) view.findViewById(R.id.audio_play);
                playBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            player.reset();
                            // Uploaded files are played from the server, local ones from their path
                            String url = file.getFileID() > 0 ? Constant.GetUrl(file.getFilePath())
                                    : file.getFilePath();
                            player.setDataSource(url);
                            // Prepares off the UI thread and plays once the file is ready.
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();

                                    // getDuration is in milliseconds: a 65400 ms file makes the
                                    // title read name:65s, because integer division drops the
                                    // fraction.
                                    int duration = mp.getDuration();
                                    nameTV.setText(String
                                            .format("%s:%ds", file.getName(), duration / 1000));
                                }
                            });
                            player.prepareAsync();
                        } catch (IOException e ) {
                            e.printStackTrace();
                        }
                    }
                });
                audioContainer.addView(view);
            }
        }

        // A second pass over the same files. A photo with the Publish operation type reveals the
        // published-photos button, and one with Submit reveals the submitted-photos button; photos
        // with any other type reveal neither.
        for(int i = 0; i < task.getTaskFiles().size(); i++) {
            final TaskFile file = task.getTaskFiles().get(i);
            if(file.getType() == TaskFile.FileType.Photo.value()) {
                if(file.getOpType() == TaskFile.OperationType.Publish.value()) {
                    viewPublishPhotoButton.setVisibility(View.VISIBLE);
                } else if(file.getOpType() == TaskFile.OperationType.Submit.value()) {
                    viewSubmitPhotoButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only a task that is still NOT_FINISHED can be committed.
        if(task.getStatus() != Task.NOT_FINISHED) {
            commitButton.setVisibility(View.GONE);
        }
    }

    @Click(R.id.fragment_commit_task)
    void commitTask() {
        // Held in a final local because the dialog callback runs later and uses the activity to
        // start the service.
        final OABaseActivity activity = (OABaseActivity) getActivity();
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_commit_task),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showProgressDialog();
                        activity.startService(TaskService.intentForCommitTask(activity, task.getTaskID()));
                    }
                });
    }

    /**
     * The result's message is passed to LogUtil.T in either case; only a successful commit opens
     * the upload screen, set for Submit photos of this task.
     */
    public void onEvent(CommitTaskEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        LogUtil.T(getActivity(), event.opResult.getMsg());
        if(event.opResult.success) {
            startActivity(ScheduleTaskUploadImageActivity.newIntent(
                    getActivity(), task.getTaskID(), TaskFile.OperationType.Submit.value()));
        }
    }

    /**
     * Published photos are looked up under the task creator's id, while submitted photos use the
     * task's user id.
     */
    @Click(R.id.fragment_view_photo)
    void viewPublishPhotos() {
        startActivity(ScheduleTaskViewImageActivity.newIntent(getActivity(), task.getTaskID(),
                task.getCreatorID(), TaskFile.OperationType.Publish.value()));
    }

    @Click(R.id.fragment_view_submit_photo)
    void viewSubmitPhotos() {
        startActivity(ScheduleTaskViewImageActivity.newIntent(getActivity(), task.getTaskID(),
                task.getUserID(), TaskFile.OperationType.Submit.value()));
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's resources, and nulling the field keeps this block from
        // releasing it a second time.
        if(player != null) {
            player.release();
            player = null;
        }
    }

    public static class CommitTaskEvent {
        OpResult opResult;
        public CommitTaskEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
