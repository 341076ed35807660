/*
 * Stand-in for the Android support library's LinearLayoutManager (android.support.v7.widget),
 * which no registry here serves. Written from what the app calls: it stacks the RecyclerView's
 * items one after another, top to bottom (the app sets no other orientation).
 * GridLayoutManager reuses the same placement with several items per row.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /** Items per row. */
    int spanCount() {
        return 1;
    }

    /**
     * Places items in rows of spanCount(), top to bottom ("main" axis). Across a row ("cross"
     * axis), the available width is split into spanCount() equal cells; with one span an item gets
     * the whole width as its parent size. Down the list, an item is as tall as it wants (a fixed
     * size, or its content for wrap_content; match_parent takes the list's height when that is
     * known), and each row is as tall as its tallest item. Margins and decoration offsets surround
     * each item.
     */
    @Override
    void measureItems(RecyclerView rv, int widthSpec, int heightSpec) {
        final int span = Math.max(1, spanCount());
        final int crossSpec = widthSpec;
        final int mainSpec = heightSpec;
        final int crossPad = rv.getPaddingLeft() + rv.getPaddingRight();
        final int mainPad = rv.getPaddingTop() + rv.getPaddingBottom();
        final int crossMode = View.MeasureSpec.getMode(crossSpec);
        final int crossAvail = Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPad);
        final int mainMode = View.MeasureSpec.getMode(mainSpec);
        final int mainAvail = Math.max(0, View.MeasureSpec.getSize(mainSpec) - mainPad);
        final boolean cellsKnown = crossMode != View.MeasureSpec.UNSPECIFIED;

        final int n = rv.itemViewCount();
        final Rect[] insets = new Rect[n];
        final int[] mainUsed = new int[n];
        int maxCrossUsed = 0;

        for (int i = 0; i < n; i++) {
            View v = rv.itemViewAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            Rect in = rv.decorationInsets(v);
            insets[i] = in;
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            int crossExtra = lp.leftMargin + lp.rightMargin + in.left + in.right;
            int mainExtra = lp.topMargin + lp.bottomMargin + in.top + in.bottom;
            int crossDim = lp.width;
            int mainDim = lp.height;

            int childCrossSpec;
            if (span == 1) {
                childCrossSpec = ViewGroup.getChildMeasureSpec(crossSpec, crossPad + crossExtra, crossDim);
            } else if (cellsKnown) {
                int k = i % span;
                int cell = cellBorder(k + 1, span, crossAvail) - cellBorder(k, span, crossAvail);
                childCrossSpec = ViewGroup.getChildMeasureSpec(
                        View.MeasureSpec.makeMeasureSpec(cell, View.MeasureSpec.EXACTLY), crossExtra, crossDim);
            } else {
                childCrossSpec = ViewGroup.getChildMeasureSpec(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), crossExtra, crossDim);
            }

            int childMainSpec;
            if (mainDim >= 0) {
                childMainSpec = View.MeasureSpec.makeMeasureSpec(mainDim, View.MeasureSpec.EXACTLY);
            } else if (mainDim == ViewGroup.LayoutParams.MATCH_PARENT && mainMode != View.MeasureSpec.UNSPECIFIED) {
                childMainSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainExtra), View.MeasureSpec.EXACTLY);
            } else {
                childMainSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            v.measure(childCrossSpec, childMainSpec);
            int crossUsed = v.getMeasuredWidth() + crossExtra;
            maxCrossUsed = Math.max(maxCrossUsed, crossUsed);
            mainUsed[i] = v.getMeasuredHeight() + mainExtra;
        }

        // Where each cell starts across the list, relative to the padding.
        final int[] cellStart = new int[span];
        for (int k = 0; k < span; k++) {
            cellStart[k] = cellsKnown ? cellBorder(k, span, crossAvail) : k * maxCrossUsed;
        }

        rv.frames.clear();
        final int mainOrigin = rv.getPaddingTop();
        final int crossOrigin = rv.getPaddingLeft();
        int mainPos = mainOrigin;
        // Every item is measured and placed, even past the list's height. The library lays out
        // only the items in view and scrolls to the rest.
        for (int rowStart = 0; rowStart < n; rowStart += span) {
            int rowEnd = Math.min(n, rowStart + span);
            int rowExtent = 0;
            for (int i = rowStart; i < rowEnd; i++) {
                rowExtent = Math.max(rowExtent, mainUsed[i]);
            }
            for (int i = rowStart; i < rowEnd; i++) {
                View v = rv.itemViewAt(i);
                if (v.getVisibility() == View.GONE) {
                    rv.frames.add(new Rect());
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
                Rect in = insets[i];
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();
                // Cells fill left to right even under a right-to-left layout direction. The
                // library's GridLayoutManager fills a vertical grid from the right in that case.
                int cross = crossOrigin + cellStart[i - rowStart] + lp.leftMargin + in.left;
                int main = mainPos + lp.topMargin + in.top;
                rv.frames.add(new Rect(cross, main, cross + w, main + h));
            }
            mainPos += rowExtent;
        }

        int mainContent = mainPos - mainOrigin;
        int crossContent = span == 1 ? maxCrossUsed : (cellsKnown ? crossAvail : maxCrossUsed * span);
        int mainSize = RecyclerView.sizeFor(mainSpec, mainContent + mainPad, rv.getMinimumHeight());
        int crossSize = RecyclerView.sizeFor(crossSpec, crossContent + crossPad, rv.getMinimumWidth());
        rv.setMeasuredSize(crossSize, mainSize);
    }

    /** Start of cell k when total is split into span near-equal cells. */
    private static int cellBorder(int k, int span, int total) {
        return (int) ((long) k * total / span);
    }
}
