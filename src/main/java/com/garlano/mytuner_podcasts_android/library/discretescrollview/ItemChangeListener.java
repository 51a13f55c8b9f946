package com.garlano.mytuner_podcasts_android.library.discretescrollview;

/**
 * Told which item became the current (centred) one. A horizontal carousel reports it through
 * onItemChanged, a vertical one through onItemSwitched (Orientation's helpers).
 */
public interface ItemChangeListener {
    /**
     * A horizontal carousel reports through this method only.
     */
    void onItemChanged(int position);

    void onItemSwitched(int position);
}
