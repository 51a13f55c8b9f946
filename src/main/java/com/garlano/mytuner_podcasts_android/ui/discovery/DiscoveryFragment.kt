/*
 * Shows the discovery screen as a vertical list of five rows: top podcasts, top episodes, and
 * category, language and country title rows. The host activity supplies every click listener in
 * onAttach, and onViewCreated passes them into the row renders, so attach must finish before the
 * view is built. onActivityCreated then links the TopsViewModel's podcast and episode lists to the
 * two data renders and registers one broadcast receiver for favorite and country changes.
 * onDestroyView unregisters that receiver, and onDetach drops the selection listeners.
 */
package com.garlano.mytuner_podcasts_android.ui.discovery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.adapters.rows.ListAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryCategoryTitleRowRender
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryCountryTitleRowRender
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryEpisodeRowRender
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryPodcastRowRender
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryLanguageTitleRowRender
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.NothingFoundScreen
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics

class DiscoveryFragment : BaseFragment() {

    /**
     * Host callback for the top-podcasts row's "more" action. It takes no arguments, so the host
     * alone decides what to open.
     */
    interface DiscoveryTopPodcastMoreButtonInterface {
        fun onTopPodcastsMoreClicked()
    }

    interface DiscoveryTopEpisodesMoreButtonInterface {
        fun onTopEpisodesMoreClicked()
    }

    /**
     * The category, language and country callbacks carry no selection value, so the host alone
     * decides what each selection opens.
     */
    interface DiscoveryCategorySelectionInterface {
        fun onCategorySelected()
    }

    interface DiscoveryLanguageSelectionInterface {
        fun onLanguageSelected()
    }

    interface DiscoveryCountrySelectionInterface {
        fun onCountrySelected()
    }

    /**
     * Assigned in onActivityCreated; the broadcast receiver uses it, so it must exist before any
     * broadcast arrives.
     */
    private lateinit var mDiscoveryViewModel: TopsViewModel
    /**
     * All listener fields stay null until onAttach and are read once, when onViewCreated builds
     * the renders.
     */
    private var listenerMoreTopPodcasts : DiscoveryTopPodcastMoreButtonInterface? = null
    private var listenerMoreTopEpisodes : DiscoveryTopEpisodesMoreButtonInterface? = null
    private var listenerCategories : DiscoveryCategorySelectionInterface? = null
    private var listenerLanguages : DiscoveryLanguageSelectionInterface? = null
    private var listenerCountry : DiscoveryCountrySelectionInterface? = null
    private var listenerPodcast: PodcastSelectionInterface? = null
    private var listenerEpisode: EpisodeSelectionInterface? = null

    /**
     * Only these two renders are kept as fields, because onActivityCreated and the receiver feed
     * them data after the view is built. The title renders are local to onViewCreated.
     */
    private lateinit var mTopPodcastsRender : DiscoveryPodcastRowRender
    private lateinit var mTopEpisodeRender : DiscoveryEpisodeRowRender

    private lateinit var mListAdapter : ListAdapter
    /**
     * Created in onActivityCreated and unregistered in onDestroyView.
     */
    private lateinit var favoriteBroadcastReceiver : BroadcastReceiver

    override fun getTitle(): String {
        return resources.getString(R.string.bottom_navigation_title_discover)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the nothing-found screen hides it.
        emptyView = view.findViewById(ViewIds.nothing_screen_discover)
        emptyView.setOnClickListener {
            hideEmptyView()
        }
        val llm = LinearLayoutManager(context)

        mListAdapter = ListAdapter()
        val rv : RecyclerView = view.findViewById(ViewIds.rv_list_fragment_discovery)
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full layout pass.
        rv.setHasFixedSize(true)
        rv.adapter = mListAdapter
        rv.layoutManager = llm

        val topPodcastsTitle       = resources.getString(R.string.discovery_top_podcast_title)
        val topEpisodesTitle       = resources.getString(R.string.discovery_top_episode_title)
        val categoriesTitle        = resources.getString(R.string.discovery_category_title)
        val languageTitle          = resources.getString(R.string.discovery_language_title)
        val countryTitle           = resources.getString(R.string.discovery_country_title)

        // Renders receive the listener values at construction, so later changes to the fields do
        // not reach them. onAttach must already have filled them, and the fragment lifecycle calls
        // it before this method.
        mTopPodcastsRender          = DiscoveryPodcastRowRender(topPodcastsTitle, listenerPodcast, listenerMoreTopPodcasts)
        mTopEpisodeRender           = DiscoveryEpisodeRowRender(topEpisodesTitle, listenerEpisode, listenerMoreTopEpisodes)
        val mCategoryRender         = DiscoveryCategoryTitleRowRender(categoriesTitle, listenerCategories)
        val mLanguageRender         = DiscoveryLanguageTitleRowRender(languageTitle, listenerLanguages)
        val mCountryRender          = DiscoveryCountryTitleRowRender(countryTitle, listenerCountry)

        // The rows go to the adapter in this fixed order: top podcasts, top episodes, then the
        // three title rows.
        val verticalRows : List<VerticalRowRenderInterface> = listOf(
            mTopPodcastsRender,
            mTopEpisodeRender,
            mCategoryRender,
            mLanguageRender,
            mCountryRender
        )

        mListAdapter.setRows(verticalRows)

    }

