/*
 * Disables the discrete scroll view's scrolling when a touch falls within the vertical band of the
 * episode seek bar and enables it otherwise. Each event is only observed, never claimed, so normal
 * touch handling continues.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.library.discretescrollview.DiscreteScrollView
import com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.MediaSeekBar

class ScrollTouchListener(val dsvEpisodes: DiscreteScrollView): RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Edges count as inside: with the bar at y=100 and height 40, touches from 100 through 140
        // disable scrolling.
        dsvEpisodes.setScrollingEnabled(
            e.y < dsvEpisodes.findViewById<MediaSeekBar>(ViewIds.sb_episode_activity_main_player_max_dsv_episode_item).y
                || e.y > dsvEpisodes.findViewById<MediaSeekBar>(ViewIds.sb_episode_activity_main_player_max_dsv_episode_item).y + dsvEpisodes.findViewById<MediaSeekBar>(ViewIds.sb_episode_activity_main_player_max_dsv_episode_item).height
        )
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // Empty body
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Empty body
    }

}
