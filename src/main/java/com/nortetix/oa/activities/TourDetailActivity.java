/*
 * Shows a single Tour passed in the intent: its photo loads through ImageLoader, and its address,
 * field, user, creation time and remark fill the text views. The Tour is read again from the
 * intent on every onCreate, so no instance state is saved.
 */
package com.nortetix.oa.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.model.Tour;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TourDetailActivity extends OABaseActivity {

    /**
     * Extra key under which callers must put the Parcelable Tour.
     */
    public static final String PARAM_TOUR_KEY = "com.nortetix.oa.activities.TourDetailActivity.tour.key";
    @ViewById(R.id.activity_tour_detail_iv)
    ImageView photoIV;

    @ViewById(R.id.tv_activity_tour_detail_locate_result)
    TextView locateTV;

    @ViewById(R.id.tv_activity_tour_detail_field_result)
    TextView fieldTV;

    @ViewById(R.id.tv_activity_tour_detail_user_result)
    TextView userTV;

    @ViewById(R.id.tv_activity_tour_detail_time_result)
    TextView timeTV;

    @ViewById(R.id.tv_activity_tour_detail_remark_result)
    TextView remarkTV;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    /**
     * Null when the extra is missing, and updateUI then leaves every view untouched.
     */
    Tour tour = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_detail);
        setupToolbar(this, toolbar);
        tour = getIntent().getParcelableExtra(PARAM_TOUR_KEY);
        // Ensures the shared ImageLoader is configured before displayImage runs in updateUI.
        NorteTixApplication.initImageLoader();
        updateUI();
    }

    // 更新界面
    void updateUI() {
        // With no tour the layout's default texts and image stay as they are.
        if (tour != null) {
            // Loads the photo asynchronously from its URL into photoIV.
            ImageLoader.getInstance().displayImage(tour.getPhotoUrl(), photoIV);
            locateTV.setText(tour.getAddr());
            fieldTV.setText(tour.getField());
            userTV.setText(tour.getUser());
            timeTV.setText(tour.getCreateTime());
            remarkTV.setText(tour.getRemark());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
