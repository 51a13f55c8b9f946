package com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.garlano.mytuner_podcasts_android.adapters.list_custom.PodcastEpisodesInPlayerAdapter

/**
 * The player carousel's seek bar for one episode: while the user drags it, the listener hears the
 * progress; on release, the position to seek the episode to.
 */
class MediaSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs),
    SeekBar.OnSeekBarChangeListener {

    /**
     * Null until set; with no listener, drags and releases are not reported.
     */
    private var adapterListener: PodcastEpisodesInPlayerAdapter.PlayerEpisodeSelectionInterface? = null
    /**
     * Sent with every report; it stays 0 until setEpisodeId is called.
     */
    private var episodeId: Long = 0

    init {
        // The bar is its own listener, so any other setOnSeekBarChangeListener call would replace
        // these callbacks.
        setOnSeekBarChangeListener(this)
    }

    fun setAdapterListener(listener: PodcastEpisodesInPlayerAdapter.PlayerEpisodeSelectionInterface?) {
        adapterListener = listener
    }

    fun setEpisodeId(episodeId: Long) {
        this.episodeId = episodeId
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags are reported; progress set from code stays silent.
        if (fromUser) adapterListener?.onEpisodeProgressChanged(episodeId, progress, secondaryProgress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Fires on every release, even if the position did not move.
        adapterListener?.onEpisodeSeekTo(episodeId, progress.toLong())
    }
}
