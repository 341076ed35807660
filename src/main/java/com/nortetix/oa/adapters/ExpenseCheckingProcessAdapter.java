/*
 * A static binder, not a RecyclerView adapter, that fills one approval-step row view from an
 * ExpenseCheckingStep. The caller inflates the view and calls bindDataToStepView once per step,
 * passing that step's index. A click on the row reports the index to the optional
 * ChooseStepHandler.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.ExpenseCheckingStep;

public class ExpenseCheckingProcessAdapter {

    public interface ChooseStepHandler {
        void choose(int position);
    }

    /**
     * Each call replaces the row's click listener, so rebinding a reused view reports the newest
     * index. Index and handler are final because the anonymous listener captures them.
     */
    public static void bindDataToStepView(final int index, Context context, ExpenseCheckingStep step, View itemView,
                                          final ChooseStepHandler handler) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.choose(index);
                }
            }
        });

        // These ids come from the purchase-process row, so the view passed in must contain them,
        // just as for PurchaseOrderCheckingProcessAdapter.
        ImageView iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_purchase_checking_process_iv);
        TextView nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_checking_process_name_tv);
        TextView dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_checking_process_date_tv);
        TextView remarkTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_checking_process_remark_tv);
        TextView statusTV = (TextView) itemView.findViewById(R.id.recyclerview_item_purchase_checking_process_status_tv);

        // status: 1 = not checked, -1 = rejected, 9 = approved
        if (step.getStatusNumber() == 1) {
            // A status number other than 1, -1 or 9 sets no icon.
            iv.setImageResource(R.drawable.icon_checking_status_0);
        } else if (step.getStatusNumber() == -1) {
            iv.setImageResource(R.drawable.icon_checking_status_2);
        } else if (step.getStatusNumber() == 9) {
            iv.setImageResource(R.drawable.icon_checking_status_1);
        }

        // Joins step name and user with a colon, e.g. step "Finance" and user "admin" give
        // "Finance:admin".
        nameTV.setText(String.format("%s:%s", step.getStepName(), step.getUserName()));
        dateTV.setText(step.getCheckDate());
        statusTV.setText(step.getStatus());
        remarkTV.setText(step.getRemark());
    }
}
