/*
 * Backs a horizontal list of podcast episodes in the expanded player, holding the episodes, one
 * shared cover bitmap and a listener that receives every user action. Callers fill it with reset
 * and addPlayerEpisode, then call enableListAndNotify to refresh the views and tell the listener
 * whether the list has items. Each bind resets the row's seek bar to zero, and playback progress
 * is pushed in later through updateMaxPlayerEpisodeSeekBar with a holder the caller already has.
 * The cover is loaded synchronously with Picasso and reused for every row, so setCurrentImageUrl
 * and setPlaceholderImage block and must run off the main thread.
 */
package com.garlano.mytuner_podcasts_android.adapters.list_custom

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.TimeUtils
import com.garlano.mytuner_podcasts_android.util.view_ext.seek_bar.MediaSeekBar
import com.squareup.picasso.Picasso
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listener may be null, in which case clicks and list-state changes are dropped because every
 * call on it is null-safe.
 */
class PodcastEpisodesInPlayerAdapter(val listener: PlayerEpisodeSelectionInterface?) :
    RecyclerView.Adapter<PodcastEpisodesInPlayerAdapter.EpisodeViewHolder>() {

    /**
     * A copy-on-write list lets episodes be added from one thread while the RecyclerView reads
     * positions from another, at the cost of copying the array on each add.
     */
    private val data = CopyOnWriteArrayList<PodcastEpisode>()
    private var currentImageUrl: String = ""
    /**
     * One bitmap shared by all rows; it stays uninitialized until setPlaceholderImage or
     * setCurrentImageUrl runs, and onBindViewHolder checks that before using it.
     */
    private lateinit var currentBitmap: Bitmap



    /**
     * Null episodes are skipped, and nothing is redrawn here, so enableListAndNotify must follow
     * the adds.
     */
    fun addPlayerEpisode(episode: PodcastEpisode?) {
        episode?.let {
            data.add(it)

        }
    }

    fun reset() {
        data.clear()
    }

    fun setPlaceholderImage(){
        currentBitmap = Picasso.get().load(R.drawable.placeholder).get()
    }
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The listener gets false for an empty list and true otherwise, before the full redraw.
     */
    fun enableListAndNotify() {
        listener?.onEpisodeListChanged(data.isNotEmpty())
        notifyDataSetChanged()
    }

    /**
     * The holder is the click listener for the row itself and its four buttons, and onClick tells
     * them apart by identity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_main_player_max_dsv_episode_item, parent, false)
        val holder = EpisodeViewHolder(view)
        holder.alarmButton.setOnClickListener(holder)
        holder.snoozeButton.setOnClickListener(holder)
        holder.itemView.setOnClickListener(holder)
        holder.shareButton.setOnClickListener(holder)
        holder.extraOptionsButton.setOnClickListener(holder)
        holder.seekBar.setAdapterListener(listener)
        return holder
    }

    /**
     * Every field is rewritten on bind, including an empty date, so a recycled row never shows the
     * previous episode's values.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = data[position]

        holder.nameView.text = episode.title
        val parsedDate = NetworkUtils.parseDate(episode.publishDate)
        if (parsedDate != null) {
            holder.dateView.text = NetworkUtils.formatLongDate(
                MyTunerPodcastApp.getInstance().applicationContext,
                parsedDate
            )
        } else {
            holder.dateView.text = ""
        }
        holder.setEpisodeId(episode.episodeId)
        holder.setPodcastId(episode.podcastId)

        holder.seekBar.setEpisodeId(episode.episodeId);

        // The cover is applied only after a URL has been set and a bitmap loaded;
        // setPlaceholderImage alone leaves the URL empty, so the placeholder is not shown by this
        // check.
        if (currentImageUrl != "" && ::currentBitmap.isInitialized) {
            holder.imageView.setImageBitmap(currentBitmap)
        }
        holder.imageView.clipToOutline = true
        // Progress starts at zero; the real position arrives later through
        // updateMaxPlayerEpisodeSeekBar.
        updateEpisodeSeekBar(holder, 0, 0, 0)
        updateEpisodeSeekBarText(holder, 0, 0)
    }


    fun updateMaxPlayerEpisodeSeekBar(
        holder: EpisodeViewHolder?,
        index: Int,
        pogressInSec: Int,
        bufferedProgressInSec: Int,
        maxInSec: Int
    ) {
        updateEpisodeSeekBar(holder, pogressInSec, bufferedProgressInSec, maxInSec)
        updateEpisodeSeekBarText(holder, pogressInSec, maxInSec)

    }

    /**
     * Returns the same holder, or null when no holder was given, so calls can be chained on a
     * possibly missing row.
     */
    fun updateEpisodeSeekBar(
        holder: EpisodeViewHolder?,
        pogressInSec: Int,
        bufferedProgressInSec: Int,
        maxInSec: Int
    ): EpisodeViewHolder? {
        if (holder != null) {
            holder.seekBar.max = maxInSec
            holder.seekBar.progress = pogressInSec
            holder.seekBar.secondaryProgress = bufferedProgressInSec
        } else {
            return null
        }
        return holder
    }

    /**
     * The end label shows remaining time, not total: with max 600 and progress 150 it formats 450
     * seconds into the string resource.
     */
    fun updateEpisodeSeekBarText(
        holder: EpisodeViewHolder?,
        pogressInSec: Int,
        maxInSec: Int
    ): EpisodeViewHolder? {
        if (holder != null) {
            holder.currentTimeView.text = TimeUtils.formatDuration(pogressInSec)
            holder.endTimeView.text = holder.itemView.context.getString(
                R.string.max_time_string_main_activity_player_min,
                TimeUtils.formatDuration(maxInSec - pogressInSec)
            )
        } else {
            return null
        }
        return holder
    }

    inner class EpisodeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val imageView: AppCompatImageView = itemView.findViewById<View>(
            ViewIds.iv_podcast_image_activity_main_player_max_dsv_episode_item
        ) as AppCompatImageView
        val dateView: TextView = itemView.findViewById<View>(
            ViewIds.tv_date_activity_main_player_max_dsv_episode_item
        ) as TextView
        val nameView: TextView = itemView.findViewById<View>(
            ViewIds.tv_episode_name_activity_main_player_max_dsv_episode_item
        ) as TextView
        val alarmButton: AppCompatImageButton = itemView.findViewById<View>(
            ViewIds.b_alarm_activity_main_player_max_dsv_episode_item
        ) as AppCompatImageButton
        val snoozeButton: AppCompatImageButton = itemView.findViewById<View>(
            ViewIds.b_snoze_activity_main_player_max_dsv_episode_item
        ) as AppCompatImageButton
        val shareButton: AppCompatImageButton = itemView.findViewById<View>(
            ViewIds.b_share_activity_main_player_max_dsv_episode_item
        ) as AppCompatImageButton
        val extraOptionsButton: AppCompatImageButton = itemView.findViewById<View>(
            ViewIds.b_extra_options_activity_main_player_max_dsv_episode_item
        ) as AppCompatImageButton
        val currentTimeView: TextView = itemView.findViewById<View>(
            ViewIds.tv_current_time_seekbar_activity_main_player_max_dsv_episode_item
        ) as TextView
        val seekBar: MediaSeekBar = itemView.findViewById<View>(
            ViewIds.sb_episode_activity_main_player_max_dsv_episode_item
        ) as MediaSeekBar
        val endTimeView: TextView = itemView.findViewById<View>(
            ViewIds.tv_end_time_seekbar_activity_main_player_max_dsv_episode_item
        ) as TextView

        /**
         * Both ids stay 0 until the row is bound, so a click before binding reports 0.
         */
        private var episodeId: Long = 0
        private var podcastId: Long = 0

        fun setEpisodeId(episodeId: Long) {
            this.episodeId = episodeId
        }

        fun setPodcastId(podcastId: Long) {
            this.podcastId = podcastId
        }

        /**
         * The Boolean returned by onEpisodeOptionsClicked is not used, and the alarm and snooze
         * callbacks carry no ids.
         */
        override fun onClick(view: View) {
            if (view == itemView) {
                Log.e("listener", listener.toString())
                listener?.onEpisodeClicked(podcastId, episodeId)
            } else if (view == alarmButton) {
                listener?.onAlarmClicked()
            } else if (view == snoozeButton) {
                listener?.onSnoozeClicked()
            } else if (view == shareButton) {
                listener?.onShareEpisode(episodeId)
            } else if (view == extraOptionsButton) {
                listener?.onEpisodeOptionsClicked(podcastId, episodeId)
            }
        }
    }

    /**
     * The URL is stored before loading, so if loading throws, the placeholder is loaded and the
     * URL check in onBindViewHolder still passes. For example, a failed download leaves the URL
     * set, and rows then show the placeholder.
     */
    fun setCurrentImageUrl(url: String){
        try {
            currentImageUrl = url
            currentBitmap = Picasso.get().load(url).get()
        }catch (th: Throwable){
            currentBitmap = Picasso.get().load(R.drawable.placeholder).get()
            Log.e("IMAGE", "IMAGE CRASH")
        }
    }

    /**
     * Implemented by the player screen; the adapter calls only the click, share, options, alarm,
     * snooze and list-state methods, and the seek bar receives the same listener.
     */
    interface PlayerEpisodeSelectionInterface {
        fun onEpisodeProgressChanged(
            episodeId: Long,
            pogressInSec: Int,
            bufferedProgressInSec: Int
        )

        fun onEpisodeClicked(podcastId: Long, episodeId: Long)
        fun onShareEpisode(episodeId: Long)
        fun onEpisodeOptionsClicked(podcastId: Long, episodeId: Long): Boolean
        fun onEpisodeSeekTo(episodeId: Long, seekPosition: Long)
        fun onEpisodeListChanged(isEnabled: Boolean)
        fun onAlarmClicked()
        fun onSnoozeClicked()
    }


}
