/*
 * Shows one podcast's header, its episodes, a subscribe button and a button to its related
 * podcasts, for the podcast id that newInstance stores in the arguments. The hosting activity must
 * implement the podcast, episode and related-podcast interfaces; onAttach keeps it as all three
 * listeners and onDetach drops them. onCreateView builds the episode adapter with the episode
 * listener, which relies on onAttach having run first. onActivityCreated loads the details and the
 * episodes through a view model scoped to this fragment. Button clicks only notify the activity,
 * and the subscribe text changes when refreshViewFavorite is called with this podcast's id.
 */
package com.garlano.mytuner_podcasts_android.ui.podcast_details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.BasicPodcastEpisodeVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * A podcast's header (artwork, name, artist, description), its subscribe toggle, the way to its
 * related podcasts and its episodes.
 */
class PodcastDetailsFragment : BaseFragment() {
    /**
     * All three hold the same activity. They are set in onAttach and are null after onDetach, so
     * the button handlers do nothing once the fragment is detached.
     */
    private var podcastListener: BaseFragment.PodcastSelectionInterface? = null
    private var episodeListener: BaseFragment.EpisodeSelectionInterface? = null
    private var relatedListener: PodcastRelatedInterface? = null
    private lateinit var mEpisodesAdapter: BasicPodcastEpisodeVerticalRecyclerViewAdapter
    private lateinit var mPodcastDetailViewModel: PodcastDetailViewModel
    /**
     * Empty until the details arrive; getTitle returns it.
     */
    private var mTitle = ""

    interface PodcastRelatedInterface {
        fun onRelatedPodcastsSelected(podcastId: Long)
    }

    /**
     * Read from the arguments on each access; requireArguments throws if the fragment has no
     * arguments, which newInstance always sets.
     */
    private val podcastId: Long
        get() = requireArguments().getLong(EXTRA_PODCAST_ID)

    override fun getTitle(): String = mTitle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_podcast_details, container, false)
        // episodeListener is already set here because onAttach runs before onCreateView.
        mEpisodesAdapter = BasicPodcastEpisodeVerticalRecyclerViewAdapter(episodeListener, WeakReference(requireContext()))
        val rvEpisodes = view.findViewById<RecyclerView>(R.id.rv_episodes_fragment_podcast_details)
        rvEpisodes.layoutManager = LinearLayoutManager(rvEpisodes.context)
        rvEpisodes.adapter = mEpisodesAdapter
        // Only asks the activity to toggle the subscription; the button text is left to
        // refreshViewFavorite.
        view.findViewById<Button>(R.id.b_subscribe_fragment_podcast_details).setOnClickListener {
            podcastListener?.onPodcastSubscribeClicked(podcastId)
        }
        view.findViewById<Button>(R.id.b_related_fragment_podcast_details).setOnClickListener {
            relatedListener?.onRelatedPodcastsSelected(podcastId)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = requireActivity().application
        mEpisodesAdapter.setApp(application)
        // The button shows the stored favorite state at once, before any view model data arrives.
        showSubscription(FavoritesManager.getInstance(application).isFavorite(podcastId))
        // Scoped to this fragment, so each details screen has its own view model.
        mPodcastDetailViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(application))
            .get(PodcastDetailViewModel::class.java)
        // A null podcast leaves the header as it is.
        mPodcastDetailViewModel.podcastDetails.observe(this, Observer { podcast ->
            if (podcast == null) return@Observer
            mTitle = podcast.name
            requireView().findViewById<TextView>(R.id.tv_title_fragment_podcast_details).text = podcast.name
            requireView().findViewById<TextView>(R.id.tv_artist_fragment_podcast_details).text = podcast.artistName
            requireView().findViewById<TextView>(R.id.tv_description_fragment_podcast_details).text = podcast.description
            val image = requireView().findViewById<ImageView>(R.id.iv_image_fragment_podcast_details)
            if (podcast.imageUrlLarge.isNotBlank()) {
                Picasso.get().load(podcast.imageUrlLarge).placeholder(R.drawable.placeholder).fit().into(image)
            }
        })
        // The progress bar is hidden on the first episode emission and nothing here shows it
        // again.
        mPodcastDetailViewModel.episodesList.observe(this, Observer { episodes ->
            mEpisodesAdapter.setItems(episodes)
            requireView().findViewById<ProgressBar>(R.id.progress_bar_fragment_podcast_details).visibility = View.INVISIBLE
        })
        mPodcastDetailViewModel.requestPodcastDetails(podcastId)
        mPodcastDetailViewModel.requestPodcastEpisodes(podcastId)
    }

    /**
     * The button names the action it performs: "unsubscribe" while subscribed, "subscribe"
     * otherwise.
     */
    private fun showSubscription(isSubscribed: Boolean) {
        requireView().findViewById<Button>(R.id.b_subscribe_fragment_podcast_details).setText(
            if (isSubscribed) R.string.podcast_details_unsubscribe_button else R.string.podcast_details_subscribe_button)
    }

    /**
     * Only a refresh for this podcast changes the button, but the episode rows are redrawn on
     * every refresh, whatever its podcast id.
     */
    override fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        if (refreshFavObj.podcast_id == podcastId) showSubscription(refreshFavObj.isSubscribed)
        mEpisodesAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If any one of the three interfaces is missing, the attach fails with the exception
        // below, which names the context.
        if (context is BaseFragment.PodcastSelectionInterface && context is BaseFragment.EpisodeSelectionInterface &&
            context is PodcastRelatedInterface) {
            podcastListener = context
            episodeListener = context
            relatedListener = context
        } else {
            throw RuntimeException("$context must implement PodcastSelectionInterface, EpisodeSelectionInterface and PodcastRelatedInterface")
        }
    }

    override fun onDetach() {
        super.onDetach()
        podcastListener = null
        episodeListener = null
        relatedListener = null
    }

    companion object {
        /**
         * Key for the podcast id in the arguments Bundle; PodcastRelatedFragment uses a different
         * key.
         */
        private const val EXTRA_PODCAST_ID = "com.garlano.mytuner_podcasts_android.ui.podcast_details.EXTRA_PODCAST_ID"

        val TAG = PodcastDetailsFragment::class.simpleName

        fun newInstance(podcastId: Long): PodcastDetailsFragment = PodcastDetailsFragment().apply {
            arguments = Bundle().apply { putLong(EXTRA_PODCAST_ID, podcastId) }
        }
    }
}
