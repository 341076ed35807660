package com.nortetix.oa.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.utils.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the one photo of a borrow request, zoomable, in the expense photo layout. The path is the
 * Borrow's PhotoPath, an absolute URL, so it is loaded as given (not through Constant.GetUrl).
 */
@EActivity
public class BorrowPhotoActivity extends OABaseActivity {

    public static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments.BorrowPhotoFragment.photo.path";

    @ViewById(R.id.expense_photo)
    ImageViewTouch mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_expense_photo);
        // There is only one photo, so the paging buttons of the shared layout are hidden.
        findViewById(R.id.prev_photo).setVisibility(View.GONE);
        findViewById(R.id.next_photo).setVisibility(View.GONE);
        displayImage(getIntent().getStringExtra(KEY_PHOTO_PATH));
    }

    void displayImage(String path) {
        NorteTixApplication.initImageLoader();
        showProgressDialog();
        ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dismissProgressDialog();
                mImage.setImageBitmap(FileUtil.scaledownBitmap(loadedImage));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dismissProgressDialog();
                Toast.makeText(BorrowPhotoActivity.this, getString(R.string.load_image_fail) + ":" + failReason.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
