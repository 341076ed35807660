/*
 * Receives a purchase package into stock. It lists the package's items and, after the user
 * confirms, sends every item id and quantity to PurchaseService. The package id comes from the
 * fragment arguments. The item query and the in-stock request both show the host's progress dialog
 * and start the service. Their results return over EventBus as QueryPackageEvent and InStockEvent,
 * delivered only between onStart and onStop. A successful in-stock result opens the photo upload
 * screen for the returned sub-order id. The adapter and doInStock share packageItems, so the
 * request sends the last list received.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.POInStockUploadPhotoActivity;
import com.nortetix.oa.dto.InStockResult;
import com.nortetix.oa.model.PackageItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.DividerItemDecoration;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 采购入库
 */
@EFragment(R.layout.fragment_po_in_stock)
public class POInStockFragment extends Fragment {
    /**
     * Key for the int package id read by both the item query and the in-stock request.
     */
    public static final String ARG_PACKAGE_ID = "com.nortetix.oa.fragments.POInStockFragment.Package.id";

    @ViewById(R.id.fragment_stock_list_recyclerview)
    RecyclerView itemRV;

    /**
     * Empty until the first QueryPackageEvent; a confirmation before then sends empty id and
     * quantity strings.
     */
    ArrayList<PackageItem> packageItems = new ArrayList<>();

    public static POInStockFragment newInstance(int packageId) {
        POInStockFragment fragment = new POInStockFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_PACKAGE_ID, packageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemRV.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        queryPackageItems();
    }

    void queryPackageItems() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        getActivity().startService(PurchaseService.intentForQueryPackageItems(getActivity(),
                getArguments().getInt(ARG_PACKAGE_ID)));
    }

    public void onEvent(QueryPackageEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // A null list keeps the current items and adapter, but still dismisses the dialog.
        if (event.items != null) {
            packageItems = event.items;
            itemRV.setAdapter(new PackageAdapter());
        }
    }

    @Click(R.id.in_stock_btn)
    void inStock() {
        OABaseActivity activity = (OABaseActivity) getActivity();
        // doInStock runs only from the dialog's click listener, not directly from the button.
        activity.showDialog(
                getString(R.string.loading_title),
                getString(R.string.confirm_in_stock),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doInStock();
                    }
                }
        );
    }

    void doInStock() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        int packageId = getArguments().getInt(ARG_PACKAGE_ID);
        // Builds two parallel comma-separated lists in item order, each ending with a comma: ids
        // 12 and 15 with quantities 2.0 and 3.5 give "12,15," and "2.0,3.5,"; with no items both
        // stay empty.
        String items = "";
        String quantities = "";
        for (PackageItem item : packageItems) {
            items += item.getItemID() + ",";
            quantities += item.getQuantity() + ",";
        }

        getActivity().startService(PurchaseService.intentForInStock(getActivity(),
                packageId,
                items,
                quantities
        ));
    }

    public void onEvent(InStockEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // The server's message is shown whether or not the request succeeded.
        LogUtil.T(getActivity(), event.result.getMsg());
        if (event.result.success) {
            // The upload screen gets the sub-order id from the result, not the package id.
            startActivity(POInStockUploadPhotoActivity.newIntent(getActivity(), event.result.subOrderId));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.VH> {
        @Override
        public PackageAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_package, parent, false));
        }

        @Override
        public void onBindViewHolder(PackageAdapter.VH holder, int position) {
            PackageItem item = packageItems.get(position);
            Product p = item.getProduct();
            ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
            // Name, spec and unit are shown as name:spec/unit, and the quantity with one decimal
            // place in the default locale's format.
            holder.nameTV.setText(String.format("%s:%s/%s", p.getName(), p.getSpec(), p.getUnit()));
            holder.quantityTV.setText(String.format("%.1f", item.getQuantity()));
        }

        @Override
        public int getItemCount() {
            // Reads the field live, and onEvent replaces the list and the adapter together, so the
            // count always matches the list being bound.
            return packageItems.size();
        }

        class VH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView nameTV;
            TextView quantityTV;

            public VH(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_stock_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_stock_name_tv);
                quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_stock_quantity_tv);
            }
        }
    }

    public static class InStockEvent {
        InStockResult result;

        public InStockEvent(InStockResult result) {
            this.result = result;
        }
    }

    public static class QueryPackageEvent {
        /**
         * May be null; the handler then keeps the current list.
         */
        ArrayList<PackageItem> items;

        public QueryPackageEvent(ArrayList<PackageItem> items) {
            this.items = items;
        }
    }
}
