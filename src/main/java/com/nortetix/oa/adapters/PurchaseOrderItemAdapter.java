/*
 * Static helpers that fill one row view from a purchase-order item, an out-stock entry or a
 * service record. The read-only and the checking variants show the same product line. In the
 * checking variant the quantity is editable and the row can be removed. Each callback reports the
 * row index the caller passed at bind time, not a position looked up later. The checking variant
 * keeps its text watcher in the EditText's tag, so binding a recycled view again replaces the
 * watcher instead of stacking a second one.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.OutStockItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseItemService;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds no state; every bind method looks its views up by id on each call, so it works on any view
 * inflated from a matching layout.
 */
public class PurchaseOrderItemAdapter {

    /**
     * Told the index given to bindDataToItemView when that row is tapped.
     */
    public interface ChooseItemHandler {
        void chooseItem(int index);
    }

    public static void bindDataToItemView(Context context, PurchaseOrderItem item, View itemView, ChooseItemHandler handler, final int index) {

        ImageView iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_iv);
        TextView nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_name_tv);
        TextView unitTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_unit_tv);
        TextView quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_quantity_tv);
        TextView remarkTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_remark_tv);

        Product p = item.getProduct();
        ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), iv);
        // Name and spec joined by a colon, e.g. name "Bolt" and spec "M6" give "Bolt:M6".
        nameTV.setText(String.format("%s:%s", p.getName(), p.getSpec()));
        unitTV.setText(String.format("%s/%s", p.getPrice(), p.getUnit()));
        // %d needs an integral quantity; 3 with unit "box" gives "3box", with no space.
        quantityTV.setText(String.format("%d%s", item.getQuality(), p.getUnit()));
        remarkTV.setText(item.getRemark());

        // A listener is set only when a handler is given; otherwise any listener the view already
        // has stays in place.
        if (handler != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index was captured when this row was bound, so a later rebind with a new
                    // index installs a new listener carrying it.
                    handler.chooseItem(index);
                }
            });
        }
    }

    /**
     * removeItem comes from the row's remove button and changeQuantity from every edit that parses
     * as a whole number.
     */
    public interface CheckingHandler {
        void removeItem(int index);
        void changeQuantity(int index, int newQuantity);
    }

    public static void bindDataToCheckingItemView(final int index, Context context, PurchaseOrderItem item, View itemView, final CheckingHandler handler) {

        ImageView iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_iv);
        TextView nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_name_tv);
        TextView unitTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_unit_tv);
        // The same id is cast to EditText here, so the checking layout must use an EditText under
        // this id.
        EditText quantityET = (EditText) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_quantity_tv);
        TextView remarkTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_detail_remark_tv);
        Button removeButton = (Button) itemView.findViewById(R.id.recyclerview_item_checking_purchase_item_detail_remove_btn);

        Product p = item.getProduct();
        ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), iv);
        nameTV.setText(String.format("%s:%s", p.getName(), p.getSpec()));
        unitTV.setText(String.format("%s/%s", p.getPrice(), p.getUnit()));
        // setText fires the text watchers already on the view, so the watcher of an earlier bind,
        // kept in the tag, is removed first; the watcher added below is not attached yet.
        TextWatcher earlierWatcher = (TextWatcher) quantityET.getTag();
        if (earlierWatcher != null) {
            quantityET.removeTextChangedListener(earlierWatcher);
        }
        // Because the earlier watcher is gone and the new one is not yet added, this setText
        // reports no changeQuantity back to the handler.
        quantityET.setText(String.format("%d", item.getQuality()));
        remarkTV.setText(item.getRemark());

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is checked at click time, so a null handler makes the button do
                // nothing.
                if (handler != null) {
                    handler.removeItem(index);
                }
            }
        });

        // Kept in the tag so that the next bind of a recycled view replaces it.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit is parsed in full: "12" calls changeQuantity(index, 12) and "-3"
                    // passes -3 on. Empty text, "1a" or a value beyond int range throws and is
                    // ignored, so the handler keeps the last number that parsed.
                    int quantity = Integer.parseInt(s.toString());
                    if (handler != null) {
                        handler.changeQuantity(index, quantity);
                    }
                } catch (NumberFormatException e) {

                }
            }
        };
        quantityET.addTextChangedListener(watcher);
        // The next bind reads this tag back as a TextWatcher, so nothing else may store another
        // object in this view's tag.
        quantityET.setTag(watcher);

    }

    /**
     * Needs no context or handler; it only writes text, shown as "post:user", quantity and
     * creation date.
     */
    public static void bindOutStockItemToView(OutStockItem item, View itemView) {

        TextView nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_name_tv);
        TextView quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_quantity_tv);
        TextView dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_item_out_date_tv);

        nameTV.setText(String.format("%s:%s", item.getPost(), item.getUser()));
        // Concatenating with an empty string turns the quantity into text before setText.
        quantityTV.setText(""+item.getQuantity());
        dateTV.setText(item.getCreatedDate());
    }

    private static String getServiceStatus(int status, Context context) {
        // Only status 0 reads as in process; every other value, negatives included, shows as
        // finished.
        return (status == 0) ? context.getString(R.string.in_process) : context.getString(R.string.finished);
    }

    public static void bindServiceItemToView(Context context, PurchaseItemService service, View itemView) {

        TextView nameTV = (TextView) itemView.findViewById(R.id.service_name);
        TextView timeTV = (TextView) itemView.findViewById(R.id.service_time);
        TextView remarkTV = (TextView) itemView.findViewById(R.id.service_remark);
        TextView statusTV = (TextView) itemView.findViewById(R.id.service_status);

        nameTV.setText(String.format("%s:%s", service.getProductName(), service.getServiceType()));
        timeTV.setText(service.getCreateTime());
        remarkTV.setText(service.getRemark());
        statusTV.setText(getServiceStatus(service.getStatus(), context));
    }
}
