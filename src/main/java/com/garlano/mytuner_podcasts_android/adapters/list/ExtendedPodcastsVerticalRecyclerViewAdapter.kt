/*
 * Feeds a RecyclerView a mixed list of Podcast rows and NativeAdView instances, picking the holder
 * type by whether an item is a NativeAdView. setItems replaces the list and calls reorderItems,
 * which strips any old ad views, inserts fresh ones at spaced positions when the app is free, and
 * then notifies the adapter. Binding either moves an ad view into the ad holder's container and
 * starts its load, or fills a podcast row and routes clicks to the optional listener. setApp must
 * be called before binding for the subscribe icon to reflect favorites; until then every row shows
 * the off icon.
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
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class ExtendedPodcastsVerticalRecyclerViewAdapter(
    private val listner: BaseFragment.PodcastSelectionInterface?,
    val mContext: WeakReference<Context>
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Holds Podcast and NativeAdView objects; any other item type gets the list view type but
     * binds nothing, because the cast to Podcast yields null.
     */
    private var mItems = ArrayList<Any>()

    protected val VIEW_TYPE_LIST = 1
    protected val VIEW_TYPE_AD = 2
    private lateinit var app: Application

    /**
     * Out-of-range positions return null instead of throwing, so getItemViewType falls back to the
     * list type and getSpanSize to the item span.
     */
    private fun getItem(position: Int): Any? {
        return if (position >= 0 && position < mItems.size) {
            mItems[position]
        } else null
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is NativeAdView) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE_LIST
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
        if (viewHolder is ExtendedPodcastsVerticalRecyclerViewAdapter.AdViewHolder) {
            val item = getItem(pos)
            val nativeAdView = (item as? NativeAdView)
            if (nativeAdView != null) {
                // A recycled ad view can still sit inside another holder's container, and Android
                // refuses to add a child that already has a parent, so it is detached first.
                if (nativeAdView.getParent() is ViewGroup) {
                    (nativeAdView.getParent() as ViewGroup).removeView(nativeAdView)
                }
                // Empties the container so it never holds a previous ad alongside the new one.
                viewHolder.adContainer.removeAllViews()
                viewHolder.adContainer.addView(
                    nativeAdView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // Only an idle view starts a load, so rebinding the same ad view does not request
                // another ad.
                if (nativeAdView.isIdle()) {
                    nativeAdView.loadAd(
                        MyTunerPodcastApp.getInstance().adsConsentModule.consent,
                        AdLoadedListener
                    )
                }
                // The ratio passed is the inverse of the span, e.g. a span of 2 gives 0.5; if the
                // context is gone, getSpanSize returns null and the ratio is left unchanged.
                if (viewHolder.itemView is SquareRelativeLayout) {
                    val spanSize: Int? = getSpanSize(pos)
                    if (spanSize != null) {
                        (viewHolder.itemView as SquareRelativeLayout).setRatio(1.0f / spanSize)
                    }
                }
            }
        }else if (viewHolder is ViewHolderExtendedPodcastList) {
            val podcast: Podcast?
            podcast = mItems[pos] as? Podcast
            if (podcast != null) {
                viewHolder.title.setText(podcast.name)
                viewHolder.artist.setText(podcast.artistName)
                // A blank image URL loads the placeholder drawable itself instead of requesting an
                // empty path.
                if (podcast.imageUrlLarge.isNotBlank()) {
                    Picasso.get().load(podcast.imageUrlLarge).placeholder(R.drawable.placeholder).fit()
                        .into(viewHolder.podcastImage)
                } else {
                    Picasso.get().load(R.drawable.placeholder).fit().into(viewHolder.podcastImage)
                }
                viewHolder.n_subscribers.setText(podcast.subscriberCount.toString())
                viewHolder.n_eposides.setText(podcast.episodeCount.toString())
                // Each click passes the bound podcast's id; with a null listener, the click does
                // nothing.
                viewHolder.itemView.setOnClickListener{listner?.onPodcastSelected(podcast.id)}
                // app is lateinit, so this guard avoids an exception when setApp has not been
                // called yet.
                if (::app.isInitialized) {
                    if (FavoritesManager.getInstance(app).isFavorite(podcast.id)) {
                        viewHolder.subscribeButton.setImageResource(R.drawable.ic_subscribe_on)
                    } else {
                        viewHolder.subscribeButton.setImageResource(R.drawable.ic_subscribe_off)
                    }
                } else {
                    viewHolder.subscribeButton.setImageResource(R.drawable.ic_subscribe_off)
                }

                viewHolder.subscribeButton.setOnClickListener{listner?.onPodcastSubscribeClicked(podcast.id)}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // Any view type other than VIEW_TYPE_AD gets the podcast row layout.
        if (viewType == VIEW_TYPE_AD) {
            holder = AdViewHolder(parent)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.detailed_podcast_vertical_list_row, parent, false)
            holder = ViewHolderExtendedPodcastList(view)
        }
        return holder
    }

    /**
     * Class to hold the elements that be reused in the adapter
     */
    inner class ViewHolderExtendedPodcastList(itemView: View) :
        ViewHolder(itemView) {
        val podcastImage: ImageView
        val title: TextView
        val artist: TextView
        val n_subscribers: TextView
        val n_eposides: TextView
        val subscribeButton: ImageButton

        init {
            podcastImage = itemView.findViewById(ViewIds.iv_podcast_image_extended_podcast_row)
            title = itemView.findViewById(ViewIds.tv_podcast_title_extended_podcast_row)
            artist = itemView.findViewById(ViewIds.tv_podcast_artist_extended_podcast_row)
            n_subscribers = itemView.findViewById(ViewIds.tv_subscribers_episode_fragment_podcast_detail_episode_item)
            n_eposides = itemView.findViewById(ViewIds.tv_number_episodes_extended_podcast_row)
            subscribeButton =
                itemView.findViewById(ViewIds.ib_subscribe_podcast_extended_podcast_list_row)
        }
    }


    fun setItems(list: List<Any>) {
        // Removal is announced with the old size before the list is cleared, so the counts match
        // what RecyclerView last saw.
        if (!mItems.isEmpty()) notifyItemRangeRemoved(0, mItems.size)
        mItems.clear()

        // An empty list skips reorderItems entirely, so nothing is inserted or notified after the
        // removal.
        if (!list.isEmpty()) {
            mItems.addAll(list)
            reorderItems(true)
        }
    }

    /**
     * inserted chooses a range insert from index 0 over a full data-set change; if the context has
     * been collected, the method returns without touching the list or notifying.
     */
    fun reorderItems(inserted: Boolean) {
        val context = mContext.get()
        if (context != null) {
            val iterator = mItems.iterator()
            while (iterator.hasNext()) {
                if (iterator.next() is NativeAdView) iterator.remove()
            }

            if (!mItems.isEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val adInterval = context.getResources().getInteger(R.integer.best_span_ad_interval)
                // Counted on the list without ads, e.g. 10 podcasts and an interval of 4 give 2
                // ads, placed at 3 and then 4+1+3 = 8, after the first ad has grown the list to
                // 11.
                val adCount = mItems.size / adInterval
                for (i in 0 until adCount) {
                    val nativeAdView = NativeAdView(context)
                    nativeAdView.setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                    nativeAdView.setResource(R.layout.v_best_native_ad_small_v4)
                    // first ad at index 3, then one after every adInterval items (earlier ads shift the index by i)
                    val position = i * adInterval + i + 3
                    // A position equal to the size appends at the end; once a position runs past
                    // the end, no further ads are added.
                    if (position <= mItems.size) {
                        mItems.add(position, nativeAdView)
                    } else {
                        break
                    }
                }
            }

            if (inserted) {
                notifyItemRangeInserted(0, mItems.size)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * One shared listener with no state is passed to every load, so all ad views use the same
     * instance.
     */
    private object AdLoadedListener : NativeAdView.AdLoadedListener {
        override fun onAdLoaded() {
            // nothing to do once the ad has loaded
        }
    }


    /**
     * The span comes from an integer resource chosen by item kind; the result is null when the
     * context has been collected.
     */
    fun getSpanSize(position: Int): Int? {
        val item = getItem(position)
        return if (item is NativeAdView) {
            val context = mContext.get()
            val resources = context?.resources
            resources?.getInteger(R.integer.best_span_ad_list)
        } else {
            val context = mContext.get()
            val resources = context?.resources
            resources?.getInteger(R.integer.best_span_item_list)
        }
    }

    fun setApp (app: Application) {
        this.app = app
    }

    /**
     * Inflates the ad item layout; adContainer is the group that onBindViewHolder fills with the
     * NativeAdView.
     */
    inner class AdViewHolder (parent: ViewGroup) : ViewHolder (LayoutInflater.from (parent.context).inflate (R.layout.v_best_ad_item, parent, false)) {
        val adContainer: ViewGroup

        init {
            adContainer = itemView.findViewById<View> (R.id.ad_container) as ViewGroup
        }
    }
}
