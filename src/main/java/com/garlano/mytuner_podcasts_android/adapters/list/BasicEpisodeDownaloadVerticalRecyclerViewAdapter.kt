/*
 * Binds download records into the rows of the base episode adapter. A row that is both an episode
 * holder and a BasicVerticalEpisodePOJO is filled here; anything else, such as an ad, is left to
 * the base class.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * My List's downloaded episodes: the episode rows and native ads of
 * BasicEpisodeVerticalRecyclerViewAdapter, each row bound from a download record.
 */
class BasicEpisodeDownaloadVerticalRecyclerViewAdapter(
    private val listener: BaseFragment.EpisodeSelectionInterface?,
    context: WeakReference<Context>
) : BasicEpisodeVerticalRecyclerViewAdapter(listener, context) {

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val episode = getItem(pos) as? BasicVerticalEpisodePOJO
        // A non-episode item or a different holder type goes to the parent's binding, which keeps
        // native ads working.
        if (viewHolder !is ViewHolderEpisodesList || episode == null) return super.onBindViewHolder(viewHolder, pos)
        viewHolder.title.text = episode.title_episode
        viewHolder.artist.text = episode.name_podcast
        Picasso.get().load(episode.image_url_small_podcast).placeholder(R.drawable.placeholder).fit().into(viewHolder.image)
        // The icon follows the record's download_flag as stored, not a fresh check of the files.
        viewHolder.playButton.setImageResource(
            if (episode.download_flag) R.drawable.ic_play_episode_downloaded else R.drawable.ic_play_episode_streaming
        )
        // Passes the podcast id and the episode id; a null listener makes the tap do nothing.
        viewHolder.itemView.setOnClickListener { listener?.onPodcastEpisodeSelected(episode.id_podcast, episode.id_episode) }
    }
}
