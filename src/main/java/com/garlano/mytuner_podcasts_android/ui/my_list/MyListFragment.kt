/*
 * Builds a four-row list screen: episodes in progress, then title rows for new episodes,
 * downloaded episodes and subscribed podcasts, each title row showing a count. The host activity
 * supplies five click listeners in onAttach, and onViewCreated passes them into the row renders
 * and loads those renders into a fresh adapter. onActivityCreated then gets the view model,
 * observes its four values to update the renders, asks for each value once, and registers a
 * broadcast receiver that asks again for one value when a matching app event arrives. That
 * receiver is tied to the view, and each resume reports the screen to Firebase Analytics.
 */
package com.garlano.mytuner_podcasts_android.ui.my_list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.rows.ListAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.VerticalRowRenderInterface
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.MyListEpisodeProgressRowRender
import com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders.MyListTitleDownloadRowRender
import com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders.MyListTitleNewEpisodeRowRender
import com.garlano.mytuner_podcasts_android.adapters.list_nested.discovery_renders.MyListTitleSubscribedRowRender
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Its lateinit renders and receiver are valid only between onViewCreated or onActivityCreated and
 * onDestroyView.
 */
class MyListFragment : BaseFragment() {

    /**
     * onAttach assigns the same host context to each of these fields, each cast to a different
     * interface.
     */
    private var listenerEpisode: BaseFragment.EpisodeSelectionInterface? = null
    private var listenerNewEpisode: MyListNewEpisodeSelectionInterface? = null
    private var listenerDownlaoded: MyListDownloadedSelectionInterface? = null
    private var listenerSubscribed: MyListSubscribedSelectionInterface? = null
    private var listenerMoreEpisodesInProgress: MyListInProgressEpisodesMoreButtonInterface? = null

    /**
     * A new adapter is made for each view in onViewCreated, so it never outlives the RecyclerView
     * it feeds.
     */
    private lateinit var mListAdapter: ListAdapter

    /**
     * These renders are rebuilt with every view, and each title render starts with a count of 0
     * until its observer delivers a value.
     */
    private lateinit var mMyListInProgressRender: MyListEpisodeProgressRowRender
    private lateinit var mMyListTitleDownloadRowRender: MyListTitleDownloadRowRender
    private lateinit var mMyListTitleNewEpisodeRowRender: MyListTitleNewEpisodeRowRender
    private lateinit var mMyListTitleSubscribedRowRender: MyListTitleSubscribedRowRender

    private lateinit var changesBroadcastReceiver: BroadcastReceiver
    private lateinit var mMyListViewModel: MyListViewModel

    override fun getTitle(): String {
        // resources throws IllegalStateException if the fragment is not attached, so the title can
        // only be read while attached.
        return resources.getString(R.string.my_list_back_button)
    }


