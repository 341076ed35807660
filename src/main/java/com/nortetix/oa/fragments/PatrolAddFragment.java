/*
 * Records one patrol point and lets the user close a patrol round. A Baidu location client,
 * started in onCreate, keeps writing the address and coordinates into patrol. Scanning a
 * three-field QR code sets the point's field id and tag. Tapping the photo launches the camera
 * into a file, whose compressed preview is shown and whose path becomes the image URL. save sends
 * the filled Patrol to PatrolService, and a PatrolAddedEvent reports the result. Committing a
 * round asks for confirmation, calls PatrolService, and starts PatrolAlarmService on a successful
 * AddRoundEvent. Events arrive only while the fragment is registered, from onResume until onStop,
 * and the photo path and patrol survive re-creation through the saved state.
 */
package com.nortetix.oa.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Patrol;
import com.nortetix.oa.services.PatrolAlarmService;
import com.nortetix.oa.services.PatrolService;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.ImageCompressionAsyncTask;
import com.nortetix.oa.utils.LocationUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_patrol_add)
public class PatrolAddFragment extends Fragment {
    public static PatrolAddFragment newInstance() {
        // Returns the subclass generated for @EFragment, which injects the views and binds the
        // @Click methods.
        return new PatrolAddFragment_();
    }

    /**
     * Request code for the camera. Scanner results carry the scanner's own code, and
     * onActivityResult checks for those first.
     */
    private static final int PATROL_REQUEST_PHOTO = 1;
    @ViewById(R.id.fragment_patrol_add_photo)
    ImageView photoIV;
    @ViewById(R.id.et_fragment_patrol_add_remark)
    EditText remarkET;
    @ViewById(R.id.btn_fragment_patrol_add_field)
    Button scanBTN;

    /**
     * The file the camera writes into; takePhoto assigns it only when a file was created.
     */
    File photoFile = null;
    /**
     * Path of that file; it is kept across re-creation and used to load the photo once the camera
     * returns.
     */
    String photoFilePath = "";
    /**
     * The point being built: the scan, the photo and each location fix fill it in, save sends it,
     * and it is kept in the saved state as a Parcelable.
     */
    Patrol patrol = new Patrol();
    int fieldID = 0;
    /**
     * Non-null from setupLocationListener until stopLocationService.
     */
    LocationClient locationClient = null;
    BDLocation locationResult = null;
    @ViewById(R.id.tv_fragment_tour_add_patrol_result)
    TextView locationTV;
    public static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments." +
            "PatrolAddFragment.Photo.Path";
    public static final String KEY_PATROL = "com.nortetix.oa.fragments." +
            "PatrolAddFragment.Partrol";

    @Click(R.id.btn_fragment_patrol_add_field)
    void scan() {
        // The scan result comes back through onActivityResult, in the branch where
        // parseActivityResult returns non-null.
        IntentIntegrator.forFragment(this).initiateScan();
    }

