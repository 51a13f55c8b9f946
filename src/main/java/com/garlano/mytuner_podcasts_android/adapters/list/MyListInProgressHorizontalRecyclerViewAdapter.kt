/*
 * Fills a horizontal strip of episodes in progress with the title, the artwork, a progress bar and
 * a play icon. The icon asks DownloadRepository whether the episode is downloaded, and it does so
 * only once setApp has supplied an Application. setData replaces the whole list, and a tap passes
 * the podcast and episode ids to the listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.squareup.picasso.Picasso

/**
 * My List's "in progress" row: a horizontal strip of the episodes being listened to (artwork,
 * title, how much was heard, play icon showing whether it is downloaded). A tap plays the episode.
 */
class MyListInProgressHorizontalRecyclerViewAdapter(private val listener: BaseFragment.EpisodeSelectionInterface?) :
    RecyclerView.Adapter<MyListInProgressHorizontalRecyclerViewAdapter.EpisodeViewHolder>() {

    private val items = ArrayList<EpisodeInProgressPOJO>()
    /**
     * Null until setApp, so every icon shows streaming until then.
     */
    private var app: Application? = null

    /**
     * Does not rebind: rows already bound keep their icon until they are bound again.
     */
    fun setApp(app: Application) {
        this.app = app
    }

    fun setData(list: List<EpisodeInProgressPOJO>) {
        items.clear()
        items.addAll(list)
        // Redraws every row, since the whole list has changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.basic_episode_ratio_vertical_list_row, parent, false)
        // A fixed width makes the vertical-list row layout work as a cell in the horizontal strip.
        view.layoutParams.width = parent.resources.getDimensionPixelSize(R.dimen.horizontal_row_width_lists)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = items[position]
        holder.title.text = episode.episodeTitle
        Picasso.get().load(episode.imageUrlLarge).placeholder(R.drawable.placeholder).fit().into(holder.thumbnail)
        // watchPercentage is taken as a fraction and truncated: 0.456 becomes 45.6, which becomes
        // 45.
        holder.progressBar.progress = (episode.watchPercentage * 100).toInt()
        // Until setApp has been called, the streaming icon is shown
        val downloaded = app?.let { DownloadRepository.getInstance(it).isEpisodeDownloaded(episode.episodeId) } ?: false
        // The download state is checked on each bind, so after a download finishes the icon
        // changes only when the row is rebound.
        holder.playButton.setImageResource(
            if (downloaded) R.drawable.ic_play_episode_downloaded else R.drawable.ic_play_episode_streaming
        )
        // With a null listener, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onPodcastEpisodeSelected(episode.podcastId, episode.episodeId) }
    }

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_image_basic_episode_ratio_vertical_list_row)
        val title: TextView = itemView.findViewById(R.id.tv_title_basic_episode_ratio_vertical_list_row)
        val progressBar: ProgressBar = itemView.findViewById(R.id.ratioProgressBar)
        val playButton: ImageButton = itemView.findViewById(R.id.b_play_basic_episode_ratio_vertical_list_row)
    }
}