    /**
     * Registration happens in onActivityCreated, once per view, so the receiver is removed with
     * the view here. Reaching onDestroyView before onActivityCreated would leave the lateinit
     * receiver unset.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            val broadcastSenderManager = BroadcastSenderManager.getInstance()
            broadcastSenderManager.unregisterBroadcastReceiver(changesBroadcastReceiver, it)
        }
    }

    override fun onDetach() {
        // Only the fields are cleared; renders built earlier keep the listener values they were
        // given in their constructors.
        super.onDetach()
        listenerEpisode = null
        listenerNewEpisode = null
        listenerDownlaoded = null
        listenerSubscribed = null
    }

    override fun onResume() {
        super.onResume()
        context?.let { ctx ->
            activity?.let { activity ->
                val screenName = MyListFragment::class.java.simpleName
                // Any Throwable from analytics is swallowed, so a logging failure cannot break
                // resuming; the class simple name serves as both screen name and class override.
                try {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
                    firebaseAnalytics.setCurrentScreen(activity, screenName, screenName)
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_my_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            // This relies on onViewCreated having already built the render, which the framework
            // guarantees by calling it before onActivityCreated; with no activity, setApp is
            // skipped.
            mMyListInProgressRender.setApp(it.application)
        }

        // activity!! throws if the fragment is detached here; the view model is scoped to this
        // fragment, so a configuration change gets the same instance back.
        mMyListViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(activity!!.application))
                .get(MyListViewModel::class.java)

        // The positions passed to setRow match the order set in onViewCreated: 0 in
        // progress, 1 new episodes, 2 downloaded, 3 subscribed. Reordering that list means
        // changing these indexes too.
        mMyListViewModel.downloadedNumber.observe(viewLifecycleOwner, Observer {
            // Observing with viewLifecycleOwner drops these observers with the view, so a new view
            // does not stack duplicates; a value of 5 sets iconNum to 5 and replaces row 2.
            mMyListTitleDownloadRowRender.iconNum = it
            mListAdapter.setRow(2, mMyListTitleDownloadRowRender)
        })

        mMyListViewModel.subscribedPodcastsNumber.observe(viewLifecycleOwner, Observer {
            // A subscribed count of 3 sets this render's iconNum to 3 and replaces row 3.
            mMyListTitleSubscribedRowRender.iconNum = it
            mListAdapter.setRow(3, mMyListTitleSubscribedRowRender)
        })

        // Only the in-progress row is handed new data without an setRow call, so its render
        // has to redraw itself.
        mMyListViewModel.inProgressEpisodes.observe(viewLifecycleOwner, Observer<List<EpisodeInProgressPOJO>> {
            mMyListInProgressRender.setEpisodes(it)
        })

        mMyListViewModel.newEpisodesNumber.observe(viewLifecycleOwner, Observer {
            // The new-episode count goes into row 1 in the same way.
            mMyListTitleNewEpisodeRowRender.iconNum = it
            mListAdapter.setRow(1, mMyListTitleNewEpisodeRowRender)
        })

        // Each call here matches one observed value above, and the receiver below repeats these
        // same calls when an event says that value changed.
        mMyListViewModel.getSubscribedCount()

        mMyListViewModel.getDownloadedCount()

        mMyListViewModel.getInProgressEpisodes()

        mMyListViewModel.getNewEpisodesCount()

        changesBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent gives a null action, and like any unknown action it matches no
                // branch and does nothing.
                when (intent?.action) {
                    "favorite-changed" -> {
                        mMyListViewModel.getSubscribedCount()
                    }
                    "ratio-changed" -> {
                        mMyListViewModel.getInProgressEpisodes()
                    }
                    "download-completed", "download-deleted" -> {
                        mMyListViewModel.getDownloadedCount()
                        // Download events refresh the count and redraw the in-progress row with
                        // the episodes it already holds, without asking for them again.
                        mMyListInProgressRender.notifyDataSetChanged()
                    }
                    "episodes-changed" -> {
                        mMyListViewModel.getNewEpisodesCount()
                    }
                }
            }
        }

        // This registers the same receiver once per action. If the context is null nothing is
        // registered, but onDestroyView still unregisters it when a context is present.
        val broadcastSenderManager = BroadcastSenderManager.getInstance()
        context?.let {
            broadcastSenderManager.registerBroadcastReceiver(changesBroadcastReceiver, "favorite-changed", it)
            broadcastSenderManager.registerBroadcastReceiver(changesBroadcastReceiver, "ratio-changed", it)
            broadcastSenderManager.registerBroadcastReceiver(changesBroadcastReceiver, "download-completed", it)
            broadcastSenderManager.registerBroadcastReceiver(changesBroadcastReceiver, "episodes-changed", it)
            broadcastSenderManager.registerBroadcastReceiver(changesBroadcastReceiver, "download-deleted", it)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The RecyclerView is found by id in the inflated layout, so that layout must contain
        // rv_list_fragment_my_list.
        mListAdapter = ListAdapter()

        // Recycler view
        val rvList = view.findViewById<RecyclerView>(ViewIds.rv_list_fragment_my_list)
        // Changes to the items do not change the RecyclerView's own size, so it can skip measuring
        // itself again.
        rvList.setHasFixedSize(true)
        rvList.adapter = mListAdapter

        // The listener fields were set in onAttach, which runs before onViewCreated, so the
        // renders get the host here.
        mMyListInProgressRender = MyListEpisodeProgressRowRender(resources.getString(R.string.my_list_in_progress_title), listenerEpisode, listenerMoreEpisodesInProgress)
        mMyListTitleNewEpisodeRowRender = MyListTitleNewEpisodeRowRender(resources.getString(R.string.my_list_new_episodes_title), 0, listenerNewEpisode)
        mMyListTitleDownloadRowRender = MyListTitleDownloadRowRender(resources.getString(R.string.my_list_downloaded_title), 0, listenerDownlaoded)
        mMyListTitleSubscribedRowRender = MyListTitleSubscribedRowRender(resources.getString(R.string.my_list_subscribed_title), 0, listenerSubscribed)

        // The order of this list sets the adapter positions used by setRow in
        // onActivityCreated.
        val newList = ArrayList<VerticalRowRenderInterface>()
        newList.add(mMyListInProgressRender)
        newList.add(mMyListTitleNewEpisodeRowRender)
        newList.add(mMyListTitleDownloadRowRender)
        newList.add(mMyListTitleSubscribedRowRender)
        mListAdapter.setRows(newList)

        // Tells the RecyclerView to redraw all four rows from the list just set.
        mListAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement all five interfaces; the first one it lacks throws a
        // RuntimeException and the attach fails.
        if (context is BaseFragment.EpisodeSelectionInterface) {
            listenerEpisode = context
        } else {
            throw RuntimeException("$context must implement EpisodeSelectionInterface")
        }

        if (context is MyListNewEpisodeSelectionInterface) {
            listenerNewEpisode = context
        } else {
            throw RuntimeException("$context must implement MyListNewEpisodeSelectionInterface")
        }

        if (context is MyListDownloadedSelectionInterface) {
            listenerDownlaoded = context
        } else {
            throw RuntimeException("$context must implement MyListDownloadedSelectionInterface")
        }

        if (context is MyListSubscribedSelectionInterface) {
            listenerSubscribed = context
        } else {
            throw RuntimeException("$context must implement MyListSubscribedSelectionInterface")
        }

        if (context is MyListInProgressEpisodesMoreButtonInterface) {
            listenerMoreEpisodesInProgress = context
        } else {
            throw RuntimeException("$context must implement MyListInProgressEpisodesMoreButtonInterface")
        }

    }

    /**
     * The host implements this; its instance goes to the new-episodes title render as
     * listenerNewEpisode.
     */
    interface MyListNewEpisodeSelectionInterface {
        fun onNewEpisodeSelected()
    }

    /**
     * The host's instance goes to the downloaded title render.
     */
    interface MyListDownloadedSelectionInterface {
        fun onDownloadedSelected()
    }

    /**
     * The host's instance goes to the subscribed title render.
     */
    interface MyListSubscribedSelectionInterface {
        fun onSubscribedSelected()
    }

    /**
     * The host's instance goes to the in-progress render along with the episode listener.
     */
    interface MyListInProgressEpisodesMoreButtonInterface {
        fun onMoreInProgressClicked()
    }

    companion object {

        @JvmField
        val TAG = MyListFragment::class.simpleName

        fun newInstance(): MyListFragment {
            // No arguments are set, so a recreated instance has no Bundle state to restore.
            return MyListFragment()
        }
    }

}
