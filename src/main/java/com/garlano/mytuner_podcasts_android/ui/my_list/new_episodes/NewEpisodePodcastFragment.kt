/*
 * Shows the new episodes of favorite podcasts in a vertical list under a title. The host activity
 * must implement EpisodeSelectionInterface: onAttach stores it, and onCreateView passes it to the
 * adapter. onActivityCreated then gives the adapter the application, subscribes to the view
 * model's LiveData and triggers the load. When the list comes back null or empty, a broadcast
 * requests an empty view whose message depends on whether any favorites exist. The progress bar is
 * hidden after every emission.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.new_episodes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.list.BasicPodcastEpisodeVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import java.lang.ref.WeakReference

class NewEpisodePodcastFragment : BaseFragment() {
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is handed to the adapter so
     * episode selections reach the host.
     */
    private var listener: BaseFragment.EpisodeSelectionInterface? = null
    private lateinit var mNewEpisodesAdapter: BasicPodcastEpisodeVerticalRecyclerViewAdapter
    private lateinit var mNewEpisodesViewModel: NewEpisodePodcastsViewModel
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_generic_list_with_title_on_top, container, false)
        val context = getContext()
        // The adapter is built only when a context is present, but the lateinit field is read just
        // below and again in onActivityCreated.
        if (context != null) {
            mNewEpisodesAdapter = BasicPodcastEpisodeVerticalRecyclerViewAdapter(listener, WeakReference<Context>(context))
        }

        val rvEpisodes = view.findViewById<RecyclerView>(ViewIds.rv_podcast_or_episode_list_vertical)
        rvEpisodes.setHasFixedSize(true)
        rvEpisodes.setAdapter(mNewEpisodesAdapter)
        rvEpisodes.setLayoutManager(LinearLayoutManager(rvEpisodes.getContext()))

        val tvTitle = view.findViewById<TextView>(ViewIds.tv_title_vertical_list_top_podcast_or_episode)
        tvTitle.text = resources.getString(R.string.my_list_new_episodes_title)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when the host lacks EpisodeSelectionInterface, because otherwise
        // selections in the list would have no receiver.
        if (context is BaseFragment.EpisodeSelectionInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement EpisodeSelectionInterface")
        }
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so the adapter created there already exists
        // at this point.
        mNewEpisodesAdapter.setApp(getActivity()!!.application)
        mNewEpisodesViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(getActivity()!!.application))[NewEpisodePodcastsViewModel::class.java]
        mNewEpisodesViewModel.newEpisodes.observe(this, Observer<List<PodcastEpisode>?> { podcasts ->
            if (podcasts == null || podcasts.isEmpty()) {
                // Without any favorites, show the generic empty hint instead of the no-info text
                var text = getString(R.string.no_info_text)
                if (FavoritesManager.getInstance(getActivity()!!.application).favorites.isEmpty()) {
                    text = getString(R.string.empty_generic_info)
                }
                val context = getContext()
                if (context != null) {
                    val broadcastSenderManager = BroadcastSenderManager.getInstance()
                    // The empty state is signalled by a broadcast that carries the chosen text,
                    // rather than being drawn by this fragment.
                    broadcastSenderManager.sendBroadcast(
                            broadcastSenderManager.createShowEmptyViewIntent(text), context
                    )
                }
            }
            // An empty list still reaches the adapter and replaces any earlier items; only null
            // skips this step.
            if (podcasts != null) {
                mNewEpisodesAdapter.setItems(podcasts)

            }
            // Hides the progress bar after every emission, whether or not any items arrived.
            requireView().findViewById<View>(ViewIds.list_progress_bar).visibility = View.INVISIBLE
        })
        // This is called after observe is registered, so the value that loadNewEpisodes sets
        // synchronously is delivered once the fragment is started.
        mNewEpisodesViewModel.loadNewEpisodes()
    }

    override fun getTitle(): String {
        return resources.getString(R.string.my_list_new_episodes_title)
    }

    companion object {
        val TAG: String? = NewEpisodePodcastFragment::class.simpleName
        fun newInstance(): NewEpisodePodcastFragment {
            return NewEpisodePodcastFragment()
        }
    }
}
