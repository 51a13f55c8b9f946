/*
 * A RecyclerView that pages horizontally through full-size items using DiscreteLayoutManager and
 * PagerSnapHelper, so a swipe settles on one page. It listens to its own layout manager and passes
 * each report on to whichever listener is set.
 */
package com.garlano.mytuner_podcasts_android.library.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal carousel of full-size pages that settles on one page after a swipe (the player's
 * episodes). The listener set with setItemChangeListener hears which page became current.
 */
public class DiscreteScrollView extends RecyclerView implements ItemChangeListener {

    private final DiscreteLayoutManager layoutManager;
    @Nullable
    private ItemChangeListener itemChangeListener;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The view itself is the layout manager's listener, so setItemChangeListener can swap or
        // clear the outside listener at any time without rebuilding the manager.
        layoutManager = new DiscreteLayoutManager(
                com.garlano.mytuner_podcasts_android.library.discretescrollview.Orientation.HORIZONTAL, this);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setScrollingEnabled(boolean enabled) {
        layoutManager.setScrollingEnabled(enabled);
    }

    public int getCurrentItem() {
        return layoutManager.getCurrentPosition();
    }

    public void setItemChangeListener(@Nullable ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    @Override
    public void onItemChanged(int position) {
        // When no listener is set, the report is dropped.
        if (itemChangeListener != null) itemChangeListener.onItemChanged(position);
    }

    @Override
    public void onItemSwitched(int position) {
        if (itemChangeListener != null) itemChangeListener.onItemSwitched(position);
    }
}
