/*
 * Shows the top podcasts of the country chosen earlier in onboarding, each row with a subscribe
 * toggle. onActivityCreated takes the onboarding and favorites view models from the activity, so
 * this page sees the same state as the other onboarding pages. It then observes the top-podcast
 * list, its spinner flag and its retry flag. The list goes into PodcastsAdapter, which copies it.
 * A tap on a row's toggle goes through onSubscribeClicked to the favorites view model and flips
 * the row's flag, so the rebound row shows the new icon. The observers and the retry click look up
 * views with requireView, so the view from onCreateView must exist by then.
 */
package com.garlano.mytuner_podcasts_android.ui.onboarding.steps.contry_podcasts.podcasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.ui.MainFavoriteViewModel
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.onboarding.OnBoardingViewModel
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.squareup.picasso.Picasso

/**
 * Onboarding's list of the selected country's top podcasts, each with a subscribe toggle. It
 * slides in over the country list once a country is picked.
 */
class OnBoardingPodcastsListFragment : BaseFragment() {

    private lateinit var mBoardViewModel: OnBoardingViewModel
    private lateinit var mFavoriteViewModel: MainFavoriteViewModel
    /**
     * Created with the fragment rather than with a view, so onCreateView only attaches this same
     * adapter to each view it inflates.
     */
    private val mPodcastsAdapter = PodcastsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_on_boarding_podcasts_list, container, false)
        val rvPodcasts = view.findViewById<RecyclerView>(R.id.rv_podcasts_fragment_on_boarding_podcasts_list)
        rvPodcasts.layoutManager = LinearLayoutManager(rvPodcasts.context)
        rvPodcasts.adapter = mPodcastsAdapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        val factory = ViewModelFactory.getInstance(activity.application)
        mBoardViewModel = ViewModelProviders.of(activity, factory).get(OnBoardingViewModel::class.java)
        mFavoriteViewModel = ViewModelProviders.of(activity, factory).get(MainFavoriteViewModel::class.java)
        // A null emission, or a null getValue inside it, empties the list instead of keeping the
        // old rows.
        mBoardViewModel.countryTopPodcastsList.observe(this, Observer { podcasts ->
            mPodcastsAdapter.setPodcasts(podcasts?.getValue ?: emptyList())
        })
        mBoardViewModel.spinnerCountryTopPodcastList.observe(this, Observer { spinner ->
            requireView().findViewById<ProgressBar>(R.id.spinner_fragment_on_boarding_podcasts_list).visibility =
                if (spinner) View.VISIBLE else View.GONE
        })
        mBoardViewModel.retryCountryTopPodcastList.observe(this, Observer { retry ->
            requireView().findViewById<TextView>(R.id.tv_retry_fragment_on_boarding_podcasts_list).visibility =
                if (retry) View.VISIBLE else View.GONE
        })
        // Retry reloads only while a country is selected; with none, the tap does nothing. The
        // country code is upper-cased before the request, so "es" is sent as "ES".
        requireView().findViewById<TextView>(R.id.tv_retry_fragment_on_boarding_podcasts_list).setOnClickListener {
            mBoardViewModel.countrySelected.value?.let { mBoardViewModel.loadCountryTopPodcasts(it.countryCode.uppercase(), false) }
        }
    }

    /**
     * Tells the favorites view model first, then flips isSubscribed on the row object itself. The
     * adapter holds that same object, so the rebind that follows reads the new flag: an
     * unsubscribed row tapped once turns to ic_subscribe_on.
     */
    private fun onSubscribeClicked(podcast: GenericVerticalListPodcastPOJO) {
        mFavoriteViewModel.addOrRemoveFavorites(podcast, "SOURCE_ONBOARDING")
        podcast.isSubscribed = !podcast.isSubscribed
    }

    private inner class PodcastsAdapter : RecyclerView.Adapter<PodcastViewHolder>() {
        private val podcasts = ArrayList<GenericVerticalListPodcastPOJO>()

        /**
         * Copies the given elements into the adapter's own list, so later changes to the caller's
         * list do not reach the rows, then redraws every row.
         */
        fun setPodcasts(list: List<GenericVerticalListPodcastPOJO>) {
            podcasts.clear()
            podcasts.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = podcasts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PodcastViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.detailed_podcast_vertical_list_row, parent, false))

        override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
            val podcast = podcasts[position]
            holder.title.text = podcast.name
            holder.artist.text = podcast.artist_name
            // Artwork is loaded only for a non-blank URL, with the placeholder shown until it
            // arrives and the image fitted to the view's size.
            if (podcast.image_url_small.isNotBlank()) {
                Picasso.get().load(podcast.image_url_small).placeholder(R.drawable.placeholder).fit().into(holder.image)
            }
            holder.subscribe.setImageResource(if (podcast.isSubscribed) R.drawable.ic_subscribe_on else R.drawable.ic_subscribe_off)
            // The listener is set again on every bind, so it always acts on the podcast now bound
            // to this holder. adapterPosition is read when the tap happens, so it gives the row's
            // current place.
            holder.subscribe.setOnClickListener {
                onSubscribeClicked(podcast)
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    private class PodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_podcast_image_extended_podcast_row)
        val title: TextView = itemView.findViewById(R.id.tv_podcast_title_extended_podcast_row)
        val artist: TextView = itemView.findViewById(R.id.tv_podcast_artist_extended_podcast_row)
        val subscribe: ImageButton = itemView.findViewById(R.id.ib_subscribe_podcast_extended_podcast_list_row)
    }

    companion object {
        val TAG = OnBoardingPodcastsListFragment::class.simpleName

        fun newInstance(): OnBoardingPodcastsListFragment = OnBoardingPodcastsListFragment()
    }
}
