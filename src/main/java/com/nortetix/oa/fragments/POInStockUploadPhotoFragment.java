/*
 * Shows the photos stored for one sub-order one at a time, and lets the user add a camera shot or
 * delete the photo on screen. Every server action starts PurchaseService with the sub-order id
 * from the arguments. Results come back as QueryPhotoEvent, AddPhotoEvent or DeletePhotoEvent on
 * EventBus, and they are received only between onStart and onStop. A successful add or delete
 * sends a fresh query, whose list replaces photos and is drawn by displayImage at currentIndex.
 * Paging moves currentIndex by one, either from the prev/next buttons or from a horizontal fling
 * on the image.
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
import com.nortetix.oa.model.InStockPhoto;
import com.nortetix.oa.services.PurchaseService;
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

@EFragment(R.layout.fragment_po_in_stock_upload_photo)
public class POInStockUploadPhotoFragment extends Fragment {


    /**
     * Argument key for the sub-order id. The upload and every query read it back from
     * getArguments, so the fragment must be built through newInstance.
     */
    public static final String ARG_SUB_ORDER_ID = "com.nortetix.oa.fragments.POInStockUploadPhotoFragment.Sub.Order.Id";
    /**
     * Request code that onActivityResult checks to pick out the camera result.
     */
    private static final int INSTOCK_REQUEST_PHOTO = 1;
    /**
     * Bundle key under which onSaveInstanceState stores photoPath and onCreate reads it back.
     */
    private static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments.POInStockUploadPhotoFragment.PhotoPath";

    /**
     * Set just before the camera starts and read again when the result comes back, so only the
     * last capture is uploaded; kept in the saved state, since the screen can be re-created while
     * the camera is open.
     */
    String photoPath = "";
    /**
     * Latest list from the server, replaced whole on each successful query. currentIndex points
     * into it and is checked against its size before it is used to read a photo.
     */
    ArrayList<InStockPhoto> photos = new ArrayList<>();
    /**
     * Zero-based position of the shown photo. The counter shows it plus one, so index 2 of 5
     * photos reads "3 / 5".
     */
    int currentIndex = 0;

    @ViewById(R.id.instock_photo)
    ImageViewTouch mImage;
    @ViewById(R.id.photo_index)
    TextView indexTV;
    GestureDetector gestureDetector;

    /**
     * A fling turns the page only if it moves more than 100 pixels across and its horizontal speed
     * is above 1000 pixels per second.
     */
    private int horizontalMinDistance = 100;
    private int minVelocity = 1000;

    public static POInStockUploadPhotoFragment newInstance(int subOrderId) {
        POInStockUploadPhotoFragment fragment = new POInStockUploadPhotoFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SUB_ORDER_ID, subOrderId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the add and delete actions never
        // appear.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contract_photo_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the click; other items go to the default handler.
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.action_add_photo:
                takePhoto();
                break;
            case R.id.action_delete_photo:
                deletePhoto();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Opens the camera only when some app can handle ACTION_IMAGE_CAPTURE; otherwise it does
     * nothing. The target file is made on external storage if FileUtil reports it usable, else in
     * internal storage, and its path goes into photoPath before launch. EXTRA_OUTPUT makes the
     * camera write there, which is why onActivityResult ignores the returned intent and uploads
     * from photoPath.
     */
    void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            File f = null;
            try {
                if (FileUtil.isSDCardOK()) {
                    f = FileUtil.createImageFile();
                } else {
                    f = FileUtil.createInternalImageFile(getActivity());
                }
                // A null file means there is no usable location, so a dialog explains this and the
                // camera is not opened.
                if (f == null) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_media_path));
                    return;
                }
                photoPath = f.getAbsolutePath();
            } catch (IOException e) {
                ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_photo));
            }

            // f stays null after an IOException, so the camera is skipped once the error dialog is
            // shown.
            if (f != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                startActivityForResult(i, INSTOCK_REQUEST_PHOTO);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, uploads nothing.
        if (requestCode == INSTOCK_REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            uploadPhoto();
        }
    }

    private void uploadPhoto() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        // Uploads the file at photoPath for this sub-order. The progress dialog shown above stays
        // up until AddPhotoEvent dismisses it.
        getActivity().startService(PurchaseService.intentForUploadPhoto(getActivity(), getArguments().getInt(ARG_SUB_ORDER_ID), photoPath));
    }


    private void deletePhoto() {
        OABaseActivity activity = ((OABaseActivity) getActivity());
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_delete_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against an empty list or an index past its end. In that case the
                // confirmation does nothing and no progress dialog opens.
                if (photos.size() > 0 && currentIndex < photos.size()) {
                    InStockPhoto p = photos.get(currentIndex);
                    // Deletes by the PicID of the photo on screen; DeletePhotoEvent later closes
                    // the progress dialog.
                    getActivity().startService(PurchaseService.intentForDeletePhoto(getActivity(), p.PicID));
                    ((OABaseActivity) getActivity()).showProgressDialog();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the list once the activity exists. The gesture setup needs mImage, which is
        // already bound by this point.
        queryPhotos();
        initGestureDetector();
    }

    private void queryPhotos() {
        getActivity().startService(PurchaseService.intentForQueryPhotos(getActivity(), getArguments().getInt(ARG_SUB_ORDER_ID)));
    }

    void displayImage() {
        // The counter is cleared first, so an out-of-range index or a failed load leaves no stale
        // text.
        indexTV.setText("");
        // Loads only when currentIndex lies inside the list. With no photos nothing is drawn and
        // no progress dialog opens.
        if (photos.size() > 0 && currentIndex < photos.size() && currentIndex >= 0) {
            final OABaseActivity activity = (OABaseActivity) getActivity();
            activity.showProgressDialog();
            ImageLoader loader = ImageLoader.getInstance();
            // FileUrl from the server is turned into a full address by Constant.GetUrl before
            // loading.
            String imagePath = Constant.GetUrl(photos.get(currentIndex).FileUrl);
            loader.loadImage(imagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    activity.dismissProgressDialog();
                    // The bitmap is passed through FileUtil.scaledownBitmap before display, and
                    // the counter is written only after a successful load.
                    mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
                    indexTV.setText(String.format("%d / %d", (currentIndex + 1), photos.size()));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    activity.dismissProgressDialog();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.load_image_fail) + ":" + failReason.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onEvent(QueryPhotoEvent event) {
        // A null list marks a failed query. The current photos stay on screen and only an error
        // toast appears.
        if (event.photos != null) {
            photos = event.photos;
            displayImage();
        } else {
            LogUtil.T(getActivity(), getString(R.string.access_server_error));
        }
    }

    public void onEvent(AddPhotoEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // On success the list is queried again so the new photo shows up in it and in the count;
        // on failure the server message is shown.
        if (event.opResult.success) {
            queryPhotos();
        } else {
            LogUtil.T(getActivity(), event.opResult.getMsg());
        }
    }

    public void onEvent(DeletePhotoEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        if (event.opResult.success) {
            queryPhotos();
        }
        // The server message is shown for both outcomes, unlike AddPhotoEvent, which shows it only
        // on failure.
        LogUtil.T(getActivity(), event.opResult.getMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are handled only while the fragment is started. Events posted while it is
        // unregistered are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A left swipe, where the start lies right of the end by more than
                // horizontalMinDistance, goes to the next photo, and a right swipe goes back. For
                // example, a fling from x=400 to x=250 at -1500 px/s moves 150 px left and turns
                // to the next photo.
                if (e1.getPointerCount() == 1 &&
                        e1.getX() - e2.getX() > horizontalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    nextPhoto();
                } else if (e1.getPointerCount() == 1 &&
                        e2.getX() - e1.getX() > horizontalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    prevPhoto();
                }
                // Returning false does not mark the fling as consumed.
                return false;
            }
        });

        mImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true from a touch listener stops the view's own onTouchEvent for that
                // event, which the image view uses for its zoom and pan.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Carries the photo list from a query; a null list means the query failed.
     */
    public static class QueryPhotoEvent {
        ArrayList<InStockPhoto> photos;

        public QueryPhotoEvent(ArrayList<InStockPhoto> photos) {
            this.photos = photos;
        }
    }

    /**
     * Carries the server outcome of an upload, read in onEvent(AddPhotoEvent).
     */
    public static class AddPhotoEvent {
        OpResult opResult;

        public AddPhotoEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }

    /**
     * Carries the server outcome of a delete, read in onEvent(DeletePhotoEvent).
     */
    public static class DeletePhotoEvent {
        OpResult opResult;

        public DeletePhotoEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }

    @Click(R.id.prev_photo)
    void prevPhoto() {
        // Stops at the first photo and does not wrap around.
        if (currentIndex > 0) {
            currentIndex--;
            displayImage();
        }
    }

    @Click(R.id.next_photo)
    void nextPhoto() {
        // Stops at the last photo. With an empty list, size() - 1 is -1, so nothing happens.
        if (currentIndex < photos.size() - 1) {
            currentIndex++;
            displayImage();
        }
    }
}
