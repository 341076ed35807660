/*
 * Stand-in for the Android support library's GridLayoutManager (android.support.v7.widget), which
 * no registry here serves. Written from what the app calls: it lays the RecyclerView's items out
 * in rows of spanCount equal-width cells, filled left to right, top to bottom; each row is as tall
 * as its tallest item.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count under 1 is kept here and measured as 1; the library's GridLayoutManager
        // throws IllegalArgumentException instead.
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
