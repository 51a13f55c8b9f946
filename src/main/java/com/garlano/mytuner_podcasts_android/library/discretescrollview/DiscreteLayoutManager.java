/*
 * Pages a RecyclerView one item at a time. Each child is sized to the whole view and placed one
 * page apart along the orientation, around the current item. The position is kept as two numbers:
 * the strip's offset in pixels is currentPosition times the page size plus scrolled. scrollBy
 * moves that offset, picks the nearest page and calls fill, which rebuilds the visible children
 * from scratch. The Orientation.LayoutHelper supplies the geometry for the axis, and its
 * dispatchItemChange is how the listener hears of a new current page.
 */
package com.garlano.mytuner_podcasts_android.library.discretescrollview;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays the items out as full-size pages, one after the other along the orientation, with the
 * current item centred. Scrolling moves the pages; the item nearest the centre becomes the current
 * one and is reported to the ItemChangeListener.
 */
public class DiscreteLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    private final Orientation.LayoutHelper helper;
    private final ItemChangeListener listener;
    private int currentPosition = 0;
    /** How far the current item has moved from the centre, in pixels, along the orientation. */
    private int scrolled = 0;
    private int extraLayoutSpace = 0;
    private boolean scrollingEnabled = true;

    public DiscreteLayoutManager(Orientation orientation, ItemChangeListener listener) {
        this.helper = orientation.createHelper();
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            currentPosition = 0;
            scrolled = 0;
            return;
        }
        // When the data shrinks, the current page is clamped to the last item. For example, moving
        // from 10 items to 4 while on page 7 makes page 3 current and drops its offset. The
        // listener is not told here.
        if (currentPosition >= state.getItemCount()) {
            currentPosition = state.getItemCount() - 1;
            scrolled = 0;
        }
        fill(recycler);
    }

    private int pageSize() {
        return helper.isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * Every view is detached first and then re-added, so each call produces a complete layout for
     * the present state. Views that are not reused stay in the scrap and are recycled at the end.
     */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        int endBound = pageSize();
        Point current = new Point();
        helper.offsetPoint(new Point(halfWidth, halfHeight), scrolled, current);
        // Walk back from the current item while the pages are visible, then lay them out in order
        int first = currentPosition;
        Point firstCenter = new Point(current);
        Point p = new Point(current);
        while (first > 0) {
            helper.applyDirectionOffset(ScrollDirection.START, endBound, p);
            if (!helper.isChildVisible(p, halfWidth, halfHeight, endBound, extraLayoutSpace)) break;
            first--;
            firstCenter.set(p.x, p.y);
        }
        p.set(firstCenter.x, firstCenter.y);
        // Pages are added in position order, each one page beyond the last, until one falls
        // outside the view or the items run out. Child 0 is therefore the first page laid out.
        for (int position = first; position < getItemCount()
                && helper.isChildVisible(p, halfWidth, halfHeight, endBound, extraLayoutSpace); position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecoratedWithMargins(child, p.x - halfWidth, p.y - halfHeight, p.x + halfWidth, p.y + halfHeight);
            helper.applyDirectionOffset(ScrollDirection.END, endBound, p);
        }
        // The loop walks a copy because removeAndRecycleView takes each holder out of the scrap
        // list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && helper.isHorizontal();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && helper.isVertical();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int size = pageSize();
        if (getItemCount() == 0 || size == 0) return 0;
        // Offset of the whole strip, kept between the first and the last page
        int offset = currentPosition * size + scrolled;
        // Take 5 pages of 1000 px. On page 2 with scrolled 100 the offset is 2100, and a delta of
        // 450 gives a target of 2550, inside 0..4000, so all 450 px are consumed. Then (2550 +
        // 500) / 1000 rounds to page 3, which becomes current with scrolled -450, and the listener
        // is told. Past either end the clamp returns less than delta.
        int target = Math.max(0, Math.min((getItemCount() - 1) * size, offset + delta));
        int consumed = target - offset;
        int position = (target + size / 2) / size;
        scrolled = target - position * size;
        if (position != currentPosition) {
            currentPosition = position;
            helper.dispatchItemChange(position, listener);
        }
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        scrolled = 0;
        if (position != currentPosition) {
            currentPosition = position;
            helper.dispatchItemChange(position, listener);
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int size = pageSize();
        // This is the pixel distance from the present offset to the target page. From page 2 with
        // scrolled 100 to page 4, at 1000 px per page, it is 4000 - 2100 = 1900.
        int delta = position * size - (currentPosition * size + scrolled);
        recyclerView.smoothScrollBy(helper.isHorizontal() ? delta : 0, helper.isVertical() ? delta : 0);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the direction is returned: -1, 0 or 1 along the scrolling axis, pointing toward the
        // target page.
        int sign = Integer.signum(targetPosition * pageSize() - (currentPosition * pageSize() + scrolled));
        return helper.isHorizontal() ? new PointF(sign, 0) : new PointF(0, sign);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public View getFirstChildView() {
        return getChildAt(0);
    }

    public View getLastChildView() {
        return getChildAt(getChildCount() - 1);
    }

    public int getExtraLayoutSpace() {
        return extraLayoutSpace;
    }
}
