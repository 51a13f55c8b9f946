/*
 * Fills a horizontal strip of podcast cells with the name, the Picasso artwork and a subscribe
 * icon. The icon is read from FavoritesManager each time a cell is bound, and only once setApp has
 * supplied an Application. A tap on the cell opens the podcast; a tap on the icon goes to the
 * listener's subscribe callback.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.view_ext.GridSquareImageView
import com.squareup.picasso.Picasso

/**
 * The discovery "top podcasts" row: a horizontal strip of podcast cells (artwork, name, subscribe
 * icon). A tap opens the podcast; the icon subscribes or unsubscribes.
 */
class DiscoveryPodcastHorizontalRecyclerViewAdapter(private val listener: BaseFragment.PodcastSelectionInterface?) :
    RecyclerView.Adapter<DiscoveryPodcastHorizontalRecyclerViewAdapter.PodcastViewHolder>() {

    private val items = ArrayList<MinifiedPodcastPOJO>()
    /**
     * Null until setApp, so the subscribed state cannot be looked up before then.
     */
    private var app: Application? = null

    /**
     * Does not rebind: cells already bound keep their icon until they are bound again.
     */
    fun setApp(app: Application) {
        this.app = app
    }

    fun setPodcasts(list: List<MinifiedPodcastPOJO>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_home_tab_grid_podcast_item, parent, false)
        // A fixed width from resources, so every cell in the strip is the same size.
        view.layoutParams.width = parent.resources.getDimensionPixelSize(R.dimen.horizontal_cell_width_lists)
        return PodcastViewHolder(view)
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcast = items[position]
        holder.title.text = podcast.name
        Picasso.get().load(podcast.imageUrlLarge).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.image)
        // Until setApp has been called, the button shows the unsubscribed icon
        val subscribed = app?.let { FavoritesManager.getInstance(it).isFavorite(podcast.id) } ?: false
        // The icon shows the state at bind time only; a click does not change it here, and it
        // updates on the next bind.
        holder.subscribeButton.setImageResource(if (subscribed) R.drawable.ic_subscribe_on else R.drawable.ic_subscribe_off)
        holder.itemView.setOnClickListener { listener?.onPodcastSelected(podcast.id) }
        // Has its own listener, so a tap on the icon does not also open the podcast.
        holder.subscribeButton.setOnClickListener { listener?.onPodcastSubscribeClicked(podcast.id) }
    }

    class PodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_podcast_title_grid_item_home_tab_fragment)
        val image: GridSquareImageView = itemView.findViewById(R.id.ib_podcast_grid_item_home_fragment_tab)
        val subscribeButton: ImageButton = itemView.findViewById(R.id.ib_subscribe_podcast_home_fragment_tab)
    }
}
