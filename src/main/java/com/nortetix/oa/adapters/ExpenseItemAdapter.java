/*
 * Fills a two-line item view with an expense item's name and amount, and its remark.
 */
package com.nortetix.oa.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nortetix.oa.R;
import com.nortetix.oa.model.ExpenseItem;

public class ExpenseItemAdapter {

    public static void bindDataToItemView(Context context, ExpenseItem item, View itemView) {

        TextView nameTV = (TextView) itemView.findViewById(R.id.text1);
        TextView remarkTV = (TextView) itemView.findViewById(R.id.text2);

        // The amount is shown with two decimals, e.g. "Taxi" and 35.5 give "Taxi:35.50".
        nameTV.setText(String.format("%s:%.2f", item.getItem(), item.getAmount()));
        remarkTV.setText(item.getRemark());
    }
}
