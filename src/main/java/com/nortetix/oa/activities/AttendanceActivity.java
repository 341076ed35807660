package com.nortetix.oa.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nortetix.oa.R;
import com.nortetix.oa.adapters.StaffAdapter;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.User;
import com.nortetix.oa.rest.UserAPI;
import com.nortetix.oa.services.UserService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.FileUtil;
import com.nortetix.oa.utils.ImageCompressionAsyncTask;
import com.nortetix.oa.utils.LocationUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Check-in and check-out: the current location and a photo go to /Sign/Sign for the logged-in
 * user, or for the staff member picked from the site's staff.
 */
@EActivity
public class AttendanceActivity extends OABaseActivity {
    private static final int ATTENDANCE_REQUEST_PHOTO = 1;
    private static final int SIGN_TYPE_IN = 1;
    private static final int SIGN_TYPE_OUT = 2;
    private static final int SIGN_ORDER = 1;
    private static final int SIGN_SEQ = 1;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    @ViewById(R.id.activity_attendance_location)
    TextView locationTV;

    @ViewById(R.id.activity_attendance_photo)
    ImageView photoIV;

    @ViewById(R.id.activity_attendance_user)
    TextView userTV;

    @ViewById(R.id.activity_attendance_staff_recyclerview)
    RecyclerView staffRV;

    LocationClient locationClient = null;
    double lat;
    double lng;
    String addr;

    String photoFilePath = "";
    File photoFile = null;

    User chosenUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        setupToolbar(this, toolbar);
        staffRV.setLayoutManager(new GridLayoutManager(this, 5));
        setupLocationListener();
        requestStaff();
    }

    private void setupLocationListener() {
        locationClient = LocationUtil.getLocationClient(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();
                addr = bdLocation.getAddrStr();
                locationTV.setText(addr);
            }
        });
        locationClient.start();
    }

    private void requestStaff() {
        showProgressDialog();
        Intent intent = new Intent(this, UserService.class);
        intent.setAction(UserService.ACTION_QUERY_STAFF_BY_FIELD);
        startService(intent);
    }

    public void onEvent(QueryStaffEvent event) {
        dismissProgressDialog();
        staffRV.setAdapter(new StaffAdapter(this, event.getStaffList(), new StaffAdapter.ClickHandler() {
            @Override
            public void chooseUser(User u) {
                chosenUser = u;
                userTV.setText(u.getName());
            }
        }));
    }

    @Click(R.id.activity_attendance_take_photo)
    void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i.resolveActivity(getPackageManager()) != null) {
            File file = null;
            try {
                if (FileUtil.isSDCardOK()) {
                    file = FileUtil.createImageFile();
                } else {
                    file = FileUtil.createInternalImageFile(this);
                }
                if (file == null) {
                    showDialog(getString(R.string.loading_title), getString(R.string.invalid_media_path));
                    return;
                }
            } catch (IOException e) {
                showDialog(getString(R.string.loading_title), getString(R.string.invalid_photo));
            }
            if (file != null) {
                photoFilePath = file.getAbsolutePath();
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(i, ATTENDANCE_REQUEST_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ATTENDANCE_REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            photoFile = new File(photoFilePath);
            ImageCompressionAsyncTask.CompressionImage compressionImage =
                    new ImageCompressionAsyncTask.CompressionImage(photoFilePath, 200, 200);
            new ImageCompressionAsyncTask(new ImageCompressionAsyncTask.CompressionListener() {
                @Override
                public void doneCompression(Bitmap image) {
                    photoIV.setImageBitmap(image);
                    photoIV.invalidate();
                }
            }).execute(compressionImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.activity_attendance_sign_in)
    void signIn() {
        sign(SIGN_TYPE_IN);
    }

    @Click(R.id.activity_attendance_sign_out)
    void signOut() {
        sign(SIGN_TYPE_OUT);
    }

    void sign(int type) {
        if (photoFile == null) {
            showDialog(getString(R.string.loading_title), getString(R.string.take_photo));
            return;
        }
        showProgressDialog();
        int user = chosenUser == null ? getUserId() : chosenUser.getUserID();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        UserAPI api = adapter.create(UserAPI.class);
        api.sign(lat, lng, date, addr, user, SIGN_ORDER, SIGN_SEQ, type,
                new TypedFile("image/jpeg", photoFile), new Callback<OpResult>() {
                    @Override
                    public void success(OpResult opResult, Response response) {
                        dismissProgressDialog();
                        showDialog(getString(R.string.loading_title), opResult.getMsg());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissProgressDialog();
                        showDialog(getString(R.string.loading_title), getString(R.string.access_server_error));
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The site's staff from UserService; null when the request failed.
     */
    public static class QueryStaffEvent {
        ArrayList<User> staffList;

        public QueryStaffEvent(ArrayList<User> staffList) {
            this.staffList = staffList;
        }

        public ArrayList<User> getStaffList() {
            return staffList;
        }
    }
}
