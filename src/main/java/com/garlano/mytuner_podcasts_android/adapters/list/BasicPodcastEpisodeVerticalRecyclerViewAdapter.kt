/*
 * Fills a RecyclerView with podcast episode rows and, for free users, interleaves native ad views
 * into the same item list. setItems replaces the contents and hands off to reorderItems, which
 * strips any earlier ads, inserts freshly created NativeAdView objects and sends the change
 * notification. getItemViewType picks the row type from each item's class, and onCreateViewHolder
 * inflates the matching holder. Episode binding starts a main-thread coroutine per holder that
 * reads the image URL and download state through repositories built from the Application supplied
 * by setApp. Ad binding moves the stored ad view into the holder's container and starts its load
 * if it is idle; the Context is held weakly, so span lookups and reordering give up once it is
 * gone.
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class BasicPodcastEpisodeVerticalRecyclerViewAdapter(
    private val listner: BaseFragment.EpisodeSelectionInterface?,
    private val mContext: WeakReference<Context>
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Holds PodcastEpisode entries and NativeAdView instances; any other type gets an episode row
     * whose safe cast fails, so nothing is bound to it.
     */
    private val items = ArrayList<Any>()
    private lateinit var app: Application
    private val viewTypeList = 1
    private val viewTypeAd = 2

    override fun getItemCount() = this.items.size

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions give null from getItemAt and therefore fall through to the
        // episode row type.
        return when (getItemAt(position)) {
            is NativeAdView -> viewTypeAd
            else -> viewTypeList
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderEpisodesList -> {
                val episode = items[position] as? PodcastEpisode
                if (episode != null) {
                    holder.title.text = episode.title

                    // setApp must run before binding, because app is read here through lateinit. A
                    // rebind cancels the holder's earlier load, so an older episode never lands on it.
                    holder.bindJob?.cancel()
                    // Each bind creates its own scope, and only the returned Job is kept on the
                    // holder, so that Job is the only handle for cancelling the work.
                    holder.bindJob = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                        val imageUrl = MainRepository
                            .getInstance(app)
                            .getPodcastImageUrl(episode.podcastId)

                        // The image is requested only after the URL lookup above returns; until
                        // then, and while loading, the placeholder drawable is shown.
                        Picasso.get()
                            .load(imageUrl)
                            .placeholder(R.drawable.placeholder)
                            .fit()
                            .into(holder.image)

                        // Downloaded episodes get the downloaded play icon; every other case,
                        // including an uninitialised app, gets the streaming icon.
                        if (this@BasicPodcastEpisodeVerticalRecyclerViewAdapter::app.isInitialized &&
                            DownloadRepository
                                .getInstance(app)
                                .isEpisodeDownloaded(episode.episodeId)
                        ) {
                            holder.playButton.setImageResource(R.drawable.ic_play_episode_downloaded)
                        } else {
                            holder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)
                        }

                        // The selection passes the podcastId and episodeId, and nothing happens
                        // when listner is null.
                        holder.itemView.setOnClickListener {
                            listner?.onPodcastEpisodeSelected(
                                episode.podcastId,
                                episode.episodeId
                            )
                        }
                    }
                }
            }
            is AdViewHolder -> {
                val view = getItemAt(position) as? NativeAdView
                if (view != null) {
                    (view.parent as? ViewGroup)?.removeView(view)
                    // A recycled container may still hold another ad, so it is emptied first.
                    holder.adContainer.removeAllViews()
                    holder.adContainer.addView(
                        view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )

                    // Only idle views start a load, so scrolling back to an ad that is already
                    // loading or loaded does not request it again.
                    if (view.isIdle()) {
                        view.loadAd(
                            MyTunerPodcastApp.getInstance().adsConsentModule.consent,
                            AdLoadedListener
                        )
                    }

                    if (holder.itemView is SquareRelativeLayout) {
                        // The ratio is the inverse of the ad span: a span of 2 gives 0.5.
                        getSpanSize(position)?.let {
                            (holder.itemView as SquareRelativeLayout).setRatio(
                                1f / it
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            viewTypeAd ->
                AdViewHolder(parent)
            else -> {
                val rowView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.basic_episode_vertical_list_row, parent, false)
                ViewHolderEpisodesList(rowView)
            }
        }
    }

    private fun getItemAt(position: Int): Any? {
        return if (position < 0 || position >= this.items.size) {
            null
        } else {
            this.items[position]
        }
    }

    /**
     * Both spans come from integer resources, and null means the Context has been collected.
     */
    fun getSpanSize(position: Int): Int? {
        val context =
            mContext.get() ?: return null
        return when (getItemAt(position)) {
            is NativeAdView -> context.resources?.getInteger(R.integer.best_span_ad_list)
            else -> context.resources?.getInteger(R.integer.best_span_item_list)
        }
    }

    fun setItems(list: List<Any>) {
        // The old range is reported as removed before clearing, and reorderItems later reports the
        // new list as inserted from position 0.
        if (this.items.isNotEmpty()) {
            this.notifyItemRangeRemoved(0, this.items.size)
        }
        this.items.clear()
        if (list.isNotEmpty()) {
            this.items.addAll(list)
            reorderItems(true)
        }
    }

    /**
     * Pass true after a full replacement to get a range insert; false triggers a full refresh
     * instead. Nothing is notified if the Context is gone.
     */
    fun reorderItems(inserted: Boolean) {
        val ctx = mContext.get() ?: return
        // Removing earlier ads first keeps repeated calls from piling up ads and lets the count
        // below depend on episodes only.
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val  item = iterator.next()
            if (item is NativeAdView) {
                iterator.remove()
            }
        }
        if (items.isNotEmpty() && MyTunerPodcastApp.getInstance().isFree) {
            val interval =
                ctx.resources.getInteger(R.integer.best_span_ad_interval)
            // With 10 episodes and an interval of 4, count is 2, giving indices 3 and 3 + 4 + 1 =
            // 8. The added i skips the ads already inserted, so 4 episodes sit between ads.
            val count = this.items.size / interval
            for (i in 0 until count) {
                // One ad after every `interval` items, the first one at position 3
                val index = (3) + (i * interval) + i
                // Fresh ad views are created on every reorder; the earlier ones were dropped from
                // the list above.
                val adView = NativeAdView(ctx)
                adView.setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                adView.setResource(R.layout.v_best_native_ad_small_v4)

                // An index equal to the size appends at the end, while a larger one ends the
                // insertion early.
                if (index > items.size) {
                    break
                }

                items.add(index, adView)
            }
        }

        if (inserted) {
            this.notifyItemRangeInserted(0, this.items.size)
        } else {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Must be called before any episode row is bound.
     */
    fun setApp(app: Application) {
        this.app = app
    }

    /**
     * Views are looked up once per holder, and bindJob tracks the holder's latest bind coroutine
     * so a rebind can cancel it.
     */
    inner class ViewHolderEpisodesList(itemView: View) : ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(ViewIds.iv_image_basic_episode_vertical_list_row)
        val title = itemView.findViewById<TextView>(ViewIds.tv_title_basic_episode_vertical_list_row)
        private val artist = itemView.findViewById<TextView>(ViewIds.tv_artist_basic_episode_vertical_list_row)
        val playButton = itemView.findViewById<ImageButton>(ViewIds.b_play_basic_episode_vertical_list_row)
        var bindJob: Job? = null
    }

    inner class AdViewHolder(parent: ViewGroup) : ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)
    ) {
        /**
         * Ad views are added into this container at bind time rather than inflated here.
         */
        val adContainer: ViewGroup = itemView.findViewById(R.id.ad_container)
    }
}
