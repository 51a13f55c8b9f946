/*
 * Shows a grid of episode cards with native ads mixed into the same list. setItems replaces the
 * list and calls reorderItems, which takes out any old ads, inserts new ones at computed
 * positions, then notifies RecyclerView. getItemViewType tells ads apart from all other items by
 * type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it. getSpanSize
 * gives the span of each position from integer resources. It returns null once the context
 * reference has been cleared.
 */
package com.garlano.mytuner_podcasts_android.adapters.grid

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
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.garlano.mytuner_podcasts_android.util.view_ext.GridSquareImageView
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class GridViewEpisodeAdapter(private val listener: BaseFragment.EpisodeSelectionInterface?,
                             private val mContext: WeakReference<Context>,private val spanCount:Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_GRID = 1
    private val VIEW_TYPE_AD = 2
    /**
     * Holds episode items and NativeAdView instances in display order. The ad views stay in this
     * list and are moved between holders as rows are recycled.
     */
    private val mItems: ArrayList<Any> = ArrayList()
    override fun getItemCount() = mItems.size
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is NativeAdView) VIEW_TYPE_AD else VIEW_TYPE_GRID
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is GridLayoutEpisodeListViewHolder) {
            // Any non-ad item that is not a MinifiedEpisodePOJO is left unbound here.
            val episode = mItems[position] as? MinifiedEpisodePOJO
            episode?.let {
                viewHolder.title.text = it.episodeTitle
                Picasso.get().load(it.imageUrlLarge).placeholder(R.drawable.placeholder).fit().centerCrop().into(viewHolder.image)
                if (it.downloadFlag)
                    viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_downloaded)
                else
                    viewHolder.playButton.setImageResource(R.drawable.ic_play_episode_streaming)

                // The click reports the podcast and episode ids of the item bound at that moment.
                viewHolder.itemView.setOnClickListener { _ -> listener?.onPodcastEpisodeSelected(it.podcastId, it.episodeId) }
            }
        }
        else if(viewHolder is AdViewHolder){
            val adView = getItem(position) as? NativeAdView
            adView?.apply {
                val p = this.parent
                // A view may have only one parent, and Android throws if it is added while still
                // attached. The same ad view can come back in another holder, so it is detached
                // first.
                if (p is ViewGroup) p.removeView(this)
                viewHolder.adContainer.removeAllViews()
                viewHolder.adContainer.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Loading starts only for an idle view, so a rebind does not restart it.
                if(isIdle()){
                    this.loadAd(
                        MyTunerPodcastApp.getInstance().adsConsentModule.consent,
                        NativeAdLoadedListener
                    )
                }
                // The ratio is the inverse of the ad's span: a span of 2 gives 0.5.
                if(viewHolder.itemView is SquareRelativeLayout) {
                    getSpanSize(position)?.let { span ->
                        (viewHolder.itemView as SquareRelativeLayout).setRatio(1.0f/span)
                    }
                }
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_AD) AdViewHolder(parent)
        else GridLayoutEpisodeListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_home_tab_grid_episode_item, parent, false)
        )
    }


    fun getSpanSize(position: Int): Int? {
        // Ads and episodes read different span resources.
        return if (getItem(position) is NativeAdView) mContext.get()?.resources?.getInteger(R.integer.best_span_ad_grid)
        else mContext.get()?.resources?.getInteger(R.integer.best_span_item_grid)
    }

    fun getItem(position: Int): Any? {
        // Out-of-range positions give null instead of throwing.
        return if (position >= 0 && position < mItems.size) mItems[position] else null
    }

    private fun reorderItems(inserted: Boolean) {
        Log.e("REORDER", "REORDER")
        mContext.get()?.let { context ->
            mItems.iterator().apply {
                while (hasNext()) {
                    if (next() is NativeAdView) remove()
                }
            }
            // Ads are added only for a non-empty list in the free app. If the context is gone,
            // nothing is changed or notified.
            if (mItems.isNotEmpty() && MyTunerPodcastApp.getInstance().isFree) {
                val adInterval = context.resources.getInteger(R.integer.best_span_ad_interval)
                val badItemWidth = context.resources.getInteger(R.integer.best_span_ad_grid)
                //add spanCount * 3 items of normal span before the first ad
                val index = spanCount * 3
                // Counted before any ads are inserted, so the list length after insertion does not
                // change how many ads are placed.
                val iterations = mItems.size / adInterval

                for (i in 0 until iterations) {

                    val adView = NativeAdView(context).apply {
                        setNativeAdsFactory(AdManager.getInstance().getNativeAdsFactory())
                        setResource(R.layout.v_best_native_ad_small_v4)
                    }

                    // Adding i accounts for the i ads already inserted, each taking one list slot.
                    var yankPosition = index + adInterval * i + i
                    // Each earlier ad fills badItemWidth cells but only one slot, so
                    // (badItemWidth-1)*i adds the extra cells. Taken modulo spanCount, this gives
                    // the ad's starting column, and adding badItemWidth-1 gives its last column.
                    // Example: spanCount 4, width 2, interval 9, i 1. yankPosition is 12+9+1=22,
                    // and rem is (1+22)%4+1=4.
                    val rem = ((badItemWidth-1)*i + yankPosition) % spanCount + badItemWidth - 1
                    if(rem >= spanCount){//the ad would run past the end of the row, move it back
                        // In that example exceed is 0 and missing is 1, so the ad moves to 21 and
                        // ends in the row's last column.
                        val exceed = rem - spanCount
                        val missing = exceed + 1
                        yankPosition -= missing
                    }
                    // A position equal to the size still appends. Anything past the end stops all
                    // further ads.
                    if(yankPosition>mItems.size)
                        break
                    mItems.add(yankPosition, adView)
                }
            }

            // The true path follows setItems, which has already reported the old rows as removed.
            if (inserted)
                notifyItemRangeInserted(0, mItems.size)
            else
                notifyDataSetChanged()
        }
    }

    fun setItems(list: List<Any>) {
        if (mItems.isNotEmpty()) {
            // clear all stuff
            notifyItemRangeRemoved(0, mItems.size)
        }
        mItems.clear()

        // For an empty list only the removal is reported, and reorderItems is not called.
        if (list.isNotEmpty()) {
            mItems.addAll(list)
            reorderItems(true)
        }
    }

    inner class GridLayoutEpisodeListViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView){
        val title= itemView.findViewById<TextView>(ViewIds.tv_episode_title_grid_item_home_tab_fragment)
        val image=itemView.findViewById<GridSquareImageView>(ViewIds.ib_episode_grid_item_home_fragment_tab)
        val playButton= itemView.findViewById<ImageButton>(ViewIds.ib_play_episode_home_fragment_tab)
    }
    inner class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.v_best_ad_item, parent, false)) {
        val adContainer: ViewGroup = itemView.findViewById(R.id.ad_container)
    }

    private object NativeAdLoadedListener: NativeAdView.AdLoadedListener{
        override fun onAdLoaded() {

        }
    }
}
