/*
 * Fills a podcast grid and, for free users, mixes native ad views into the same item list at
 * spaced positions. setItems replaces the data and calls reorderItems, which strips earlier ads
 * and inserts new NativeAdView objects at positions worked out from spanCount and integer
 * resources. getItemViewType tells ads from other items by their type, onCreateViewHolder builds
 * the matching holder, and getSpanSize tells the layout how many columns each position takes.
 * Podcast cells forward taps to the listener and read FavoritesManager for the subscribe icon,
 * which needs setApp to have been called first.
 */
package com.garlano.mytuner_podcasts_android.adapters.grid

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.garlano.mytuner_podcasts_android.util.view_ext.GridSquareImageView
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * The context is held weakly; once it is cleared, getSpanSize returns null and reorderItems does
 * nothing.
 */
class PodcastGridAdapter constructor(
    private val listener: BaseFragment.PodcastSelectionInterface?,
    private val context: WeakReference<Context>,
    private val spanCount: Int /* Number of columns in the current layout */
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_GRID = 1
    private val VIEW_TYPE_AD = 2

    // Holds the podcast items plus the ad views
    private val items = ArrayList<Any>()

    /**
     * Set through setApp; while it is null, every subscribe icon is drawn as off.
     */
    private var app: Application? = null


    /**
     * Returns null for an out-of-range position instead of throwing, so type and span lookups work
     * for any index.
     */
    fun getItem(position: Int): Any? {
        return if (position < 0 || position >= items.size) null else items[position]
    }

    /**
     * Ads take best_span_ad_grid columns and every other item takes best_span_item_grid; the
     * result is null when the context is gone.
     */
    fun getSpanSize(position: Int): Int? =
        if (getItem(position) is NativeAdView) {
            context.get()?.resources?.getInteger(R.integer.best_span_ad_grid)
        } else {
            context.get()?.resources?.getInteger(R.integer.best_span_item_grid)
        }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (getItem(position) is NativeAdView) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE_GRID
        }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is GridPodcastViewHolder) {
            // An item that is not a MinifiedPodcastPOJO leaves the holder's views as they were.
            val podcast = items[position] as? MinifiedPodcastPOJO
            podcast?.let {
                viewHolder.title.text = podcast.name

                Picasso.get()
                    .load(podcast.imageUrlLarge)
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.podcastImage)

                viewHolder.itemView.setOnClickListener {
                    listener?.onPodcastSelected(podcast.id)
                }

                if (app != null && FavoritesManager.getInstance(app!!).isFavorite(podcast.id)) {
                    viewHolder.subscribeButton.setImageResource(R.drawable.ic_subscribe_on)
                } else {
                    viewHolder.subscribeButton.setImageResource(R.drawable.ic_subscribe_off)
                }

                // Rebinds this cell, so the icon is read again from FavoritesManager, and then
                // passes the podcast id to the listener.
                viewHolder.subscribeButton.setOnClickListener {
                    notifyItemChanged(position)
                    listener?.onPodcastSubscribeClicked(podcast.id)
                }
            }
        } else if (viewHolder is AdViewHolder) {
            (getItem(position) as? NativeAdView)?.apply {
                (parent as? ViewGroup)?.removeView(this)
                // The ad view is taken out of whatever parent last held it, because an Android
                // view can have only one parent; the container is then emptied so it holds just
                // this ad.
                viewHolder.adContainer.removeAllViews()
                viewHolder.adContainer.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Requests an ad only while the view reports isIdle, passing the current consent
                // and a listener that ignores the loaded callback.
                if (isIdle) {
                    loadAd(
                        MyTunerPodcastApp.getInstance().adsConsentModule.consent,
                        EmptyAdListener
                    )
                }

                // Allows the SquareRelativeLayout to add the expected height:
                if (viewHolder.itemView is SquareRelativeLayout) {
                    // For an ad spanning 2 columns the ratio is 0.5; a null span, meaning the
                    // context is gone, leaves the ratio unchanged.
                    val spanSize = getSpanSize(position)
                    spanSize?.let {
                        (viewHolder.itemView as SquareRelativeLayout).setRatio(1f / spanSize)
                    }
                }
            }
        }
    }

    /**
     * Every view type other than VIEW_TYPE_AD gets a podcast holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_AD) {
            AdViewHolder(parent)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val podcastView = inflater.inflate(R.layout.fragment_home_tab_grid_podcast_item, parent, false)

            GridPodcastViewHolder(podcastView)
        }

    /**
     * Determines which positions will hold ads and inserts the ad views
     * at those positions, shifting the following items.
     */
    private fun reorderItems(inserted: Boolean) {
        Log.e("REORDER", "REORDER")
        // The whole pass, including the notify call, is skipped when the context has been
        // released.
        context.get()?.let {
            // Remove previous ad elements.
            val iteratorRemove = items.iterator()
            // Removing earlier ads first keeps repeated calls from stacking ads, and it means
            // numberAdToShow below counts only non-ad items.
            while (iteratorRemove.hasNext()) {
                if (iteratorRemove.next() is NativeAdView) {
                    iteratorRemove.remove()
                }
            }

            // Calcule the new positions
            if (items.isNotEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val best_span_ad_interval = it.resources.getInteger(R.integer.best_span_ad_interval)
                val best_span_ad_grid = it.resources.getInteger(R.integer.best_span_ad_grid)
                // The first ad comes after three full rows of items.
                val firstSlotForAd = spanCount * 3
                val numberAdToShow = this.items.size / best_span_ad_interval // If 24 items and each 10, we get 2 ads

                for (idx in 0 until numberAdToShow) {
                    val nativeAdView = NativeAdView(it).apply {
                        setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                        setResource(R.layout.v_best_native_ad_small_v4)
                    }

                    // The idx term counts the ads already inserted, each of which pushes later
                    // items back by one. For example, with spanCount 3, an interval of 10 and an
                    // ad span of 3, idx 0 gives 9. idx 1 gives 10 + 1 + 9 = 20, then
                    // maxOfThisPosition = (2 + 20) % 3 + 2 = 3, which is not below 3, so the slot
                    // moves back by 1 to 19.
                    var nextAdPosition = idx * best_span_ad_interval + idx + firstSlotForAd

                    // Move the slot back so the ad, which spans several columns,
                    // fits in its row. Previous ads take extra columns too.
                    val maxOfThisPosition =
                        ((best_span_ad_grid - 1) * idx + nextAdPosition) % spanCount + best_span_ad_grid - 1
                    if (maxOfThisPosition >= spanCount) {
                        nextAdPosition -= (maxOfThisPosition - spanCount + 1)
                    }

                    // If the new item pos > size, it means we reached the limit, so let's stop
                    if (nextAdPosition > this.items.size) break

                    // A position equal to the current size appends the ad at the end.
                    this.items.add(
                        nextAdPosition,
                        nativeAdView
                    )
                }
            }

            // setItems passes true after it has reported the old rows as removed, so the whole new
            // list is reported as inserted.
            if (inserted)
                notifyItemRangeInserted(0, this.items.size)
            else
                notifyDataSetChanged()
        }
    }

    /**
     * The old rows are reported as removed before the list is cleared; an empty newItems leaves
     * the adapter empty and skips reorderItems.
     */
    fun setItems(newItems: List<Any>) {
        if (items.isNotEmpty()) {
            notifyItemRangeRemoved(0, items.size)
        }
        items.clear()
        if (newItems.isNotEmpty()) {
            items.addAll(newItems)
            reorderItems(true)
        }
    }

    fun setApp(app: Application) {
        this.app = app
    }

    /**
     * Unlike setItems, this reports a full data change and places no ads.
     */
    fun reset() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Passed to loadAd because nothing needs to happen after an ad loads.
     */
    object EmptyAdListener : NativeAdView.AdLoadedListener {
        override fun onAdLoaded() {}
    }

    inner class GridPodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title = itemView.findViewById<TextView>(ViewIds.tv_podcast_title_grid_item_home_tab_fragment)
        val podcastImage = itemView.findViewById<GridSquareImageView>(ViewIds.ib_podcast_grid_item_home_fragment_tab)
        val subscribeButton = itemView.findViewById<ImageButton>(ViewIds.ib_subscribe_podcast_home_fragment_tab)

    }

    /**
     * Inflates v_best_ad_item; adContainer receives the NativeAdView when the holder is bound.
     */
    inner class AdViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)) {
        val adContainer: ViewGroup = itemView.findViewById(R.id.ad_container)
    }
}
