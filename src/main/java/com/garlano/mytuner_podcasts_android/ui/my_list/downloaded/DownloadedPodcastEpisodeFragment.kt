/*
 * Shows the downloaded episodes in a vertical list and keeps it current while download events
 * arrive. onAttach requires the host to implement EpisodeSelectionInterface, so the listener is
 * set before onCreateView passes it to the adapter. onActivityCreated then fetches the view model,
 * observes its downloadedEpisodes, asks it to load and sync, and registers a receiver that repeats
 * that load and sync on each download broadcast. An empty or null result is not shown here; it is
 * sent out as a show-empty-view broadcast.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list.downloaded

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.BasicEpisodeDownaloadVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.garlano.mytuner_podcasts_android.util.event.Event
import java.lang.ref.WeakReference

class DownloadedPodcastEpisodeFragment : BaseFragment() {
    private lateinit var mDownloadEpisodesViewModel: DownloadedPodcastEpisodeViewModel
    /**
     * Set only in onCreateView when a context exists; onActivityCreated reads it, and an unset
     * lateinit throws there.
     */
    private lateinit var mDownloadEpisodesAdapter: BasicEpisodeDownaloadVerticalRecyclerViewAdapter
    private val empty = MutableLiveData<Event<String>>()

    /**
     * A local reference to activity communication listener
     *
     * @see .onAttach
     * @see .onDetach
     */
    private var listener: BaseFragment.EpisodeSelectionInterface? = null
    private lateinit var mView: View


    override fun getTitle(): String {
        return resources.getString(R.string.my_list_downloaded_title)
    }

    /**
     * Runs before onDetach, so the receiver stops reloading before the listener is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            BroadcastSenderManager.getInstance()
                .unregisterBroadcastReceiver(downloadBroadcastReceiver, it)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(
            R.layout.fragment_generic_list_with_title_on_top,
            container,
            false
        )
        // The listener is already set here because onAttach runs before onCreateView.
        context?.let {
            mDownloadEpisodesAdapter = BasicEpisodeDownaloadVerticalRecyclerViewAdapter(
                listener,
                WeakReference<Context>(it)
            )
        }

        val listView: RecyclerView =
            rootView.findViewById(ViewIds.rv_podcast_or_episode_list_vertical)
        // The list's own size does not depend on its content, so item changes skip a full
        // relayout.
        listView.setHasFixedSize(true)
        listView.adapter = mDownloadEpisodesAdapter
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(listView.context)
        listView.setLayoutManager(layoutManager)

        rootView.findViewById<TextView>(ViewIds.tv_title_vertical_list_top_podcast_or_episode)
            .setText(
                resources.getString(
                    R.string.my_list_downloaded_title
                )
            )

        mView = rootView
        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model and its LiveData survive a configuration
        // change.
        mDownloadEpisodesViewModel =
            ViewModelProviders.of(
                this,
                ViewModelFactory.getInstance(getActivity()!!.application)
            )
                .get(DownloadedPodcastEpisodeViewModel::class.java)
        mDownloadEpisodesAdapter.setApp(activity!!.application)
        // A null or empty list still hides the progress bar and is passed to setItems after
        // showEmptyView runs.
        val downloadEpisodesObserver: Observer<List<BasicVerticalEpisodePOJO>> =
            Observer<List<BasicVerticalEpisodePOJO>> { downloadedEpisodes ->
                if (downloadedEpisodes == null || downloadedEpisodes.isEmpty()) {
                    showEmptyView()
                }
                // requireView is safe here only because the observer is tied to
                // viewLifecycleOwner, which delivers nothing while the view is gone.
                val progressBar = requireView().findViewById<ProgressBar>(ViewIds.list_progress_bar)
                progressBar.visibility = View.INVISIBLE
                mDownloadEpisodesAdapter.setItems(downloadedEpisodes)
            }

        // Using the view lifecycle removes this observer in onDestroyView, so a recreated view
        // does not gain a second observer.
        mDownloadEpisodesViewModel.downloadedEpisodes.observe(
            viewLifecycleOwner, downloadEpisodesObserver
        )
        mDownloadEpisodesViewModel.loadDownloadedEpisodes()

        mDownloadEpisodesViewModel.syncDownloads()

        // Every received action triggers the same reload and sync. The episodeId and action
        // branches change nothing.
        downloadBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                mDownloadEpisodesViewModel.loadDownloadedEpisodes()
                mDownloadEpisodesViewModel.syncDownloads()
                intent?.action?.let { action ->
                    intent.extras?.getLong("episodeId")?.let {
                        when (action) {
                            "download-started" -> {
                            }

                            "download-deleted" -> {
                            }

                            "download-completed" -> {}
                            else -> {}
                        }
                    }
                }
            }
        }
        // One receiver is registered for all three download actions. onDestroyView undoes these
        // registrations.
        context?.let {
            BroadcastSenderManager.getInstance()
                .registerBroadcastReceiver(downloadBroadcastReceiver, "download-started", it)
            BroadcastSenderManager.getInstance()
                .registerBroadcastReceiver(downloadBroadcastReceiver, "download-deleted", it)
            BroadcastSenderManager.getInstance()
                .registerBroadcastReceiver(downloadBroadcastReceiver, "download-completed", it)
        }
    }

    /**
     * Example: with two entries in currentDownloads the message stays no_info_text. With a null
     * download manager or no entries it becomes empty_generic_info.
     */
    fun showEmptyView() {
        // The default message is no_info_text. empty_generic_info is used only when
        // no download is under way either.
        var emptyViewMessage = getString(R.string.no_info_text)
        if (DownloadRepository.getInstance(activity!!.application)
                .downloadManager?.currentDownloads.isNullOrEmpty()
        ) emptyViewMessage = getString(R.string.empty_generic_info)

        // Without a context the broadcast is skipped, and no empty view is requested.
        context?.let {
            BroadcastSenderManager.getInstance().sendBroadcast(
                BroadcastSenderManager.getInstance()
                    .createShowEmptyViewIntent(emptyViewMessage), it
            )
        }
    }


    /**
     * Fails as soon as the fragment is attached to a host that lacks the interface, rather than
     * later when an episode is selected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseFragment.EpisodeSelectionInterface) listener =
            context else throw RuntimeException(
            context.toString() + " must implement EpisodeSelectionInterface"
        )
    }

    companion object {
        val TAG = DownloadedPodcastEpisodeFragment::class.simpleName

        @JvmStatic
        fun newInstance(): DownloadedPodcastEpisodeFragment {
            return DownloadedPodcastEpisodeFragment()
        }
    }

    /**
     * Assigned in onActivityCreated and read by onDestroyView.
     */
    private lateinit var downloadBroadcastReceiver: BroadcastReceiver

}
