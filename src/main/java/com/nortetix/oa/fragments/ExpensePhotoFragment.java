/*
 * Shows a set of expense bill photos one at a time with a "current / total" counter, paged by
 * prev/next buttons or a horizontal fling. The list arrives in the fragment arguments;
 * currentIndex selects the photo, and each change calls displayImage, which loads the image by URL
 * through Universal Image Loader while a progress dialog is up. A finished load is shown only if
 * its URL still matches the current photo, so quick paging does not leave an older image on
 * screen. The fling detector is fed every touch on the zoomable image view.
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
import com.nortetix.oa.model.ExpensePhoto;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_expense_photo)
public class ExpensePhotoFragment extends Fragment {

    @ViewById(R.id.expense_photo)
    ImageViewTouch mImage;                         //图片显示控件

    @ViewById(R.id.photo_index)
    TextView indexTV;

    /**
     * Created in initGestureDetector and fed by the image view's touch listener.
     */
    GestureDetector gestureDetector; // swipe gesture detector

    /**
     * A fling must cover more than 100 pixels horizontally and exceed 1000 pixels per second in x
     * to change photo.
     */
    private int horizontalMinDistance = 100;
    private int minVelocity         = 1000;            //检测是否抛出刷屏闪距离与速度

    public static ExpensePhotoFragment newInstance(ArrayList<ExpensePhoto> photos) {
        ExpensePhotoFragment fragment = new ExpensePhotoFragment_();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_EXPENSE_PHOTOS, photos);
        fragment.setArguments(args);
        return fragment;
    }

    ArrayList<ExpensePhoto> photos = new ArrayList<ExpensePhoto>();
    public static final String KEY_EXPENSE_PHOTOS = "";
    /**
     * Position in photos of the image shown; prevPhoto and nextPhoto keep it between 0 and size
     * minus one.
     */
    int currentIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photos = getArguments().getParcelableArrayList(KEY_EXPENSE_PHOTOS);
        // The first photo, at currentIndex 0, starts loading before the gesture detector is
        // attached.
        displayImage();
        initGestureDetector();
    }

    //应用手势检测器
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //当前仅当一个手指时回应
                if (e1.getPointerCount()==1) {
                    //直线有飞手势而且满足速度超过最速定制和方向为直线触发屏幕在下一个
                    if ((e1.getX() - e2.getX()) > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                        nextPhoto();
                    }
                    //直线有飞手势而且满足速度超过最速定制和方向为直线触发屏幕在前一个
                    else if ( (e2.getX() - e1.getX()) > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
                        prevPhoto();
                    }
                }
                // Returning false leaves the fling unconsumed, so the touch listener also returns
                // false and the image view still gets the event.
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
        // The counter is blanked until the new image arrives; with an empty list it stays blank
        // and nothing loads.
        indexTV.setText("");
        if(photos.size() > 0) {
            final OABaseActivity activity = (OABaseActivity) getActivity();
            activity.showProgressDialog();
            ImageLoader loader = ImageLoader.getInstance();
            // Constant.GetUrl turns the photo's stored path into the address the loader fetches.
            String imagePath = Constant.GetUrl(photos.get(currentIndex).getFilePath());
            loader.loadImage(imagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // An older load that ends last is not shown over the current photo.
                    if (!imageUri.equals(Constant.GetUrl(photos.get(currentIndex).getFilePath()))) return;
                    activity.dismissProgressDialog();
                    mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
                    // The counter is one-based: currentIndex 0 of 3 photos shows "1 / 3".
                    indexTV.setText(String.format("%d / %d", (currentIndex+1), photos.size()));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    activity.dismissProgressDialog();
                    // On failure the previous image stays in the view and the counter stays blank.
                    Toast.makeText(activity, activity.getString(R.string.load_image_fail) + ":" + failReason.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Click(R.id.prev_photo)
    void prevPhoto(){
        if(currentIndex > 0) {
            currentIndex--;
            displayImage();
        }
    }

    @Click(R.id.next_photo)
    void nextPhoto(){
        // With 3 photos, currentIndex 2 fails 2 < 2, so paging past the last photo does nothing.
        if(currentIndex < (photos.size() - 1)) {
            currentIndex++;
            displayImage();
        }
    }
}
