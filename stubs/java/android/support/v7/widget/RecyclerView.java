/*
 * Stand-in for the Android support library's RecyclerView (android.support.v7.widget), which no
 * registry here serves. Written from what the app calls: an inflatable ViewGroup that shows every
 * item of its Adapter (one ViewHolder created and bound per position), placed by its LayoutManager,
 * with ItemDecoration offsets and drawing. There is no recycling, no scrolling and no animation:
 * every item is a child view, and holders are rebound in place when the adapter reports a change.
 * Like the original, items are created and bound on the next measure pass after setAdapter or a
 * notify call, not during that call.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();

    /** Holders in position order; holders.get(i) shows item i since the last sync. */
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /** Where each holder's view goes, filled by the layout manager during measure. */
    final List<Rect> frames = new ArrayList<Rect>();

    private boolean dataSetChanged;
    private final TreeSet<Integer> changedPositions = new TreeSet<Integer>();
    private boolean syncing;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Decorations draw in onDraw.
        setWillNotDraw(false);
    }

    // ---------------------------------------------------------------- public API used by the app

    /** Replaces the adapter; its items appear on the next layout pass. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        removeAllViews();
        holders.clear();
        frames.clear();
        changedPositions.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        dataSetChanged = true;
        requestLayout();
        invalidate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        dataSetChanged = true;
        requestLayout();
        invalidate();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /**
     * The position the given item view had at the last layout pass, or -1 if it is not an item
     * view of this list (including a view whose holder is being bound for the first time).
     */
    public int getChildLayoutPosition(View child) {
        ViewHolder holder = holderOf(child);
        return holder == null ? -1 : holder.position;
    }

    /**
     * The adapter position of the given item view, or -1 if it is not an item view of this list or
     * the whole data set changed since the last layout pass.
     */
    public int getChildAdapterPosition(View child) {
        ViewHolder holder = holderOf(child);
        return holder == null || dataSetChanged ? -1 : holder.position;
    }

    // ---------------------------------------------------------------- adapter notifications

    void onDataSetChanged() {
        dataSetChanged = true;
        if (!syncing) {
            requestLayout();
        }
    }

    void onItemChanged(int position) {
        changedPositions.add(position);
        if (!syncing) {
            requestLayout();
        }
    }

    // ---------------------------------------------------------------- measuring and layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layoutManager == null) {
            // Without a layout manager nothing is shown, as with the original.
            setMeasuredDimension(sizeFor(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                    sizeFor(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
            return;
        }
        syncWithAdapter();
        layoutManager.measureItems(this, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        int n = Math.min(holders.size(), frames.size());
        for (int i = 0; i < n; i++) {
            Rect f = frames.get(i);
            holders.get(i).itemView.layout(f.left, f.top, f.right, f.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    /** Creates, binds and removes item views until the children match the adapter. */
    private void syncWithAdapter() {
        syncing = true;
        try {
            // Binding may notify again (for example a text watcher); a few rounds settle it.
            for (int round = 0; round < 10 && (dataSetChanged || !changedPositions.isEmpty()); round++) {
                if (dataSetChanged) {
                    dataSetChanged = false;
                    changedPositions.clear();
                    rebuild();
                } else {
                    Integer[] positions = changedPositions.toArray(new Integer[0]);
                    changedPositions.clear();
                    for (int p : positions) {
                        if (p >= 0 && p < holders.size()) {
                            bind(holders.get(p), p);
                        }
                    }
                }
            }
        } finally {
            syncing = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder gone = holders.remove(holders.size() - 1);
            gone.position = -1;
            removeViewInLayout(gone.itemView);
        }
        for (int i = 0; i < holders.size(); i++) {
            bind(holders.get(i), i);
        }
        for (int i = holders.size(); i < count; i++) {
            // The view type is always 0 here. The library passes getItemViewType(position), which
            // is also 0 unless the adapter overrides it.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            // The holder is registered only after its first bind, so during that bind the view
            // reports position -1.
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(lp)) {
                lp = generateLayoutParams(lp);
            }
            addViewInLayout(holder.itemView, -1, lp, true);
        }
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    private ViewHolder holderOf(View child) {
        if (child == null) {
            return null;
        }
        for (ViewHolder h : holders) {
            if (h.itemView == child) {
                return h;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers for the layout managers

    int itemViewCount() {
        return holders.size();
    }

    View itemViewAt(int position) {
        return holders.get(position).itemView;
    }

    /** The sum of every decoration's offsets for the given item view. */
    Rect decorationInsets(View child) {
        Rect total = new Rect();
        Rect one = new Rect();
        for (ItemDecoration d : decorations) {
            one.set(0, 0, 0, 0);
            d.getItemOffsets(one, child, this, state);
            total.left += one.left;
            total.top += one.top;
            total.right += one.right;
            total.bottom += one.bottom;
        }
        return total;
    }

    void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    /** The size to take for a measure spec when the content wants desired (padding excluded). */
    static int sizeFor(int spec, int desired, int minimum) {
        int size = MeasureSpec.getSize(spec);
        int want = Math.max(desired, minimum);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, want);
            default:
                return want;
        }
    }

    // ---------------------------------------------------------------- item layout parameters

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // This is always wrap_content both ways. The library asks its layout manager instead, and
        // GridLayoutManager gives match_parent width in a vertical list.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout parameters of item views: sizes and margins. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---------------------------------------------------------------- nested types

    /**
     * Supplies the items: the list calls getItemCount, then onCreateViewHolder and
     * onBindViewHolder for each position.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Called by setAdapter when this adapter starts serving the given list. */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** Every item may have changed: lists showing this adapter rebind all of them. */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<RecyclerView>(recyclerViews)) {
                rv.onDataSetChanged();
            }
        }

        /** The item at position changed: lists rebind it. A negative position does nothing. */
        public final void notifyItemChanged(int position) {
            if (position < 0) {
                return;
            }
            for (RecyclerView rv : new ArrayList<RecyclerView>(recyclerViews)) {
                rv.onItemChanged(position);
            }
        }
    }

    /** Holds one item view. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Adds space around items (getItemOffsets) and draws under them (onDraw). */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Passed to decoration callbacks; this stand-in carries nothing in it. */
    public static class State {
    }

    /** Decides where the item views go; see LinearLayoutManager and GridLayoutManager. */
    public abstract static class LayoutManager {
        /** Measures every item view, fills rv.frames and sets rv's measured size. */
        abstract void measureItems(RecyclerView rv, int widthSpec, int heightSpec);
    }
}
