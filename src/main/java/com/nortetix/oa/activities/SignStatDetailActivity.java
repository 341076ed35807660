/*
 * Shows the details of one sign record: a photo, a time and an address for signing on, and the
 * same three for signing off. The SignItemDetail arrives in the launching intent under
 * KEY_SIGN_STAT. Once the layout is set, updateUI copies its fields into the bound views, and the
 * toolbar's home button finishes the activity.
 */
package com.nortetix.oa.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.model.SignItemDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SignStatDetailActivity extends OABaseActivity {

    public static final String KEY_SIGN_STAT =
            "com.nortetix.oa.activities.SignStatDetailActivity.sign.stat";


    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @ViewById(R.id.activity_sign_stat_detail_on_photo)
    ImageView onPhoto;

    @ViewById(R.id.activity_sign_stat_detail_on_user)
    TextView onUserTV;

    @ViewById(R.id.activity_sign_stat_detail_on_addr)
    TextView onAddrTV;

    @ViewById(R.id.activity_sign_stat_detail_off_photo)
    ImageView offPhoto;

    @ViewById(R.id.activity_sign_stat_detail_off_user)
    TextView offUserTV;

    @ViewById(R.id.activity_sign_stat_detail_off_addr)
    TextView offAddrTV;

    /**
     * Set only in onCreate. updateUI reads it without a null check, so whatever launches this
     * activity must supply the extra.
     */
    SignItemDetail detail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewById views, which updateUI writes to next.
        setContentView(R.layout.activity_sign_stat_detail);

        detail = getIntent().getParcelableExtra(KEY_SIGN_STAT);
        // Comes before updateUI, whose displayImage calls use the ImageLoader singleton.
        NorteTixApplication.initImageLoader();
        updateUI();

        setupToolbar(this, toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void updateUI() {
        // displayImage loads the photo in the background and sets it on the view when it is done,
        // while the text fields are filled at once.
        ImageLoader.getInstance().displayImage(detail.getPhoto(),onPhoto);
        onUserTV.setText(detail.getOnTime());
        onAddrTV.setText(detail.getOnAddr());

        ImageLoader.getInstance().displayImage(detail.getOffPhoto(),offPhoto);
        offUserTV.setText(detail.getOffTime());
        offAddrTV.setText(detail.getOffAddr());

    }
}
