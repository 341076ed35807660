/*
 * Lets the user photograph a task with the camera, upload the shot, and page through or delete the
 * task's stored photos. The menu starts either the camera or a delete confirmation. A camera
 * result sends an upload request to TaskService, and the service's replies come back as
 * AddPhotoEvent, DeletePhotoEvent and QueryPhotoEvent through EventBus, which is registered only
 * between onStart and onStop. A successful add or delete re-queries the list, whose arrival
 * replaces photos, resets currentIndex to 0 and shows the first image. Buttons and horizontal
 * flings move currentIndex and reload the image.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schedule_task_upload_image)
public class ScheduleTaskUploadImageFragment extends Fragment{
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int TASK_REQUEST_PHOTO = 1;
	public static final String ARG_TASK_ID = "com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.id";
	int taskId = 0;
	public static final String ARG_OPERATION_TYPE = "com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.task.opType";
	int opType = 0;
	private static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments.ScheduleTaskUploadImageFragment.photo.path";
	/**
	 * Absolute path of the file most recently handed to the camera; it stays empty until takePhoto
	 * creates one.
	 */
	String photoPath = "";
	GestureDetector gestureDetector;
	ArrayList<TaskPhotoDTO> photos = new ArrayList<TaskPhotoDTO>();
	/**
	 * Position in photos of the image on screen; prevPhoto and nextPhoto keep it between 0 and
	 * photos.size()-1, and a new list resets it to 0.
	 */
	int currentIndex = 0;
	@ViewById(R.id.task_photo)
	ImageViewTouch mImage;
	@ViewById(R.id.photo_index)
	TextView indexTV;
	/**
	 * A fling must cover more than this many pixels along x, at more than minVelocity pixels per
	 * second, to count as a page turn.
	 */
	private int horizontalMinDistance = 100;
	private int minVelocity = 1000;
	
	public static ScheduleTaskUploadImageFragment newInstance(int task_id, int opType) {
		// Creates the AndroidAnnotations subclass, which binds the @ViewById views and @Click
		// handlers; onActivityCreated reads the arguments back.
		ScheduleTaskUploadImageFragment fragment = new ScheduleTaskUploadImageFragment_();
		Bundle args = new Bundle();
		args.putInt(ARG_TASK_ID, task_id);
		args.putInt(ARG_OPERATION_TYPE, opType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments is not null-checked, so the fragment has to be created through newInstance.
		taskId = getArguments().getInt(ARG_TASK_ID);
		opType = getArguments().getInt(ARG_OPERATION_TYPE);
		if (savedInstanceState != null) {
			// Without this, a fragment recreated while the camera was open would upload with the
			// default path instead of the file the camera wrote.
			photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		}
		// Runs here because the detector attaches to mImage, which must already be injected.
		initGestureDetector();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may answer after this screen was recreated.
		outState.putString(KEY_PHOTO_PATH, photoPath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called on this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_contract_photo_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the add and delete items; any other id is left to the superclass.
		boolean ok = true;
		switch(item.getItemId()) {
		case R.id.action_add_photo:
			takePhoto();
			break;
		case R.id.action_delete_photo:
			deletePhoto();
			break;
		default:
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}
	
	void takePhoto() {
		// resolveActivity returns null when no app can take pictures, and in that case the method
		// does nothing.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	        	// Uses external storage when FileUtil reports it usable, otherwise the app's
	        	// internal storage.
	        	if (FileUtil.isSDCardOK()) {
	        		photoFile = FileUtil.createImageFile();
	        	} else {
	        		photoFile = FileUtil.createInternalImageFile(getActivity());
	        	}
	        	if ( photoFile == null ) {
	        		((OABaseActivity)getActivity()).showDialog(getString(R.string.loading_title), 
	        				getString(R.string.invalid_media_path));
	        		return;
	        	}
	        	// The path is kept in a field (and in the saved state) because the camera writes
	        	// to this file and the result callback carries no path. uploadPhoto later sends
	        	// whatever path was stored last.
	        	photoPath = photoFile.getAbsolutePath();
	        } catch (IOException ex) {
	        	((OABaseActivity)getActivity()).showDialog(getString(R.string.loading_title), 
        				getString(R.string.invalid_photo));
	        }
	        // photoFile is still null when file creation threw, so the camera is not launched.
	        if (photoFile != null) {
	        	// EXTRA_OUTPUT makes the camera write the full image to this file rather than
	        	// return a thumbnail in the result intent.
	        	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, TASK_REQUEST_PHOTO);
	        }
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result intent is ignored because the image is at photoPath; a cancelled capture
		// (anything but RESULT_OK) uploads nothing.
		if (requestCode == TASK_REQUEST_PHOTO) {
	        if (resultCode == getActivity().RESULT_OK) {
	        	uploadPhoto();
	        }
	    }
	}

	/**
	 * The progress dialog shown here is dismissed by onEvent(AddPhotoEvent) when the service
	 * reports back.
	 */
	private void uploadPhoto() {
		((OABaseActivity)getActivity()).showProgressDialog();
		getActivity().startService(TaskService.intentForUploadPhoto(getActivity(), taskId, opType, photoPath));
	}
	
	void displayImage() {
		// Cleared first, so an empty list or a failed load leaves no stale "n / m" label.
		indexTV.setText("");
		// An empty list or an out-of-range index only clears the label.
		if ( photos.size() > 0 && 
				(currentIndex < photos.size()) && (currentIndex >= 0) ) {
			final OABaseActivity activity = (OABaseActivity) getActivity();
			activity.showProgressDialog();
			ImageLoader loader = ImageLoader.getInstance();
			// The server's FilePath is turned into a full URL by Constant.GetUrl before loading.
			String imagePath = Constant.GetUrl(photos.get(currentIndex).FilePath);
			loader.loadImage(imagePath, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					activity.dismissProgressDialog();
					mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
					// Shown 1-based, so index 0 of 3 photos reads "1 / 3".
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
	
	/**
	 * Carries an upload's outcome to onEvent(AddPhotoEvent).
	 */
	public static class AddPhotoEvent {
		OpResult opResult;
		public AddPhotoEvent(OpResult opResult) {
			this.opResult = opResult;
		}
	}
	
	/**
	 * EventBus finds this handler by the name onEvent and its parameter type, so it runs only
	 * while the fragment is registered.
	 */
	public void onEvent(AddPhotoEvent event) {
		((OABaseActivity)getActivity()).dismissProgressDialog();
		if ( event.opResult.success ) {
			queryPhotos();
		} else {
			// On failure the server message goes to LogUtil.T.
			LogUtil.T(getActivity(), event.opResult.getMsg());
		}
	}
	
	private void queryPhotos() {
		// Uses the signed-in user's id from NorteTixApplication; the reply arrives as
		// QueryPhotoEvent.
		getActivity().startService(TaskService.intentForQueryTaskPhotos(getActivity(), taskId, NorteTixApplication.getInstance().getUserId(), opType));
	}
	
	public static class QueryPhotoEvent {
		ArrayList<TaskPhotoDTO> photos;
		public QueryPhotoEvent(ArrayList<TaskPhotoDTO> taskPhotos) {
			this.photos = taskPhotos;
		}
	}
	public void onEvent(QueryPhotoEvent event) {
		if ( event.photos != null ) {
			// The list is replaced, not merged, so a deleted photo disappears and viewing restarts
			// at the first photo.
			photos = event.photos;
			currentIndex = 0;
			displayImage();
		} else {
			LogUtil.T(getActivity(), getString(R.string.access_server_error));
		}
	}
	
	private void initGestureDetector() {
		gestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Requires a single pointer so pinch zooming is not taken as a swipe;
						// moving left from x 400 to 250 (150 px) at over 1000 px/s shows the next
						// photo, and the mirror case shows the previous one.
						if (e1.getPointerCount() == 1
								&& (e1.getX() - e2.getX() > horizontalMinDistance)
								&& (Math.abs(velocityX) > minVelocity)) {
							nextPhoto();
						} else if (e1.getPointerCount() == 1
								&& (e2.getX() - e1.getX() > horizontalMinDistance)
								&& (Math.abs(velocityX) > minVelocity)) {
							prevPhoto();
						}
						// The fling is never reported as consumed.
						return false;
					}
				});
		mImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes every touch on the image to the detector.
				return gestureDetector.onTouchEvent(event);
			}
		});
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
		// Does nothing at the last photo; with an empty list size()-1 is -1, so the index stays
		// put.
		if ( currentIndex < photos.size() -1 ) {
			currentIndex++;
			displayImage();
		}
	}
	
	/**
	 * Carries a delete's outcome to onEvent(DeletePhotoEvent).
	 */
	public static class DeletePhotoEvent {
		OpResult opResult;
		public DeletePhotoEvent(OpResult opResult) {
			this.opResult = opResult;
		}
	}
	private void deletePhoto() {
		OABaseActivity act = (OABaseActivity) getActivity();
		// The delete request is only sent once the user confirms in this dialog.
		act.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_photo), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( photos.size() > 0 ) {
					// Deletes whichever photo is at currentIndex when the user confirms,
					// identified by its FileID.
					TaskPhotoDTO p = photos.get(currentIndex);
					getActivity().startService(TaskService.intentForDeletePhoto(getActivity(), p.FileID));
					((OABaseActivity)getActivity()).showProgressDialog();
				}
			}
		});
	}
	public void onEvent(DeletePhotoEvent event) {
		((OABaseActivity)getActivity()).dismissProgressDialog();
		if ( event.opResult.success ) {
			queryPhotos();
		}
		// The message is passed to LogUtil.T whether the delete succeeded or not.
		LogUtil.T(getActivity(), event.opResult.getMsg());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so service results are not delivered to this fragment
		// while it is stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

}
