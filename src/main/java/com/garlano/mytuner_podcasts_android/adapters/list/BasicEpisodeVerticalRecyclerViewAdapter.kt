/*
 * Shows search-result episodes in a vertical RecyclerView, with native ad views mixed into the
 * list. Callers pass a list to setItems. It clears the old rows and calls reorderItems, which
 * strips existing ad views and, for free users, inserts new ones at fixed gaps before notifying
 * the adapter. getItemViewType tells ad rows from episode rows, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder either fills an episode row or moves the ad view into the
 * row's container. Reordering and span sizing do nothing at all once the weakly held context has
 * been collected.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.api.model.SearchEpisode
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * listner receives episode taps. mContext is held weakly, so the adapter does not keep the context
 * alive.
 */
open class BasicEpisodeVerticalRecyclerViewAdapter(private val listner: BaseFragment.EpisodeSelectionInterface?, val mContext: WeakReference<Context>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Display order of SearchEpisode and NativeAdView rows. Rows of any other type get the list
     * layout but are never filled in.
     */
    private val mItems = ArrayList<Any>()

    /**
     * Stays null until setApp is called. Until then every episode row shows the streaming icon.
     */
    private var app: Application? = null

    private val VIEW_TYPE_LIST = 1
    private val VIEW_TYPE_AD = 2

    /**
     * An out-of-range position returns null instead of throwing, so callers treat it as a plain
     * list row.
     */
    protected fun getItem(position: Int): Any? {
        return if (position in 0 until mItems.size) mItems[position] else null
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is NativeAdView) {
            VIEW_TYPE_AD
        } else VIEW_TYPE_LIST
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        when (viewHolder) {
            is ViewHolderEpisodesList -> {
                // If the SearchEpisode, its episode or its podcast is missing, the bind stops
                // early and the row's views are left as they were.
                val item = mItems[pos] as? SearchEpisode ?: return
                val episode = item.episode ?: return
                val podcast = item.podcast ?: return
                viewHolder.title.text = episode.title
                viewHolder.artist.text = podcast.artistName

                Picasso.get()
                    .load(podcast.imageUrlLarge)
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .into(viewHolder.image)

                // The downloaded-or-streaming icon needs the Application to look up download
                // state.
                app?.let { app ->
                    if (DownloadRepository.getInstance(app).isEpisodeDownloaded(episode.episodeId)){
                        viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_downloaded)
                    }
                    else {
                        viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)
                    }
                } ?: run {
                    viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)
                }
                // A tap passes the episode's podcast id and episode id to the listener. When there
                // is no listener, the tap does nothing.
                viewHolder.itemView.setOnClickListener {
                    listner?.onPodcastEpisodeSelected(episode.podcastId, episode.episodeId)
                }
            }
            is AdViewHolder -> {
                val adView = getItem(pos) as? NativeAdView ?: return
                // A view can have only one parent, so a recycled ad view is detached from its old
                // container before it is added here. Otherwise addView would throw.
                val parent = adView.parent
                if (parent is ViewGroup) {
                    parent.removeView(adView)
                }
                viewHolder.container.run {
                    removeAllViews()
                    addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    // The same NativeAdView instance is re-bound on every scroll, so loading is
                    // skipped unless the view is still idle.
                    if (adView.isIdle()) {
                        adView.loadAd(MyTunerPodcastApp.getInstance().adsConsentModule.consent, NoOpAdListener)
                    }
                }

                val itemView = viewHolder.itemView
                // The ratio is set to the reciprocal of the span size, so a span of 2 gives 0.5.
                if (itemView is SquareRelativeLayout) {
                    getSpanSize(pos)?.let {
                        itemView.ratio = 1 / it.toFloat()
                    }
                }
            }
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_AD) {
            return AdViewHolder(parent)
        } else {
            val rootView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.basic_episode_vertical_list_row, parent, false)
            return ViewHolderEpisodesList(rootView)
        }
    }

    inner class ViewHolderEpisodesList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(ViewIds.iv_image_basic_episode_vertical_list_row)
        val title: TextView = itemView.findViewById(ViewIds.tv_title_basic_episode_vertical_list_row)
        val artist: TextView = itemView.findViewById(ViewIds.tv_artist_basic_episode_vertical_list_row)
        val playButton: ImageButton = itemView.findViewById(ViewIds.b_play_basic_episode_vertical_list_row)
    }

    inner class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)
    ) {
        val container = itemView.findViewById<View>(R.id.ad_container) as ViewGroup
    }

    /**
     * Returns the configured span for an ad row or for an episode row. Returns null when the
     * context has been collected.
     */
    fun getSpanSize(position: Int): Int? {
        return mContext.get()?.resources?.run {
            if (getItem(position) is NativeAdView) {
                getInteger(R.integer.best_span_ad_list)
            } else {
                getInteger(R.integer.best_span_item_list)
            }
        }
    }

    fun setItems(list: List<Any>) {
        // The removal is reported while mItems still holds the old count. An empty new list leaves
        // the adapter empty, with no insert notified.
        if (this.mItems.isNotEmpty()) {
            notifyItemRangeRemoved(0, this.mItems.size)
        }
        this.mItems.clear()
        if (list.isNotEmpty()) {
            this.mItems.addAll(list)
            reorderItems(true)
        }
    }

    /**
     * With inserted true, the whole list is reported as a range insert. With false, it falls back
     * to a full data-set refresh.
     */
    fun reorderItems(inserted: Boolean) {
        mContext.get()?.let { context ->
            val iterator = this.mItems.iterator()
            // Existing ads are dropped first so that repeated calls do not stack ads. Fresh
            // NativeAdView instances are created each time.
            while (iterator.hasNext()) {
                if (iterator.next() is NativeAdView) {
                    iterator.remove()
                }
            }

            if (this.mItems.isNotEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val interval: Int = context.resources.getInteger(R.integer.best_span_ad_interval)
                // The count is based only on the non-ad items left after the removal above.
                val adsCount = this.mItems.size / interval
                for (i in 0 until adsCount) {
                    val nativeAdItem = NativeAdView(context).apply {
                        setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                        setResource(R.layout.v_best_native_ad_small_v4)
                    }
                    // One ad after every `interval` items, the first one at position 3
                    val index = interval * i + i + 3
                    if (index <= this.mItems.size)
                        this.mItems.add(index, nativeAdItem)
                    else
                        break
                }
            }

            if (inserted) {
                notifyItemRangeInserted(0, this.mItems.size)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun setApp(app: Application) {
        this.app = app
    }

    /**
     * Ad load completion needs no handling here.
     */
    private object NoOpAdListener : NativeAdView.AdLoadedListener {
        override fun onAdLoaded() {

        }
    }
}