    /**
     * The host must implement all seven interfaces. Checks run in order, so attaching to a host
     * that lacks, for example, only the country interface throws on that last check after the
     * earlier fields are already set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DiscoveryTopPodcastMoreButtonInterface)
            listenerMoreTopPodcasts = context
        else {
            throw RuntimeException("$context must implement DiscoveryTopPodcastMoreButtonInterface")
        }
        if (context is DiscoveryTopEpisodesMoreButtonInterface)
            listenerMoreTopEpisodes = context
        else {
            throw RuntimeException("$context must implement DiscoveryTopEpisodesMoreButtonInterface")
        }
        if (context is EpisodeSelectionInterface)
            listenerEpisode = context
        else {
            throw RuntimeException("$context must implement EpisodeSelectionInterface")
        }
        if (context is PodcastSelectionInterface)
            listenerPodcast = context
        else {
            throw RuntimeException("$context must implement PodcastSelectionInterface")
        }
        if (context is DiscoveryCategorySelectionInterface)
            listenerCategories = context
        else {
            throw RuntimeException("$context must implement DiscoveryCategorySelectionInterface")
        }
        if (context is DiscoveryLanguageSelectionInterface)
            listenerLanguages = context
        else {
            throw RuntimeException("$context must implement DiscoveryLanguageSelectionInterface")
        }
        if (context is DiscoveryCountrySelectionInterface)
            listenerCountry = context
        else {
            throw RuntimeException("$context must implement DiscoveryCountrySelectionInterface")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.also {
            // favoriteBroadcastReceiver is lateinit and is assigned only in onActivityCreated. If
            // the view is destroyed before that point, this access throws
            // UninitializedPropertyAccessException.
            BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(favoriteBroadcastReceiver, it)
        }
    }

    /**
     * Clears five of the listener fields. The renders keep the values they were built with.
     */
    override fun onDetach() {
        super.onDetach()
        listenerPodcast = null
        listenerEpisode = null
        listenerCategories = null
        listenerLanguages = null
        listenerCountry = null
    }

    /**
     * Screen tracking runs only when both an activity and a context are present. The class's
     * simple name serves as both the screen name and the screen class.
     */
    override fun onResume() {
        super.onResume()
        activity?.also {
            val screenName = DiscoveryFragment::class.java.simpleName
            context?.also { ctx ->
                try {
                    // Any Throwable from analytics is swallowed so screen tracking cannot crash
                    // onResume.
                    FirebaseAnalytics.getInstance(ctx).setCurrentScreen(it, screenName, screenName)
                } catch (e: Throwable) {
                    // analytics failures are ignored
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container, because the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs mTopPodcastsRender from onViewCreated, which the fragment lifecycle calls first.
        // Both activity!! calls throw NullPointerException if the fragment has no activity.
        mTopPodcastsRender.setApp(activity!!.application)
        mDiscoveryViewModel = ViewModelProviders.of(
            this, ViewModelFactory.getInstance(activity!!.application)).get(TopsViewModel::class.java)
        // Loading starts before the observers attach. LiveData hands its current value to a new
        // active observer, so results that arrive first are still delivered.
        mDiscoveryViewModel.loadTops()
        // Observers are bound to the view lifecycle, so a re-created view on the same fragment
        // instance replaces the earlier observers rather than adding to them.
        mDiscoveryViewModel.topPodcastsList.observe(viewLifecycleOwner, Observer<List<MinifiedPodcastPOJO>> {topPodcasts -> mTopPodcastsRender.setPodcasts(topPodcasts)})
        mDiscoveryViewModel.topEpisodesList.observe(viewLifecycleOwner, Observer<List<MinifiedEpisodePOJO>> {topEpisodes -> mTopEpisodeRender.setEpisodes(topEpisodes)})
        // Receives both "favorite-changed" and "country-changed". Whatever the action, it shows
        // the podcasts' progress bar and reloads top podcasts after the per-action load; the
        // episodes' progress bar shows only for a country change, the one that reloads them. So a
        // country change runs loadTops and then loadTopPodcasts, and a favorite change runs
        // loadTopPodcasts twice.
        favoriteBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent gives a null action and matches neither branch, but the progress
                // bar and the reload below still run.
                when (intent?.action) {
                    "favorite-changed" ->
                        mDiscoveryViewModel.loadTopPodcasts()
                    "country-changed" ->
                        mDiscoveryViewModel.loadTops()
                }
                mTopPodcastsRender.showProgressBar()
                if (intent?.action == "country-changed") mTopEpisodeRender.showProgressBar()
                mDiscoveryViewModel.loadTopPodcasts()
            }
        }
        // The receiver is registered only when a context is present. onDestroyView unregisters it
        // under the same condition, so registration and removal stay paired.
        context?.also {
            // One receiver object is registered under both actions, so onDestroyView's single
            // unregister call receives the same instance used for both.
            BroadcastSenderManager.getInstance().registerBroadcastReceiver(
                favoriteBroadcastReceiver,
                "favorite-changed",
                it
            )
            BroadcastSenderManager.getInstance().registerBroadcastReceiver(
                favoriteBroadcastReceiver,
                "country-changed",
                it
            )
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Assigned in onViewCreated; calling hideEmptyView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emptyView : NothingFoundScreen
    fun hideEmptyView() {
        // INVISIBLE keeps the empty view's layout space, unlike GONE.
        emptyView.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * KClass.simpleName is nullable, so TAG is a String?.
         */
        val TAG = DiscoveryFragment::class.simpleName

        /**
         * Creates the fragment without an arguments bundle, since none of the code reads
         * arguments.
         */
        fun newInstance(): DiscoveryFragment {
            return DiscoveryFragment()
        }
    }
}
