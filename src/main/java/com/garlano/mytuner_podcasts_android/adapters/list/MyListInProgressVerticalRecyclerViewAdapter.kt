/*
 * Feeds a RecyclerView a mixed list of in-progress episodes and native ad views. Items enter
 * through setItems, which replaces the shared mItems list and hands it to reorderItems to remove
 * old ads and, in the free app, insert new ones at fixed intervals. getItemViewType and
 * onCreateViewHolder pick a holder from the runtime class of each entry, and onBindViewHolder
 * fills it. setApp must be called before binding for the downloaded-episode icon to appear.
 * getSpanSize gives grid span sizes, and ad rows use it for their aspect ratio.
 */
package com.garlano.mytuner_podcasts_android.adapters.list

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment

import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MyListInProgressVerticalRecyclerViewAdapter(
    private val listner: BaseFragment.EpisodeSelectionInterface?,
    private val mContext: WeakReference<Context>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_LIST = 1
    private val VIEW_TYPE_AD = 2
    /**
     * Holds EpisodeInProgressPOJO and NativeAdView entries together, and an ad's index is its
     * screen position.
     */
    private val mItems: MutableList<Any> = mutableListOf()
    /**
     * May never be set, so binding checks isInitialized before using it.
     */
    private lateinit var app: Application

    inner class ViewHolderEpisodesList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(ViewIds.iv_image_basic_episode_ratio_vertical_list_row)
        val title: TextView = itemView.findViewById(ViewIds.tv_title_basic_episode_ratio_vertical_list_row)
        val artist: TextView = itemView.findViewById(ViewIds.tv_artist_basic_episode_ratio_vertical_list_row)
        val progressBar: ProgressBar = itemView.findViewById(ViewIds.ratioProgressBar)
        val playButton: ImageButton = itemView.findViewById(ViewIds.b_play_basic_episode_ratio_vertical_list_row)
    }
    /**
     * Inflates an empty wrapper, and the ad view itself is attached to adContainer at bind time.
     */
    inner class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)) {
        val adContainer: ViewGroup = itemView.findViewById(R.id.ad_container)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Any entry that is not a NativeAdView, including a missing one, gets the episode row
        // type.
        return if (item is NativeAdView) VIEW_TYPE_AD else VIEW_TYPE_LIST
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        when (viewHolder) {
            is ViewHolderEpisodesList -> {
                // A non-episode entry here fails the safe cast, and the holder keeps its previous
                // contents.
                val item = mItems[pos] as? EpisodeInProgressPOJO

                item?.run {
                    viewHolder.title.text = item.episodeTitle


                    // A new Main-dispatcher coroutine is launched on every bind to set the image,
                    // icon, progress and click handler.
                    CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                        Picasso.get().load(imageUrlLarge).placeholder(R.drawable.placeholder).fit().into(viewHolder.thumbnail)

                        // Without setApp the streaming icon is always shown, even for downloaded
                        // episodes.
                        if (::app.isInitialized && DownloadRepository.getInstance(app).isEpisodeDownloaded(episodeId)) {
                            viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_downloaded)
                        } else {
                            viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)
                        }

                        with(viewHolder.progressBar) {
                            // The percentage is scaled by 100 and truncated, so 0.427 becomes 42.
                            progress = (watchPercentage * 100).toInt()
                        }



                        viewHolder.itemView.setOnClickListener {
                            // With a null listener the row still takes clicks but does nothing.
                            listner?.onPodcastEpisodeSelected(podcastId, episodeId)
                        }
                    }
                }
            }
            is AdViewHolder -> {
                val adView = getItem(pos) as? NativeAdView
                adView?.run {
                      // An Android view can have only one parent, so the ad is detached from any
                      // earlier container before addView.
                      adView.parent?.run { if (this is ViewGroup) this.removeView(adView) }
                    viewHolder.adContainer.removeAllViews()
                    viewHolder.adContainer.addView(adView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))

                    // Binding again once the view is no longer idle reuses whatever the view
                    // already shows.
                    if (isIdle()) {
                        adView.loadAd(
                            MyTunerPodcastApp.getInstance().adsConsentModule.consent,
                            NoOpAdLoadedListener
                        )
                    }
                    (viewHolder.itemView as? com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout)?.run {
                        getSpanSize(pos)?.let {
                            // A span size of 2 gives a ratio of 0.5. If the context is gone the
                            // span is null and the ratio is left as it was.
                            ratio = 1f / it
                        }
                    }
                }
            }


        }
    }

    /**
     * Announces removal of the old rows first. An empty list gets no insert notification and
     * leaves the adapter empty.
     */
    fun setItems(list: List<Any>) {
        if (mItems.isNotEmpty()) {
            notifyItemRangeRemoved(0, mItems.size)
        }
        mItems.clear()
        if (list.isNotEmpty()) {
            mItems.addAll(list)
            reorderItems(true)
        }
    }

    /**
     * Does nothing at all, not even a notification, once the context reference has been cleared.
     */
    fun reorderItems(inserted: Boolean) {
        mContext.get()?.let {
            val iterator = mItems.iterator()
            while (iterator.hasNext()) {
                // All existing ads are removed first, so repeated calls never stack extra ads.
                if (iterator.next() is NativeAdView) {
                    iterator.remove()
                }
            }

            if (mItems.isNotEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val interval = it.resources.getInteger(R.integer.best_span_ad_interval)
                // First ad goes at position 3, then one after every `interval` items
                var counter = 3
                // With interval 5 and 12 episodes there are 2 passes. One ad goes at 3, then the
                // counter becomes 9 and a second ad goes there, leaving five episodes between
                // them.
                for (i in 0 until mItems.size / interval) {
                    val nativeAdView = NativeAdView(it)
                    nativeAdView.setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                    nativeAdView.setResource(R.layout.v_best_native_ad_small_v4)

                    // An index equal to the size appends at the end, and past that the loop stops
                    // early.
                    if (counter <= mItems.size)
                        mItems.add(counter, nativeAdView)
                    else break
                    counter += interval
                    counter += 1 //For the ad added itself
                }
            }

            if (inserted) {
                // setItems passes true because it has just announced that every previous row was
                // removed.
                notifyItemRangeInserted(0, mItems.size)
            } else {
                // Ads were stripped and rebuilt, so every row and the count may have changed.
                notifyDataSetChanged()
            }
        }
    }

    private fun getItem(position: Int): Any? {
        // Out-of-range positions give null rather than throwing, which callers treat as an episode
        // row.
        return if (position < 0 || position >= mItems.size) {
            null
        } else mItems[position]
    }

    override fun getItemCount(): Int {
        return mItems.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_AD) {
            AdViewHolder(parent)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.basic_episode_ratio_vertical_list_row, parent, false)
            ViewHolderEpisodesList(v)
        }
    }

    /**
     * Both span values come from integer resources and are null when the context is no longer
     * available.
     */
    fun getSpanSize(position: Int): Int? {
        val item = getItem(position)
        return if (item is NativeAdView) {
            mContext.get()?.resources?.getInteger(R.integer.best_span_ad_list)
        } else {
            mContext.get()?.resources?.getInteger(R.integer.best_span_item_list)
        }
    }

    /**
     * Ad loading results are ignored, and the view shows whatever it loads.
     */
    private object NoOpAdLoadedListener : NativeAdView.AdLoadedListener {
        override fun onAdLoaded() {}
    }

    fun setApp(app: Application) {
        this.app = app;
    }
}
