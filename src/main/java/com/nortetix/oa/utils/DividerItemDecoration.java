package com.nortetix.oa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px divider after each item: under it in a vertical list, to its right in a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DIVIDER_SIZE = 1;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    private final int orientation;
    private final Paint paint = new Paint();

    /**
     * orientation is LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0).
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + DIVIDER_SIZE,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            } else {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + DIVIDER_SIZE, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, DIVIDER_SIZE, 0);
        } else {
            outRect.set(0, 0, 0, DIVIDER_SIZE);
        }
    }
}
