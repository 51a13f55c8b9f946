/*
 * Fills a horizontal strip of episode cells with the title, the artwork loaded by Picasso, and a
 * play icon chosen from the episode's download flag. setEpisodes replaces the whole list. Each
 * cell is given a fixed width, and a tap passes the podcast and episode ids to the listener.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.view_ext.GridSquareImageView
import com.squareup.picasso.Picasso

/**
 * The discovery "top episodes" row: a horizontal strip of episode cells (artwork, title, play
 * icon showing whether the episode is downloaded). A tap plays the episode.
 */
class DiscoveryEpisodeHorizontalRecyclerViewAdapter(private val listener: BaseFragment.EpisodeSelectionInterface?) :
    RecyclerView.Adapter<DiscoveryEpisodeHorizontalRecyclerViewAdapter.EpisodeViewHolder>() {

    private val items = ArrayList<MinifiedEpisodePOJO>()

    fun setEpisodes(list: List<MinifiedEpisodePOJO>) {
        items.clear()
        items.addAll(list)
        // Redraws every cell; an empty list leaves the strip empty.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_home_tab_grid_episode_item, parent, false)
        // Inflating with the parent gives the view layout params, so the width can be overridden.
        // This makes every cell the same width in the horizontal strip.
        view.layoutParams.width = parent.resources.getDimensionPixelSize(R.dimen.horizontal_cell_width_lists)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = items[position]
        holder.title.text = episode.episodeTitle
        // fit waits for the view's measured size; centerCrop then fills it, cropping the overflow.
        Picasso.get().load(episode.imageUrlLarge).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.image)
        // The icon reflects downloadFlag as the record holds it.
        holder.playButton.setImageResource(
            if (episode.downloadFlag) R.drawable.ic_play_episode_downloaded else R.drawable.ic_play_episode_streaming
        )
        // With a null listener, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onPodcastEpisodeSelected(episode.podcastId, episode.episodeId) }
    }

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_episode_title_grid_item_home_tab_fragment)
        val image: GridSquareImageView = itemView.findViewById(R.id.ib_episode_grid_item_home_fragment_tab)
        val playButton: ImageButton = itemView.findViewById(R.id.ib_play_episode_home_fragment_tab)
    }
}
