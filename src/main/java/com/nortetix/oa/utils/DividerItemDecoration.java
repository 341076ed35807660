/*
 * Draws a one-pixel grey line beneath each child of a RecyclerView, spanning the list's width
 * inside its left and right padding. getItemOffsets reserves that pixel under every item, and
 * onDraw paints into the reserved strip, so the lines fill the gaps between items.
 */
package com.nortetix.oa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px divider under each item of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DIVIDER_SIZE = 1;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint();

    /**
     * orientation is LinearLayoutManager.VERTICAL (1), the only one drawn.
     */
    public DividerItemDecoration(Context context, int orientation) {
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children currently attached are visited, so a line is drawn under each item on
        // screen, the last included.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), top + DIVIDER_SIZE, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without this one-pixel bottom inset, the strip drawn from child.getBottom() would lie
        // over the top row of the next item.
        outRect.set(0, 0, 0, DIVIDER_SIZE);
    }
}
