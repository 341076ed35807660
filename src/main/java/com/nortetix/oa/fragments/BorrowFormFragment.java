/*
 * Edits and submits a borrow. The fields are prefilled from the borrow in the arguments, and the
 * camera can capture a photo into a new file whose path is kept; a compressed preview appears when
 * the capture returns. Submitting validates the amount, copies the form into the same borrow
 * object, asks for confirmation and hands the borrow to BorrowService. The outcome arrives as an
 * AddBorrowEvent over EventBus, which shows its message and clears the form on success, and it is
 * received only between onStart and onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.services.BorrowService;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.ImageCompressionAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_borrow_form)
public class BorrowFormFragment extends Fragment {
    public static final String ARG_BORROW = "com.nortetix.oa.fragments.BorrowFormFragment.borrow";

    @ViewById(R.id.et_fragment_amount)
    EditText amountET;
    @ViewById(R.id.fragment_borrow_form_reason)
    EditText reasonET;
    @ViewById(R.id.fragment_borrow_form_iv)
    ImageView photoIV;

    Borrow borrow;

    public static BorrowFormFragment newInstance(Borrow borrow) {
        BorrowFormFragment fragment = new BorrowFormFragment_();

        Bundle args = new Bundle();
        args.putParcelable(ARG_BORROW, borrow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildFromUI later changes this same borrow object and sends it to the service, so edits
        // are made in place.
        borrow = getArguments().getParcelable(ARG_BORROW);
        updateUI();
    }

    private void updateUI() {
        amountET.setText("" + borrow.getAmount());
        reasonET.setText(borrow.getReason());
        // An empty or null photo path skips loading; initImageLoader is called before
        // ImageLoader.getInstance() is used.
        if (!TextUtils.isEmpty(borrow.getPhotoPath())) {
            NorteTixApplication.initImageLoader();
            ImageLoader.getInstance().displayImage(borrow.getPhotoPath(), photoIV);
        }
    }

    /**
     * photoFile and photoFilePath are shared by takePhoto, onActivityResult, buildFromUI and
     * reset; an empty path means no photo is attached.
     */
    File photoFile = null;
    String photoFilePath = "";
    private static final int BORROW_REQUEST_PHOTO = 1;

    @Click(R.id.fragment_borrow_form_photo)
    void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle the capture intent, and then the tap
        // does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go

            try {
                // External storage is used when it is available; otherwise the file goes to the
                // app's internal storage.
                if (FileUtil.isSDCardOK())
                    photoFile = FileUtil.createImageFile();
                else
                    photoFile = FileUtil.createInternalImageFile(getActivity());
                if (photoFile == null) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_media_path));
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_photo));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The path is stored before launching the camera because onActivityResult and
                // buildFromUI read the file location only from this field.
                photoFilePath = photoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(intent, BORROW_REQUEST_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BORROW_REQUEST_PHOTO:
                if (getActivity().RESULT_OK == resultCode) {
                    // Builds a preview bitmap from the captured file with 200 by 200 as the target
                    // size in an ImageCompressionAsyncTask, and shows it when doneCompression
                    // fires.
                    ImageCompressionAsyncTask.CompressionImage compressionImage =
                            new ImageCompressionAsyncTask.CompressionImage(photoFilePath,
                                    200, 200);
                    new ImageCompressionAsyncTask(new ImageCompressionAsyncTask.CompressionListener() {
                        @Override
                        public void doneCompression(Bitmap result) {
                            photoIV.setImageBitmap(result);
                        }
                    }).execute(compressionImage);
                }
                break;
        }
    }

    @Click(R.id.fragment_borrow_form_add)
    public void addBorrow() {
        // Nothing is sent if validation fails; the toast from buildFromUI tells the user why.
        if (buildFromUI()) {
            final OABaseActivity activity = (OABaseActivity) getActivity();
            activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_add_borrow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog stays up until onEvent dismisses it once the outcome
                    // arrives.
                    activity.showProgressDialog();
                    Intent intent = new Intent(getActivity(), BorrowService.class);
                    intent.setAction("com.nortetix.oa.services.BorrowService.add.borrow");
                    intent.putExtra("com.nortetix.oa.services.BorrowService.add.borrow", borrow);
                    getActivity().startService(intent);
                }
            });
        }
    }

    private boolean buildFromUI() {
        // The reason is written before the amount is checked, so even a rejected attempt leaves
        // the new reason in borrow.
        borrow.setReason(reasonET.getText().toString());

        double amount;
        try {
            // For example, "12.5" becomes 12.5 and is accepted, and "0" or "0.00" parse to zero
            // and are rejected. An empty or non-numeric entry throws NumberFormatException and is
            // rejected the same way.
            amount = Double.parseDouble(amountET.getText().toString());
            if (amount == 0) {
                Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return false;
        }

        borrow.setAmount(amount);
        borrow.setUserID(NorteTixApplication.getInstance().getUserId());
        // Empty when no photo was taken, or after reset has cleared it.
        borrow.setPhotoPath(photoFilePath);
        return true;
    }

    /**
     * EventBus finds this handler by its onEvent name and AddBorrowEvent parameter. The message
     * dialog appears on both success and failure, and only success clears the form.
     */
    public void onEvent(AddBorrowEvent event) {
        OABaseActivity activity = (OABaseActivity) getActivity();
        if (event.opResult.success)
            reset();
        activity.showDialog(getString(R.string.loading_title), event.opResult.getMsg());
        activity.dismissProgressDialog();
    }

    private void reset() {
        amountET.setText("");
        reasonET.setText("");
        photoIV.setImageBitmap(null);
        // The service deleted the photo after sending it, so the next request must not send it.
        photoFilePath = "";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so an event posted while the fragment is stopped does not
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wraps the OpResult of an add; onEvent reads its package-private field directly.
     */
    public static class AddBorrowEvent {
        OpResult opResult;

        public AddBorrowEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }
}
