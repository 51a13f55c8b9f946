/*
 * Shows search episodes in a vertical RecyclerView list, with native ad views mixed in among them.
 * setItems replaces the contents and calls reorderItems. reorderItems removes any old ads and, in
 * the free app, inserts new NativeAdView entries at fixed spacing, then notifies the adapter. Each
 * entry's type depends on whether it is a NativeAdView, and that choice selects the ad holder or
 * the episode row holder. setApp must be called for download state to appear on the play icon.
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
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.api.model.SearchEpisode
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class BasicMoreEpisodeVerticalRecyclerViewAdapter(private val listner: BaseFragment.EpisodeSelectionInterface?,
                                                  private val mContext: WeakReference<Context>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set through setApp; while it is null, onBindViewHolder cannot check downloads and every row
     * shows the streaming icon.
     */
    private var app : Application? = null

    private val VIEW_TYPE_LIST = 1
    private val VIEW_TYPE_AD = 2

    /**
     * Holds both SearchEpisode entries and NativeAdView entries, so every position here is an
     * adapter position with ads counted.
     */
    private val items: MutableList<Any>? = ArrayList()

    /**
     * Returns null for out-of-range positions instead of throwing, so callers can type-check the
     * result safely.
     */
    private fun getItemAt(position: Int): Any? {
        return items?.run {
            if (position >= 0 && position < items.size) {
                return items[position]
            }
            return null
        }

    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItemAt(position) is NativeAdView) {
            VIEW_TYPE_AD
        } else VIEW_TYPE_LIST
    }

    override fun onBindViewHolder(baseViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (baseViewHolder is ViewHolderEpisodesList) {
            // A row whose item is not a SearchEpisode, or lacks its episode or podcast, skips all
            // the binding below.
            val item = items?.get(position)

            val episodeWithPodcast = item as? SearchEpisode
            val episode = episodeWithPodcast?.episode
            val podcast = episodeWithPodcast?.podcast
            if (episode != null && podcast != null) run {
                baseViewHolder.title.text = episode.title
                baseViewHolder.artist.text = podcast.artistName


                Picasso.get()
                    .load(podcast.imageUrlLarge)
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .into(baseViewHolder.image)

                val currentApplication = app

                // A downloaded episode gets the downloaded icon and any other episode gets the
                // streaming icon; when app is null, the elvis branch sets the streaming icon.
                currentApplication?.run {
                    val downloadRepository = DownloadRepository.getInstance(this)
                    if (downloadRepository.isEpisodeDownloaded(episode.episodeId)) {
                        baseViewHolder.playButton.setImageResource(R.drawable.ic_play_episode_downloaded)
                    } else {
                        baseViewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)
                    }
                }?: baseViewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)


                baseViewHolder.itemView.setOnClickListener {
                    listner?.onPodcastEpisodeSelected(podcast.id, episode.episodeId)
                }
            }

        } else if (baseViewHolder is AdViewHolder) {

            val item = getItemAt(position)
            val nativeAd = item as? NativeAdView
            nativeAd?.run {
                // A view can have only one parent, and addView would throw if the ad were still
                // attached elsewhere. So the ad is first detached from whatever holder showed it
                // before.
                val oldParent = nativeAd.parent

                if (oldParent is ViewGroup) {
                    oldParent.removeView(nativeAd)
                }

                baseViewHolder.container.removeAllViews()
                baseViewHolder.container.addView(nativeAd,
                        ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT))

                // Only idle ads start loading, so rebinding the same ad view does not request a
                // new ad.
                if (nativeAd.isIdle()) {
                    nativeAd.loadAd(MyTunerPodcastApp.getInstance().adsConsentModule.consent, NoOpAdLoadedListener)
                }

                val itemView = baseViewHolder.itemView
                // The ratio is the inverse of the span; for example, a span of 2 gives a ratio of
                // 0.5. With no context there is no span, and the ratio is left as it was.
                if (itemView is SquareRelativeLayout) {
                    getSpanSize(position)?.run {
                        itemView.ratio = 1f / this
                    }
                }

            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Ad positions use the ad container layout; every other view type inflates the episode
        // row.
        return if (viewType == VIEW_TYPE_AD) {
            AdViewHolder(viewGroup)
        } else {
            val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.basic_episode_vertical_list_row, viewGroup, false)
            ViewHolderEpisodesList(inflate)
        }
    }


    inner class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.v_best_ad_item, parent, false)) {
        val container: ViewGroup

        init {
            container = itemView.findViewById<View>(R.id.ad_container) as ViewGroup
        }
    }

    inner class ViewHolderEpisodesList(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(ViewIds.iv_image_basic_episode_vertical_list_row)
        val title: TextView = itemView.findViewById(ViewIds.tv_title_basic_episode_vertical_list_row)
        val artist: TextView = itemView.findViewById(ViewIds.tv_artist_basic_episode_vertical_list_row)
        val playButton: ImageButton = itemView.findViewById(ViewIds.b_play_basic_episode_vertical_list_row)
    }

    /**
     * Reads one integer resource for ad entries and another for episode rows; returns null once
     * the context reference has been cleared.
     */
    fun getSpanSize(position: Int): Int? = contextRef().let {
        val item = getItemAt(position)
        if (item is NativeAdView) {
            it?.resources?.getInteger(R.integer.best_span_ad_list)
        } else {
            it?.resources?.getInteger(R.integer.best_span_item_list)
        }
    }

    private fun contextRef(): Context? = mContext.get()

    fun setItems(list: List<Any>) {
        // Removal is notified before clearing so the RecyclerView still sees the old count;
        // reorderItems notifies the insertion afterwards.
        if (!this.items!!.isEmpty()) {
            notifyItemRangeRemoved(0, this.items.size)
        }

        this.items.clear()

        if (!list.isEmpty()) {
            this.items.addAll(list)
            reorderItems(true)
        }
    }

    /**
     * Removes existing ads first, so repeated calls never stack extra ads. isFreshList chooses a
     * range insert, as used by setItems, or a full refresh.
     */
    fun reorderItems(isFreshList: Boolean) {
        val context = mContext.get()
        context?.run {
            val iterator = items!!.iterator()

            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next is NativeAdView) {
                    iterator.remove()
                }
            }

            // Ads are added only in the free app and only when episodes remain after stripping.
            if (!items.isEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val adInterval = resources.getInteger(R.integer.best_span_ad_interval)
                val adCount = items.size / adInterval

                // One ad per adInterval items, the first one at position 3
                for (i in 0 until adCount) {
                    val adView = NativeAdView(this)
                    adView.setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                    adView.setResource(R.layout.v_best_native_ad_small_v4)

                    // The +i term counts the ads already inserted, so adInterval episodes sit
                    // between consecutive ads. For example, with an interval of 5 and 12 items,
                    // adCount is 2 and ads go to positions 3 and 9. Inserting at index size
                    // appends the ad; any position past that ends the loop.
                    val position = i * adInterval + i + 3
                    if (position > items.size) break

                    items.add(position, adView)
                }
            }

            if (isFreshList) {
                notifyItemRangeInserted(0, items.size)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun setApp(app: Application) {
        this.app = app
    }


}
