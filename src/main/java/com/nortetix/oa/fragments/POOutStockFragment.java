/*
 * Lists purchase-order items in a vertical RecyclerView and opens the out-stock detail screen for
 * a tapped item. The list comes from the fragment arguments on a fresh start and from the saved
 * state after re-creation. onSaveInstanceState stores it back under the same key. Each row shows
 * the product image, name with spec, price per unit, remark, and the two quantities from
 * getQuality and getOutQuantity.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.POOutStockDetailActivity;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_po_out_stock)
public class POOutStockFragment extends Fragment {
    /**
     * Key used both in the arguments and in the saved state for the item list.
     */
    public static final String KEY_PURCHASE_ORDER_ITEMS = "com.nortetix.oa.fragments.POOutStockFragment.purchase.order.items";

    @ViewById(R.id.fragment_po_out_stock_recyclerview)
    RecyclerView recyclerView;

    ArrayList<PurchaseOrderItem> orderItems = new ArrayList<>();

    /**
     * The list is put into the Bundle as Parcelables and read back in onActivityCreated.
     */
    public static POOutStockFragment newInstance(ArrayList<PurchaseOrderItem> items) {
        POOutStockFragment fragment = new POOutStockFragment_();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PURCHASE_ORDER_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null saved state means a fresh start, so the list comes from the arguments; otherwise
        // the saved copy is used.
        if (savedInstanceState == null) {
            orderItems = getArguments().getParcelableArrayList(KEY_PURCHASE_ORDER_ITEMS);
        } else {
            orderItems = savedInstanceState.getParcelableArrayList(KEY_PURCHASE_ORDER_ITEMS);
        }
        // The adapter reads orderItems directly, so it is set only after the list has been loaded.
        recyclerView.setAdapter(new OutStockAdapter());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_PURCHASE_ORDER_ITEMS, orderItems);
    }

    public class OutStockAdapter extends RecyclerView.Adapter<OutStockAdapter.VH> {

        public class VH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView nameTV;
            TextView unitTV;
            TextView remarkTV;
            TextView quantityTV;


            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position is looked up at tap time rather than stored at bind
                        // time, so a recycled view opens the item it currently shows.
                        int pos = recyclerView.getChildLayoutPosition(itemView);
                        gotoDetail(pos);

                    }
                });
                iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_name_tv);
                unitTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_unit_tv);
                remarkTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_remark_tv);
                quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_quantity_tv);
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from one layout; there is a single view type.
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_purchase_item_out, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            PurchaseOrderItem item = orderItems.get(position);
            Product p = item.getProduct();
            // The image address goes through Constant.GetUrl, and ImageLoader fills the row's
            // ImageView asynchronously.
            ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
            holder.nameTV.setText(String.format("%s:%s", p.getName(), p.getSpec()));
            // Formatted as price/unit, for example 12.5/kg.
            holder.unitTV.setText(String.format("%s/%s", p.getPrice(), p.getUnit()));
            holder.remarkTV.setText(item.getRemark());
            // Fills the quantity template with getQuality first and getOutQuantity second.
            holder.quantityTV.setText(String.format(getString(R.string.out_stock_quantity_info), String.valueOf(item.getQuality()), String.valueOf(item.getOutQuantity())));
        }

        void gotoDetail(int pos) {
            // Only the item id of the tapped row is passed to the detail activity.
            startActivity(POOutStockDetailActivity.newIntent(getActivity(), orderItems.get(pos).getItemID()));
        }

        @Override
        public int getItemCount() {
            // The row count follows the current list, whether it came from the arguments or the
            // saved state.
            return orderItems.size();
        }
    }

}
