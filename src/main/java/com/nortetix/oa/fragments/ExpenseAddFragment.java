/*
 * Builds an expense claim form from a field name, a receiver, a list of expense items and a grid
 * of receipt photos, then sends them to ExpenseService. Items come from the Expense passed in the
 * arguments and from ExpenseAddItemFragment dialogs, whose confirmAdd callback feeds the item
 * adapter. Photos come from the camera app: the output path is chosen before launch in photoPath
 * and is appended to photos on RESULT_OK. Both adapters read the fragment's items and photos
 * fields directly, so those lists are the shared state that is saved and restored across
 * recreation. The service's outcome comes back as an AddExpenseEvent on the EventBus, which the
 * fragment listens to only between onStart and onStop.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.ExpenseAddDTO;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.model.ExpenseItem;
import com.nortetix.oa.services.ExpenseService;
import com.nortetix.oa.utils.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_expense_add)
public class ExpenseAddFragment extends Fragment {

    /**
     * Argument key for the Expense parcel; updateUI reads it, and addExpense later takes the
     * expense ID from it.
     */
    public static final String ARG_EXPENSE = "com.nortetix.oa.fragments.ExpenseAddFragment.expense";

    /**
     * Bundle key under which the items list is saved in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    private static final String KEY_EXPENSE_ITEMS = "com.nortetix.oa.fragments.ExpenseAddFragment.expenseitems";

    /**
     * Assigned only in updateUI, and only when arguments exist; addExpense dereferences it, so
     * submission depends on newInstance having supplied an Expense.
     */
    Expense expense;

    @ViewById(R.id.et_fragment_field)
    EditText fieldET;

    @ViewById(R.id.et_fragment_receiver)
    EditText receiverET;

    @ViewById(R.id.expense_items)
    RecyclerView itemRecyclerView;

    /**
     * Backing list for ExpenseItemListAdapter, reached through the outer instance, so whatever
     * list this field holds at bind time is what gets shown.
     */
    ArrayList<ExpenseItem> items = new ArrayList<ExpenseItem>();

    public static ExpenseAddFragment newInstance(Expense expense) {
        // Instantiates the AndroidAnnotations-generated subclass, which injects the @ViewById
        // fields and wires the @Click methods; a plain ExpenseAddFragment would leave those views
        // null.
        ExpenseAddFragment fragment = new ExpenseAddFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXPENSE, expense);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Layout managers and adapters must be in place before updateUI, which casts the item
        // adapter and adds to it.
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        photoRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        setupRecyclerView();

        // The current user's name is the default receiver; updateUI replaces it when the Expense
        // carries a non-empty receiver.
        receiverET.setText(NorteTixApplication.getInstance().getCurrentUser().getName());

        updateUI();
    }

    private void updateUI() {

        if (getArguments() != null) {
            expense = getArguments().getParcelable(ARG_EXPENSE);
            // Fields are copied only when non-empty, so blank values keep whatever text is already
            // present.
            if (! TextUtils.isEmpty(expense.getFieldName())) fieldET.setText(expense.getFieldName());
            if (! TextUtils.isEmpty(expense.getReceiver())) receiverET.setText(expense.getReceiver());

            if (expense.getItems() != null && expense.getItems().size() > 0) {

                // Each item goes through addItem, which skips any item whose ID is already listed,
                // so calling this again does not duplicate rows.
                for (ExpenseItem item : expense.getItems()) {

                    ((ExpenseItemListAdapter) itemRecyclerView.getAdapter()).addItem(item);
                }
            }
        }

    }


    class ExpenseItemListAdapter extends RecyclerView.Adapter<ExpenseItemListAdapter.VH> {

        @Override
        public ExpenseItemListAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {

            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_expense_item, parent, false));
        }

        /**
         * Appends only when no listed item has the same ID. For example, with IDs 0 and 1 listed,
         * adding an item with ID 1 still leaves two rows. The list is redrawn in every case, so
         * edits to an object that is already listed also show up.
         */
        void addItem(ExpenseItem item) {

            boolean found = false;

            for (ExpenseItem expenseItem : items) {

                if (expenseItem.getID() == item.getID()) {
                    found = true;
                }
            }

            if (! found) items.add(item);
            notifyDataSetChanged();
        }

        void clearItems() {

            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final ExpenseItemListAdapter.VH holder, int position) {

            ExpenseItem item = items.get(position);

            holder.nameTV.setText(item.getItem());
            holder.remarkTV.setText(item.getRemark());
            // Setting this text also fires the amount watcher below, which parses it straight back
            // into the item.
            holder.amountET.setText("" + item.getAmount());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class VH extends RecyclerView.ViewHolder {

            TextView nameTV;

            TextView remarkTV;

            EditText amountET;

            Button removeBtn;

            public VH(final View itemView) {
                super(itemView);

                this.nameTV = (TextView) itemView.findViewById(R.id.expense_name);
                this.remarkTV = (TextView) itemView.findViewById(R.id.expense_remark);
                this.amountET = (EditText) itemView.findViewById(R.id.expense_amount);
                this.removeBtn = (Button) itemView.findViewById(R.id.remove_btn);
                this.removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved at click time from the row view, not captured
                        // at bind, because recycled rows shift position after removals.
                        int pos = itemRecyclerView.getChildLayoutPosition(itemView);

                        items.remove(pos);
                        notifyDataSetChanged();
                    }
                });

                this.amountET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Returns -1 when the view is not currently a laid-out child; edits are
                        // then ignored rather than written to a wrong item.
                        int pos = itemRecyclerView.getChildLayoutPosition(itemView);

                        if (pos!= -1) {
                            try {
                                // Empty or non-numeric text shows a toast and leaves the item's
                                // previous amount in place, so clearing the field keeps the last
                                // valid value.
                                double amount = Double.parseDouble(s.toString());
                                ExpenseItem item = items.get(pos);

                                item.setAmount(amount);
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = itemRecyclerView.getChildLayoutPosition(itemView);

                        // Reopens the dialog on this same item; its ID is already listed, so on
                        // confirm addItem refreshes the list without appending a second row.
                        openAddItemDialog(items.get(pos));
                    }
                });
            }
        }
    }

    //region for photo
    @ViewById(R.id.expense_photos)
    RecyclerView photoRecyclerView;

    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static final int EXPENSE_REQUEST_PHOTO = 1;

    /**
     * Keys for saving the pending capture path and the list of taken photo paths.
     */
    private static final String KEY_PHOTO_PATH = "com.nortetix.oa.fragments.ExpenseAddFragment.PhotoPath";
    private static final String KEY_PHOTO_PATH_LIST = "com.nortetix.oa.fragments.ExpenseAddFragment.PhotoPath.List";

    ArrayList<String> photos = new ArrayList<String>();
    /**
     * The file the camera was told to write to. It is saved and restored because the fragment may
     * be recreated while the camera app is in front, and addPhoto reads it when the result
     * arrives.
     */
    String photoPath = "";

    /**
     * Next ID for new items; addItem() first raises it past every listed ID (loaded or restored),
     * since the adapter's addItem relies on IDs being distinct to tell items apart.
     */
    int itemIndex = 0;

    @Click(R.id.expense_add_photo)
    void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;

            try {
                // Uses external storage when FileUtil reports the SD card usable, and app-internal
                // storage otherwise.
                if (FileUtil.isSDCardOK()) {
                    photoFile = FileUtil.createImageFile();
                } else {
                    photoFile = FileUtil.createInternalImageFile(getActivity());
                }

                // A null file means there is no usable location, so the user is told and the
                // camera is not started.
                if (photoFile == null) {
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_media_path));
                    return;
                }

                // The result Intent is not consulted, so this field is the only record of where
                // the photo was written.
                photoPath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                // Error occurred while creating the File
                ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_photo));
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {

                // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
                // returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                startActivityForResult(intent, EXPENSE_REQUEST_PHOTO);
            }


        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, adds nothing to photos.
        if (requestCode == EXPENSE_REQUEST_PHOTO) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    ((ExpensePhotoListAdapter)photoRecyclerView.getAdapter()).addPhoto();
                    break;
            }
        }
    }

    class ExpensePhotoListAdapter extends RecyclerView.Adapter<ExpensePhotoListAdapter.VH> {

        void addPhoto() {

            // An empty path means no capture file was ever created, so nothing is appended.
            if (TextUtils.isEmpty(photoPath)) return;



            photos.add(photoPath);
            notifyDataSetChanged();
        }

        void clearItems() {
            photos.clear();
            notifyDataSetChanged();
        }

        @Override
        public ExpensePhotoListAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {

            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_expense_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final ExpensePhotoListAdapter.VH holder, int position) {

            String image = photos.get(position);
            // Before the first layout pass the view measures 0, so a 200 by 200 decode target is
            // used. For example, a 0x0 view decodes for 200x200, while a 150x300 view decodes for
            // 150x300.
            int targetWidth = holder.imageView.getWidth() == 0 ? 200 : holder.imageView.getWidth();
            int targetHeight = holder.imageView.getHeight() == 0 ? 200 : holder.imageView.getHeight();

            // The image is decoded and scaled from its file on every bind, without caching.
            Bitmap bitmap = FileUtil.scaledownBitmap(targetWidth, targetHeight, image);

            holder.imageView.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        class VH extends RecyclerView.ViewHolder {

            ImageView imageView;

            Button removeButton;

            public VH(final View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.recyclerview_item_expense_photo);
                removeButton = (Button) itemView.findViewById(R.id.recyclerview_item_expense_photo_remove);

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is resolved at click time, for the same reason as in the
                        // item rows.
                        int pos = photoRecyclerView.getChildLayoutPosition(itemView);

                        // Only the list entry is removed here; image files are deleted from disk
                        // only in reset.
                        photos.remove(pos);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    //endregion


    @Click(R.id.expense_add_item)
    void addItem() {

        final ExpenseItem item = new ExpenseItem();

        // For example, with listed IDs 0 and 4 and itemIndex 2, the new item gets ID 5 and
        // itemIndex becomes 6.
        for (ExpenseItem listed : items) itemIndex = Math.max(itemIndex, listed.getID() + 1);
        item.setID(itemIndex++);

        openAddItemDialog(item);
    }

    private void openAddItemDialog(ExpenseItem item) {

        // The item travels to the dialog as a parcel argument, and the dialog reports back through
        // the listener set below.
        ExpenseAddItemFragment dialog = ExpenseAddItemFragment.newInstance(item);

        dialog.setListener(new ExpenseAddItemFragment.OnExpenseAddItemListener() {
            @Override
            public void confirmAdd(ExpenseItem item) {

                ((ExpenseItemListAdapter)itemRecyclerView.getAdapter()).addItem(item);
            }
        });
        // The dialog is shown under a fixed tag through the same fragment manager that holds this
        // fragment.
        dialog.show(getFragmentManager(), "fragment-add-expense");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending capture path is saved along with both lists so that a camera result arriving
        // after recreation can still be added.
        outState.putString(KEY_PHOTO_PATH, photoPath);
        outState.putStringArrayList(KEY_PHOTO_PATH_LIST, photos);
        outState.putParcelableArrayList(KEY_EXPENSE_ITEMS, items);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The Bundle is null on first creation, and the fields keep their initial values then.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
            photos = savedInstanceState.getStringArrayList(KEY_PHOTO_PATH_LIST);
            items = savedInstanceState.getParcelableArrayList(KEY_EXPENSE_ITEMS);

            // New adapters make both lists redraw from the restored data.
            setupRecyclerView();
        }
    }

    void setupRecyclerView() {
        itemRecyclerView.setAdapter(new ExpenseItemListAdapter());
        photoRecyclerView.setAdapter(new ExpensePhotoListAdapter());
    }

    @Click(R.id.expense_add)
    void save() {

        OABaseActivity activity = (OABaseActivity) getActivity();
        // Submission runs only from the confirming button of this dialog.
        activity.showDialog(getString(R.string.loading_title), getString(R.string.confirm_add_expense), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                addExpense();
            }
        });


    }

    void addExpense() {


        // Checks run in order: field name, then at least one photo, then at least one item. The
        // first two explain themselves in a dialog, while an empty item list returns silently.
        if (TextUtils.isEmpty(fieldET.getText().toString())) {
            ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getActivity().getString(R.string.input_field_name));
            return;
        }

        if (photos.size() == 0) {
            ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getActivity().getString(R.string.upload_photo));
            return;
        }

        // 商品名称,金额,说明: join the items into comma-separated fields

        if (items.size() == 0) return;

        ((OABaseActivity)getActivity()).showProgressDialog();

        // Each column is built with a trailing comma, which is cut off below. For example, items
        // named A and B with remarks "x" and "" give items "A,B" and remarks "x,".
        String itemName = "";
        String amount = "";
        String remark = "";

        for (ExpenseItem item : items) {

            itemName += item.getItem() + ",";
            amount += item.getAmount() + ",";
            remark += item.getRemark() + ",";
        }

        Intent intent = new Intent(getActivity(), ExpenseService.class);
        intent.setAction("com.nortetix.oa.services.ExpenseService.add.expense");

        ExpenseAddDTO dto = new ExpenseAddDTO();

        // Reads the Expense that updateUI loaded from the arguments.
        dto.expenseId = expense.getExpenseID();
        dto.field = fieldET.getText().toString();
        // Cutting the last character is valid because the non-empty item list guarantees at least
        // one trailing comma.
        dto.items = itemName.substring(0, itemName.length() - 1);
        dto.amounts = amount.substring(0, amount.length() - 1);
        dto.remarks = remark.substring(0, remark.length() - 1);
        dto.receiver = receiverET.getText().toString();
        dto.images = photos;

        // The extra key is the same string as the action.
        intent.putExtra("com.nortetix.oa.services.ExpenseService.add.expense", dto);

        // The result arrives later as an AddExpenseEvent, and the progress dialog shown above
        // stays up until onEvent closes it.
        getActivity().startService(intent);
    }



    /**
     * Wraps the OpResult of an add request for delivery over the EventBus.
     */
    public static class AddExpenseEvent {

        OpResult result;

        public AddExpenseEvent(OpResult result) {
            this.result = result;
        }
    }

    /**
     * EventBus finds this handler by its onEvent name. Only a success clears the form, but in
     * every case the result message is shown and the progress dialog is dismissed.
     */
    public void onEvent(AddExpenseEvent event) {

        OABaseActivity activity = (OABaseActivity)getActivity();
        if (event.result.success) {
            reset();
        }

        activity.showDialog(getString(R.string.loading_title), event.result.getMsg());

        activity.dismissProgressDialog();

    }

    private void reset() {

        ((ExpenseItemListAdapter)itemRecyclerView.getAdapter()).clearItems();

        // Photo files are deleted before the list is cleared, because clearing it discards their
        // paths.
        for (String path : photos) {
            FileUtil.delete(path);
        }

        ((ExpensePhotoListAdapter)photoRecyclerView.getAdapter()).clearItems();

        fieldET.setText("");
        // The receiver is left empty rather than being reset to the current user's name.
        receiverET.setText("");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so events posted while the fragment is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
