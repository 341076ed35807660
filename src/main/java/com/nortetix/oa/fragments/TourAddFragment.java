/*
 * A screen for adding a tour record made of a photo, a field, a remark and the device location. A
 * location client starts in onCreate, stores the first fix, shows its address and then stops
 * itself. The field comes from a dialog, and the photo is taken by a camera app into a file whose
 * compressed preview is shown. Saving checks for the photo and the field, then sends a TourAddDTO
 * to TourService, and the result returns as TourAddEvent over EventBus while the fragment is
 * started.
 */
package com.nortetix.oa.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.TourAddDTO;
import com.nortetix.oa.model.Field;
import com.nortetix.oa.rest.TourAPI;
import com.nortetix.oa.services.TourService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.ImageCompressionAsyncTask;
import com.nortetix.oa.utils.LocationUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

@EFragment(R.layout.fragment_tour_add)
public class TourAddFragment extends Fragment {
	/**
	 * Key for the photo path in saved state, so the path survives recreation while the camera app
	 * is in front.
	 */
	public static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments.TourAddFragment.Photo.Path";
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TOUR_REQUEST_PHOTO = 1;

	public static TourAddFragment newInstance() {
		return new TourAddFragment_();
	}

	// UI element
	@ViewById(R.id.tv_fragment_tour_add_locate_result)
	TextView locationTV;
	@ViewById(R.id.btn_fragment_tour_add_field)
	Button chooseFieldBTN;
	@ViewById(R.id.et_fragment_tour_add_remark)
	EditText remarkET;
	@ViewById(R.id.iv_fragment_tour_add_photo)
	ImageView photoIV;

	// Data binding.
	ArrayList<Field> fieldArrayList = null;
	Field chosenField = null;
	/**
	 * Must be non-null for save to proceed.
	 */
	File photoFile = null;
	String photoFilePath = "";

	// Rest API.
	TourAPI api = null;

	// Location.
	LocationClient locationClient = null;
	/**
	 * Null until the first location fix arrives.
	 */
	BDLocation locationResult = null;

	@Click(R.id.btn_fragment_tour_add_field)
	void chooseField() {
		ChooseFieldDialogFragment dialog = ChooseFieldDialogFragment
				.newInstance(fieldArrayList);
		dialog.setmListener(new ChooseFieldDialogFragment.ChooseFieldDialogFragmentListener() {
			@Override
			public void chooseField(ArrayList<Field> fields, int selectedIndex) {
				fieldArrayList = fields;
				chosenField = fields.get(selectedIndex);
				chooseFieldBTN.setText(chosenField.getName());
				// The field ID is stored as the button tag, and save reads it back through
				// toString and Integer.valueOf.
				chooseFieldBTN.setTag(chosenField.getFieldID());
			}
		});
		dialog.show(getActivity().getFragmentManager(),
				"fragment-choose-field");
	}

	@Click(R.id.btn_fragment_tour_add_take_photo)
	void takePhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Continues only if some app can handle the capture intent.
		if (i.resolveActivity(getActivity().getPackageManager()) != null) {
			try {
				// Uses external storage when it is available, otherwise an app-internal file.
				if (FileUtil.isSDCardOK()) {
					photoFile = FileUtil.createImageFile();
				} else {
					photoFile = FileUtil.createInternalImageFile(getActivity());
				}
				if (photoFile == null) {
					((OABaseActivity) getActivity()).showDialog(
							getString(R.string.loading_title),
							getString(R.string.invalid_media_path));
					return;
				}
			} catch (IOException e) {
				((OABaseActivity) getActivity()).showDialog(
						getString(R.string.loading_title),
						getString(R.string.invalid_photo));
			}
			// The camera opens only when a target file exists. Its path is kept for the preview
			// and for save.
			if (photoFile != null) {
				photoFilePath = photoFile.getAbsolutePath();
				// The camera app writes the full image into this file, so the result intent's data
				// is not read.
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(i, TOUR_REQUEST_PHOTO);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TOUR_REQUEST_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				ImageCompressionAsyncTask.CompressionImage compressionImage = new ImageCompressionAsyncTask.CompressionImage(
						photoFilePath, 200, 200);
				ImageCompressionAsyncTask task = new ImageCompressionAsyncTask(
						new ImageCompressionAsyncTask.CompressionListener() {
							@Override
							public void doneCompression(Bitmap image) {
								photoIV.setImageBitmap(image);
								photoIV.invalidate();
							}
						});
				task.execute(compressionImage);
			} else {
				// No photo was written to the file made for it.
				photoFile = null;
			}
			break;
		}
	}

	@Click(R.id.btn_fragment_tour_add_ok)
	void save() {
		// The photo is checked first, then the field.
		if (photoFile == null) {
			((OABaseActivity) getActivity()).showDialog(
					getString(R.string.loading_title),
					getString(R.string.take_photo));
		} else if (chosenField == null) {
			((OABaseActivity) getActivity()).showDialog(
					getString(R.string.loading_title),
					getString(R.string.choose_field));
		} else {
			((OABaseActivity) getActivity()).showProgressDialog();
			TourAddDTO tour = new TourAddDTO();
			// Before the first fix the tour goes without a location.
			if (locationResult != null) {
				tour.lat = locationResult.getLatitude();
				tour.lng = locationResult.getLongitude();
				tour.addr = locationResult.getAddrStr();
			}
			tour.user = NorteTixApplication.getInstance().getUserId();
			// Takes the field ID from the button tag set by the field dialog.
			tour.tag = Integer.valueOf(chooseFieldBTN.getTag().toString());
			tour.remark = remarkET.getText().toString();
			tour.photoPath = photoFilePath;

			// Call the TourService to add the tour.
			Intent intent = new Intent(getActivity(), TourService.class);
			intent.setAction("com.nortetix.oa.services.TourService.add.tour");
			// The DTO travels as an intent extra to TourService.
			intent.putExtra("com.nortetix.oa.services.TourService.add.tour.tour", tour);
			getActivity().startService(intent);
		}
	}

	public static class TourAddEvent {
		public OpResult result;

		public TourAddEvent(OpResult result) {
			this.result = result;
		}
	}

	public void onEvent(TourAddEvent event) {
		((OABaseActivity) getActivity()).dismissProgressDialog();
		((OABaseActivity) getActivity()).showDialog(
				getString(R.string.loading_title), event.result.getMsg());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initAPI();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location lookup starts at creation, so a fix can arrive before the user saves.
		setupLocationListener();
	}

	private void initAPI() {
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(Constant.API_URL).build();
		api = adapter.create(TourAPI.class);
	}

	private void setupLocationListener() {
		locationClient = LocationUtil.getLocationClient(getActivity(),
				new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						locationResult = bdLocation;
						locationTV.setText(locationResult.getAddrStr());
						// One fix is enough, so the client is stopped and set to null.
						stopLocationService();
					}
				});
		locationClient.start();
	}

	private void stopLocationService() {
		// Because of the null check, later calls such as the one in onDestroy do nothing.
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	};

	@Override
	public void onDestroy() {
		// Stops a lookup that never received a fix before the fragment goes away.
		stopLocationService();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PHOTO_PATH, photoFilePath);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			photoFilePath = savedInstanceState.getString(KEY_PHOTO_PATH);
			// photoFile is rebuilt from the path, so save still passes its photo check after
			// recreation.
			if (!TextUtils.isEmpty(photoFilePath)) {
				photoFile = new File(photoFilePath);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Because of register here and unregister in onStop, TourAddEvent is handled only while
		// the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

}
