/*
 * Lets the user add a service to one purchase order item. It shows the item's product name, spec
 * and quantity, and takes a service type from a string-array resource, a remark and an optional
 * camera photo, then sends them to PurchaseService as an intent. The item arrives in the arguments
 * bundle set by newInstance and is read in onActivityCreated before the spinner and labels are
 * filled. A photo goes through captureFile, which survives re-creation through
 * onSaveInstanceState, and becomes photoFile in onActivityResult. The service's reply comes back
 * as an AddServiceEvent on the default EventBus, received only while the fragment is started, and
 * closes the progress dialog that addService opened.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_purchase_add_service)
public class PurchaseAddServiceFragment extends Fragment {
    /**
     * Bundle keys are prefixed with the class name so they do not clash with keys other classes
     * put into the same bundle.
     */
    private static final String KEY_PURCHASE_ITEM = PurchaseAddServiceFragment.class.getName() + ".item";
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int SERVICE_REQUEST_PHOTO = 1;
    private static final String KEY_CAPTURE_FILE = PurchaseAddServiceFragment.class.getName() + ".capture";

    @ViewById(R.id.spinner_service_type)
    Spinner serviceTypeSpinner;
    @ViewById(R.id.tv_name_result)
    TextView nameTV;
    @ViewById(R.id.tv_quantity_result)
    TextView quantityTV;
    @ViewById(R.id.et_remark)
    EditText remarkET;
    @ViewById(R.id.service_iv)
    ImageView photoIV;

    /**
     * The photo sent with the request. It stays null until a capture succeeds, and while it is
     * null addService sends an empty string as the path.
     */
    File photoFile = null;
    /**
     * The file the camera is asked to write; it becomes photoFile only when a capture comes back.
     * Kept in the saved state, since the screen can be re-created while the camera is open.
     */
    File captureFile = null;
    /**
     * The item this screen adds a service to, taken from the arguments. Only its item ID goes into
     * the service request.
     */
    PurchaseOrderItem item;

    public static PurchaseAddServiceFragment newInstance(PurchaseOrderItem item) {
        // Instantiates the subclass that AndroidAnnotations generates for an EFragment (trailing
        // underscore), which injects the ViewById fields and Click handlers. A plain instance of
        // this class would leave them unbound.
        PurchaseAddServiceFragment fragment = new PurchaseAddServiceFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PURCHASE_ITEM, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here, so the fragment has to be built through newInstance.
        item = getArguments().getParcelable(KEY_PURCHASE_ITEM);
        if (savedInstanceState != null) {
            // Restores the pending capture target, so a camera result that arrives after
            // re-creation still knows which file was written.
            captureFile = (File) savedInstanceState.getSerializable(KEY_CAPTURE_FILE);
        }
        // Runs after the injected views exist, so setupSpinner and updateUI can use them.
        setupSpinner();
        updateUI();
    }

    void setupSpinner() {
        // The spinner lists the entries of the purchase_service_type array. addService sends the
        // selected entry's text, not its position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.purchase_service_type, android
                .R.layout.simple_expandable_list_item_1);
        serviceTypeSpinner.setAdapter(adapter);
    }

    void updateUI() {
        Product product = item.getProduct();
        // Joins name and spec with a colon; a product named Bolt with spec M6 shows as Bolt:M6.
        nameTV.setText(String.format("%s:%s", product.getName(), product.getSpec()));
        // Concatenating with an empty string turns the value into its text form for the label.
        quantityTV.setText("" + item.getQuality());
    }

    @Click(R.id.btn_add_service)
    void addServiceButtonClick() {
        final OABaseActivity activity = (OABaseActivity) getActivity();
        // Clicking the button does not send anything. The request goes out only from this dialog's
        // click listener.
        activity.showDialog(getString(R.string.loading_title), activity.getString(R.string.confirm_add_purchase_service), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addService();
                    }
                });
    }

    void addService() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.addService");
        // getSelectedItem returns the adapter's CharSequence entry, and toString gives the display
        // text sent as the type.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.addService.type", serviceTypeSpinner.getSelectedItem().toString());
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.addService.item", item.getItemID());
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.addService.remark", remarkET.getText().toString());
        // With no captured photo, an empty string is sent in place of a path.
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.addService.photo", photoFile != null ? photoFile.getAbsolutePath() : "");
        getActivity().startService(intent);
    }

    @Click(R.id.iv_photo)
    void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // If creation fails, captureFile keeps its earlier value, which is null on the
                // first attempt. A file from an earlier capture can then be reused as the output
                // target.
                captureFile = FileUtil.createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (captureFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(captureFile));
                // The camera writes the full-size image to captureFile. The result intent may carry
                // no data, so onActivityResult reads the file instead.
                startActivityForResult(takePictureIntent, SERVICE_REQUEST_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo request code is handled. Other request codes fall through, since the
        // switch has no default.
        switch (requestCode) {
            case SERVICE_REQUEST_PHOTO:
                // A cancelled capture leaves the previous preview and photoFile in place.
                if (resultCode == getActivity().RESULT_OK) {
                    // captureFile is the file the camera was told to write, or the restored value
                    // if the fragment was re-created meanwhile.
                    photoFile = captureFile;
                    // Decodes the whole file at full size for the preview, with no sampling
                    // options.
                    Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    photoIV.setImageBitmap(photo);
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only captureFile is saved. photoFile is not, so after re-creation no photo is sent until
        // a new capture succeeds.
        outState.putSerializable(KEY_CAPTURE_FILE, captureFile);
    }

    /**
     * EventBus calls this with the service's result. Success shows a fixed message, and failure
     * shows the result's own msg text.
     */
    public void onEvent(AddServiceEvent event) {
        OABaseActivity activity = (OABaseActivity) getActivity();
        activity.dismissProgressDialog();
        if (event.result.success) {
            activity.showDialog(getString(R.string.loading_title), getString(R.string.commit_success));
        } else {
            activity.showDialog(getString(R.string.loading_title), event.result.msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to the started period. A
        // reply posted while the fragment is stopped does not reach this onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event type onEvent subscribes to. It carries the OpResult of the add-service request.
     */
    public static class AddServiceEvent {
        OpResult result;

        public AddServiceEvent(OpResult result) {
            this.result = result;
        }
    }
}
