/*
 * Shows a contract's photos one at a time in an ImageViewTouch and lets the user page through
 * them, take and upload a new photo, or delete the one shown. The contract id comes from the
 * arguments set by newInstance, and each request is an Intent to ContractService carrying that id,
 * a photo path or a photo id. Results return as QueryPhotoEvent, AddPhotoEvent and
 * DeletePhotoEvent on the default EventBus while the fragment is started. The shared state is the
 * photos list and currentIndex: query events replace the list, the paging buttons and horizontal
 * flings move the index, and displayImage loads the photo at that index through ImageLoader.
 * Successful adds and deletes both end in a fresh query.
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

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.ContractPhoto;
import com.nortetix.oa.services.ContractService;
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

@EFragment(R.layout.fragment_contract_photo_list)
public class ContractPhotoListFragment extends Fragment {

	/**
	 * uploadPhoto and queryPhotos read this key back from getArguments, so the fragment must be
	 * created through newInstance.
	 */
	public static final String ARG_CONTRACT_ID = "com.nortetix.oa.fragments.ContractPhotoListFragment.contract.id";

	@ViewById(R.id.contract_photo)
	ImageViewTouch mImage;
	@ViewById(R.id.photo_index)
	TextView indexTV;

	/**
	 * Set by takePhoto just before the camera starts and read by uploadPhoto when the camera
	 * returns, so it names the file the camera wrote into.
	 */
	String photoPath = "";
	ArrayList<ContractPhoto> photos = new ArrayList<ContractPhoto>();
	/**
	 * The index into photos of the photo shown; starts at 0 and is kept in range by the paging
	 * methods and the query handler.
	 */
	int currentIndex = 0;

	public static ContractPhotoListFragment newInstance(int contractId) {
		ContractPhotoListFragment f = new ContractPhotoListFragment_();
		Bundle args = new Bundle();
		args.putInt(ARG_CONTRACT_ID, contractId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_contract_photo_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true to mark the selection as consumed; any other item goes to
		// the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_add_photo:
			takePhoto();
			break;
		case R.id.action_delete_photo:
			deletePhoto();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The request code onActivityResult matches to recognise the camera's result.
	 */
	private static final int CONTRACT_REQUEST_PHOTO = 1;

	void takePhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// If no app can handle the capture intent, nothing happens.
		if (i.resolveActivity(getActivity().getPackageManager()) != null) {

			File photoFile = null;
			try {
				// The image file is created on external storage when FileUtil reports it usable,
				// and in app-internal storage otherwise.
				if (FileUtil.isSDCardOK())
					photoFile = FileUtil.createImageFile();
				else
					photoFile = FileUtil.createInternalImageFile(getActivity());
				if (photoFile == null) {
					((OABaseActivity) getActivity())
							.showDialog(getString(R.string.loading_title),
									getString(R.string.invalid_media_path));
					return;
				}
				photoPath = photoFile.getAbsolutePath();
			} catch (IOException e) {
				((OABaseActivity) getActivity()).showDialog(
						getString(R.string.loading_title),
						getString(R.string.invalid_photo));
			}

			// photoFile stays null after an IOException, so the camera is not launched in that
			// case either.
			if (photoFile != null) {
				// EXTRA_OUTPUT makes the camera write the full image into photoFile, which is why
				// onActivityResult ignores the returned data Intent.
				i.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(i, CONTRACT_REQUEST_PHOTO);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CONTRACT_REQUEST_PHOTO) {
			// A cancelled capture uploads nothing.
			if (resultCode == getActivity().RESULT_OK) {
				uploadPhoto();
			}
		}
	}

	/**
	 * The progress dialog shown here is dismissed by the AddPhotoEvent handler.
	 */
	private void uploadPhoto() {
		((OABaseActivity) getActivity()).showProgressDialog();
		Intent intent = new Intent(getActivity(), ContractService.class);
		intent.setAction("com.nortetix.oa.services.ContractService.add.photo");
		intent.putExtra("com.nortetix.oa.services.ContractService.add.photo.id",
				getArguments().getInt(ARG_CONTRACT_ID));
		intent.putExtra("com.nortetix.oa.services.ContractService.add.photo.path", photoPath);
		getActivity().startService(intent);
	}

	private void deletePhoto() {
		final OABaseActivity activity = (OABaseActivity)getActivity();
		activity.showDialog(getString(R.string.loading_title),
				getString(R.string.confirm_delete_photo),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the photo at currentIndex, the one shown; with an empty list
						// nothing is sent and no progress dialog appears.
						if(photos.size() > 0){
							ContractPhoto p = photos.get(currentIndex);
							Intent intent = new Intent(getActivity(), ContractService.class);
							intent.setAction("com.nortetix.oa.services.ContractService.delete.photo");
							intent.putExtra("com.nortetix.oa.services.ContractService.delete.photo.id", p.getPhotoID());
							getActivity().startService(intent);
							
							((OABaseActivity)getActivity()).showProgressDialog();
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queryPhotos();
		initGestureDetector();
	}

	private void queryPhotos() {
		Intent intent = new Intent(getActivity(), ContractService.class);
		intent.setAction("com.nortetix.oa.services.ContractService.query.photo.list");
		intent.putExtra("com.nortetix.oa.services.ContractService.query.photo.list.id",
				getArguments().getInt(ARG_CONTRACT_ID));
		getActivity().startService(intent);
	}

	void displayImage() {
		// The label is cleared first so it stays blank when nothing loads, as with an empty list,
		// and while a load is running.
		indexTV.setText("");

		if (photos.size() <= 0)
			return;

		if (currentIndex >= photos.size()
				|| currentIndex < 0)
			return;

		final OABaseActivity activity = (OABaseActivity) getActivity();
		activity.showProgressDialog();

		ImageLoader loader = ImageLoader.getInstance();

		// The photo's stored file path is turned into the load address with Constant.GetUrl.
		String imagePath = Constant.GetUrl(photos.get(currentIndex)
				.getFilePath());
		// The load runs asynchronously, and the progress dialog shown above is dismissed in both
		// callbacks.
		loader.loadImage(imagePath, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					final Bitmap loadedImage) {
				activity.dismissProgressDialog();

				mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
				// The label counts from 1: currentIndex 1 in a list of 3 shows "2 / 3".
				indexTV.setText(String.format("%d / %d", currentIndex + 1,
						photos.size()));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				activity.dismissProgressDialog();
				Toast.makeText(
						activity,
						activity.getString(R.string.load_image_fail)
								+ ":" + failReason.toString(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * currentIndex is kept across refreshes, and brought back to the last photo when the new list
	 * is shorter. This query shows no progress dialog, so none is dismissed here.
	 */
	public void onEvent(QueryPhotoEvent event){
		// A null list is reported as a server access error and leaves the current list and index
		// as they were. For example, currentIndex 4 with a new list of 3 photos becomes 2.
		if(event.photos != null){
			photos = event.photos;
			if (currentIndex >= photos.size() && photos.size() > 0) currentIndex = photos.size() - 1;
			displayImage();
		}else{
			LogUtil.T(getActivity(), getString(R.string.access_server_error));
		}
	}
	
	public void onEvent(AddPhotoEvent event){
		((OABaseActivity)getActivity()).dismissProgressDialog();
		// A failed upload shows the server's message; a success shows nothing here and reloads the
		// list.
		if(event.opResult.success){
			queryPhotos();
		}else{
			LogUtil.T(getActivity(), event.opResult.getMsg());
		}
	}
	
	public void onEvent(DeletePhotoEvent event){
		((OABaseActivity)getActivity()).dismissProgressDialog();
		if(event.opResult.success){
			queryPhotos();
		}		
		// The server's message is shown whether or not the delete succeeded.
		LogUtil.T(getActivity(), event.opResult.getMsg());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered from onStart to onStop, so the handlers only update views while the fragment
		// is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	GestureDetector gestureDetector;
	/**
	 * Minimum horizontal travel, in pixels, between a fling's start and end for it to turn a page.
	 */
	private int horizontalMinDistance = 100;
	/**
	 * Minimum horizontal fling speed, in pixels per second, for a page turn.
	 */
	private int minVelocity = 1000;

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					// Flings whose down event had one pointer turn the page: leftward to the next
					// photo, rightward to the previous. For example, starting at x 500 and ending
					// at x 350 at 1500 px/s travels 150 px left and calls nextPhoto. Returning
					// false reports the fling as not consumed.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 向左滑

						if (e1.getPointerCount() == 1
								&& (e1.getX() - e2.getX()) > horizontalMinDistance
								&& Math.abs(velocityX) > minVelocity) {
							nextPhoto();

						}
						// 向右滑
						else if (e1.getPointerCount() == 1
								&& (e2.getX() - e1.getX()) > horizontalMinDistance
								&& Math.abs(velocityX) > minVelocity) {
							prevPhoto();
						}
						return false;
					}
				});
		mImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned, so when it reports the event as unconsumed
				// the ImageViewTouch still receives it for its own touch handling.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	@Click(R.id.prev_photo)
	void prevPhoto() {
		if (currentIndex > 0) {
			--currentIndex;
			displayImage();
		}
	}

	@Click(R.id.next_photo)
	void nextPhoto() {
		// With an empty list, photos.size() - 1 is -1, so the check fails and nothing happens, as
		// it also does on the last photo.
		if (currentIndex < photos.size() - 1) {
			++currentIndex;
			displayImage();
		}
	}
	
	/**
	 * Carries a queried photo list to onEvent; a null list means the query failed.
	 */
	public static class QueryPhotoEvent{
		ArrayList<ContractPhoto> photos;

		public QueryPhotoEvent(ArrayList<ContractPhoto> photos) {
			this.photos = photos;
		}
	}
	
	/**
	 * Carries the upload's outcome, whose success decides whether the list is queried again.
	 */
	public static class AddPhotoEvent{
		OpResult opResult;

		public AddPhotoEvent(OpResult opResult) {
			super();
			this.opResult = opResult;
		}
	}
	
	/**
	 * Carries the delete's outcome; its message is always shown, and success reloads the list.
	 */
	public static class DeletePhotoEvent{
		OpResult opResult;

		public DeletePhotoEvent(OpResult opResult) {
			super();
			this.opResult = opResult;
		}
	}
}