    @Click(R.id.fragment_patrol_add_photo)
    void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, the click does nothing.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                // Uses external storage when FileUtil reports it usable, and app-internal storage
                // otherwise.
                if (FileUtil.isSDCardOK()) {
                    photoFile = FileUtil.createImageFile();
                } else {
                    photoFile = FileUtil.createInternalImageFile(getActivity());
                }
                if (photoFile == null) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                            getString(R.string.invalid_media_path));
                    return;
                }
            } catch (IOException e) {
                ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                        getString(R.string.invalid_photo));
            }
            // EXTRA_OUTPUT makes the camera write the full picture into photoFile rather than
            // return it in the result Intent, so its path is stored before the camera starts.
            if (photoFile != null) {
                photoFilePath = photoFile.getAbsolutePath();
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(i, PATROL_REQUEST_PHOTO);
            }
        }
    }

    @Click(R.id.btn_submit_patrol_add)
    void save() {
        // A point needs a scanned tag, while the photo and location are optional; without a tag
        // only a prompt to scan is shown.
        if (patrol.getTag() == null || patrol.getTag().isEmpty()) {
            ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                    getString(R.string.scan_qr));
            return;
        }
        ((OABaseActivity) getActivity()).showProgressDialog();
        // The user id is taken from the activity each time a point is sent.
        patrol.setUserID(((OABaseActivity) getActivity()).getUserId());
        Intent intent = new Intent(getActivity(), PatrolService.class);
        intent.putExtra("com.nortetix.oa.services.PatrolService.patrol", patrol);
        intent.setAction("com.nortetix.oa.services.PatrolService.add.patrol");
        getActivity().startService(intent);
    }

    /**
     * Field id and tag stay set after success, so a further save without a new scan sends the same
     * field again, with the latest location.
     */
    public void onEvent(PatrolAddedEvent e) {
        if (e.result.success) {
            ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                    getString(R.string.commit_success));
            // The service deleted the sent photo, so the next point must not send it.
            patrol.setImageUrl(null);
            photoIV.setImageBitmap(null);
        } else {
            ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                    e.result.msg);
        }
        ((OABaseActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        //handle QR scan
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                data);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() == null) {
                Toast.makeText(getActivity(), getString(R.string.scan_cancel), Toast.LENGTH_LONG).show();
            } else {
                // Same three-field format as the stock scanner: "X, 7, Gate" sets fieldID to 7 and
                // the tag to "Gate", and the button text ends in ":Gate".
                List<String> content = Arrays.asList(scanResult.getContents().split("\\s*,\\s*"));
                if (content.size() != 3) { //wrong format;
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                            getString(R.string.invalid_qr_code));
                } else {
                    try {
                        fieldID = Integer.valueOf(content.get(1).trim());
                        scanBTN.setText(String.format("%s:%s", getString(R.string.scan_success),
                                content.get(2)));
                        patrol.setFieldID(fieldID);
                        patrol.setTag(content.get(2));
                    } catch (NumberFormatException e) { //wrong format: the field id is not a number
                        ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title),
                                getString(R.string.invalid_qr_code));
                    }
                }
            }
        } else if (requestCode == PATROL_REQUEST_PHOTO
                && resultCode == Activity.RESULT_OK) {
            ImageCompressionAsyncTask.CompressionImage compressionImage =
                    new ImageCompressionAsyncTask.CompressionImage(
                            photoFilePath, 200, 200
                    );

            // Compression runs asynchronously and the image URL is set only in the callback, so a
            // save made before it finishes sends no new photo path.
            new ImageCompressionAsyncTask(new ImageCompressionAsyncTask.CompressionListener() {
                @Override
                public void doneCompression(Bitmap image) {
                    photoIV.setImageBitmap(image);
                    photoIV.invalidate();
                    patrol.setImageUrl(photoFilePath);
                }
            }).execute(compressionImage);
        }
        // Every result, whether from the scanner or the camera, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupLocationListener() {
        // Each fix overwrites the address and coordinates, so patrol holds the latest fix when it
        // is saved.
        locationClient = LocationUtil.getLocationClient(getActivity(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                locationResult = bdLocation;
                locationTV.setText(locationResult.getAddrStr());
                patrol.setAddr(locationResult.getAddrStr());
                patrol.setLat(locationResult.getLatitude());
                patrol.setLng(locationResult.getLongitude());
            }
        });
        // The client is started in onCreate and stopped only in onDestroy, so fixes keep arriving
        // while the fragment is stopped.
        locationClient.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLocationListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again without onStop in between
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void stopLocationService() {
        if (locationClient != null) {
            locationClient.stop();
            // Setting the client to null makes a second call do nothing.
            locationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved so that, if the fragment is re-created while the camera runs, the
        // result handler can still find the photo.
        outState.putString(KEY_PHOTO_PATH, photoFilePath);
        outState.putParcelable(KEY_PATROL, patrol);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            photoFilePath = savedInstanceState.getString(KEY_PHOTO_PATH);
            // Replaces patrol with the saved copy and labels the button from its tag, even when
            // nothing was scanned; String.format then prints the tag as "null".
            patrol = savedInstanceState.getParcelable(KEY_PATROL);
            scanBTN.setText(String.format("%s:%s", getString(R.string.scan_success),
                    patrol.getTag()));
        }
    }

    /**
     * This is the click listener for Commit patrol round
     */
    @Click(R.id.btn_submit_patrol_round)
    void commitPatrolRound() {
        // The service call is made only inside the dialog's click listener, after the user
        // confirms.
        final OABaseActivity activity = (OABaseActivity) getActivity();
        //first confirm
        activity.showDialog(getString(R.string.loading_title),
                getString(R.string.confirm_commit_patrol_round),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                        activity.showProgressDialog();
                        Intent intent = new Intent(getActivity(), PatrolService.class);
                        // Only the action is sent; no patrol data goes with the round.
                        intent.setAction("com.nortetix.oa.services.PatrolService.add.patrol.round");
                        getActivity().startService(intent);
                    }
                });
    }

    /**
     * The result message is shown in every case, and the alarm service starts only on success.
     */
    public void onEvent(AddRoundEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        Toast.makeText(getActivity(), event.opResult.getMsg(), Toast.LENGTH_SHORT).show();
        if (event.opResult.success) {
            startPatrolAlarmService();
        }
    }

    private void startPatrolAlarmService() {
        Intent intent = new Intent(getActivity(), PatrolAlarmService.class);
        intent.setAction("com.nortetix.oa.services.PatrolAlarmService.set.alarm");
        getActivity().startService(intent);
    }

    /**
     * Carries the round-commit result from the service to onEvent.
     */
    public static class AddRoundEvent {
        OpResult opResult;

        public AddRoundEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }

    /**
     * Carries the result of sending one point to onEvent; its msg is shown when the send fails.
     */
    public static class PatrolAddedEvent {
        OpResult result;

        public PatrolAddedEvent(OpResult result) {
            this.result = result;
        }
    }
}
