/*
 * Shows a task's photos read-only, with no add or delete. onActivityCreated reads the task, user
 * and operation type from the arguments and asks TaskService for the photo list. The list comes
 * back as ScheduleTaskUploadImageFragment.QueryPhotoEvent over EventBus, replaces photos, resets
 * currentIndex to 0 and loads the first image. The prev and next buttons and horizontal flings
 * step through the rest.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.TaskPhotoDTO;
import com.nortetix.oa.services.TaskService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schedule_task_view_image)
public class ScheduleTaskViewImageFragment extends Fragment {
	public static final String ARG_TASK_ID = "com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.task.id";
	int taskId = 0;
	public static final String ARG_USER_ID = "com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.user.id";
	/**
	 * The user whose photos are queried comes in through the arguments, whereas the upload
	 * fragment takes the signed-in user from NorteTixApplication.
	 */
	int userId = 0;
	public static final String ARG_OPERATION_TYPE = "com.nortetix.oa.fragments.ScheduleTaskViewImageFragment.opType";
	int opType = 0;
	GestureDetector gestureDetector;
	@ViewById(R.id.task_photo)
	ImageViewTouch mImage;
	@ViewById(R.id.photo_index)
	TextView indexTV;
	private int horizontalMinDistance = 100;
	private int minVelocity = 1000;
	ArrayList<TaskPhotoDTO> photos = new ArrayList<TaskPhotoDTO>();
	int currentIndex = 0;
	
	public static ScheduleTaskViewImageFragment newInstance(int task_id, int user_id, int opType) {
		// Creates the AndroidAnnotations subclass, so the injected views and @Click handlers are
		// bound.
		ScheduleTaskViewImageFragment fragment = new ScheduleTaskViewImageFragment_();
		Bundle args = new Bundle();
		args.putInt(ARG_TASK_ID, task_id);
		args.putInt(ARG_USER_ID, user_id);
		args.putInt(ARG_OPERATION_TYPE, opType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs mImage to be injected already, since the touch listener is set on it.
		initGestureDetector();
		taskId = getArguments().getInt(ARG_TASK_ID);
		userId = getArguments().getInt(ARG_USER_ID);
		opType = getArguments().getInt(ARG_OPERATION_TYPE);
		// The list is requested again each time the activity is created.
		queryPhotos();
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Same thresholds as the upload screen: a swipe left of over 100 px at
						// over 1000 px/s shows the next photo, and a swipe right shows the
						// previous one.
						if (e1.getPointerCount() == 1
								&& (e1.getX() - e2.getX() > horizontalMinDistance)
								&& (Math.abs(velocityX) > minVelocity)) {
							nextPhoto();
						} else if (e1.getPointerCount() == 1
								&& (e2.getX() - e1.getX() > horizontalMinDistance)
								&& (Math.abs(velocityX) > minVelocity)) {
							prevPhoto();
						}
						return false;
					}
				});
		mImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	
	void displayImage() {
		// Cleared first, so the label stays blank for an empty list or while an image loads.
		indexTV.setText("");
		if ( photos.size() > 0 && 
				(currentIndex < photos.size()) && (currentIndex >= 0) ) {
			final OABaseActivity activity = (OABaseActivity) getActivity();
			activity.showProgressDialog();
			ImageLoader loader = ImageLoader.getInstance();
			// The photo's FilePath becomes a full URL through Constant.GetUrl.
			String imagePath = Constant.GetUrl(photos.get(currentIndex).FilePath);
			loader.loadImage(imagePath, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					activity.dismissProgressDialog();
					mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
					// 1-based, so index 1 of 5 photos reads "2 / 5".
					indexTV.setText(String.format("%d / %d", currentIndex+1, photos.size()));
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					activity.dismissProgressDialog();
					Toast.makeText(activity, 
							activity.getString(R.string.load_image_fail) + ":" 
									+ failReason.toString(), Toast.LENGTH_SHORT).show();;
				}
			});
		}
	}
	
	private void queryPhotos() {
		getActivity().startService(TaskService.intentForQueryTaskPhotos(getActivity(), taskId, userId, opType));
	}
	
	/**
	 * Listens for the upload fragment's event class, so whichever of the two fragments is started
	 * receives the same query results.
	 */
	public void onEvent(ScheduleTaskUploadImageFragment.QueryPhotoEvent event) {
		if ( event.photos != null ) {
			photos = event.photos;
			currentIndex = 0;
			displayImage();
		} else {
			LogUtil.T(getActivity(), getString(R.string.access_server_error));
		}
	}
	@Click(R.id.btn_prev)
	void prevPhoto() {
		// Does nothing at the first photo.
		if ( currentIndex > 0 ) {
			currentIndex--;
			displayImage();
		}
	}
	@Click(R.id.btn_next)
	void nextPhoto() {
		// With an empty list the bound is -1, so the index never moves.
		if ( currentIndex < photos.size() -1 ) {
			currentIndex++;
			displayImage();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so query results reach this fragment only while it is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
}
