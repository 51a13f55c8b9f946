/*
 * Shows the home tabs as pages of a view pager, with a tab strip and a popup menu that jumps to
 * any tab. The activity-scoped view model loads the tab list on each start, on a tap of the retry
 * label, and whenever the registered receiver gets a "country-changed" or "in-app" broadcast. Each
 * new list rebuilds the adapter, the popup menu and the key map together, so a tab's pager
 * position, menu item id and map value stay equal. The order of calls matters: onViewCreated
 * creates the popup and adapter before onActivityCreated registers the observers that use them,
 * and onStart relies on the view model that onActivityCreated assigns.
 */
package com.garlano.mytuner_podcasts_android.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.R.id as ViewIds
import com.garlano.mytuner_podcasts_android.adapters.tab.TabLayoutGridViewAdapter
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.garlano.mytuner_podcasts_android.util.event.Event
import com.garlano.mytuner_podcasts_android.util.view_ext.CustomHomeFragmentViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics

class HomeFragment() : BaseFragment(), PopupMenu.OnMenuItemClickListener, CustomHomeFragmentViewPager.OnSwipeOutListener {

    /**
     * Assigned in onActivityCreated from the activity's scope, so it must not be touched before
     * that callback runs.
     */
    private lateinit var mHomeViewModel: HomeViewModel
    private lateinit var mHomeTabAdapter: TabLayoutGridViewAdapter
    private lateinit var mPopUpMenu: PopupMenu

    private lateinit var countryBroadcastReceiver: BroadcastReceiver

    /**
     * Maps each tab key to its pager position; if two tabs share a key, the later position
     * overwrites the earlier one.
     */
    private val mKeyHash: HashMap<String, Int> = HashMap()

    /**
     * Asks the adapter for the title of the page the pager currently shows and falls back to the
     * home title string when that is null; it throws if the view or the adapter is not yet
     * initialized.
     */
    override fun getTitle(): String {
        return mHomeTabAdapter.getBackButtonTitle(requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).currentItem)?.toString()
            ?: resources.getString(R.string.bottom_navigation_title_home)
    }


    companion object {
        val TAG = HomeFragment::class.simpleName
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    private fun openPopUp() {
        mPopUpMenu.show()
    }

    /**
     * The receiver is registered in onActivityCreated, once per view, and released with the view
     * here; if the view was destroyed before onActivityCreated ran, countryBroadcastReceiver is
     * uninitialized and this call throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        context?.let {
            BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(countryBroadcastReceiver, it)
        }
    }

    /**
     * Reports the screen to Firebase Analytics, using the class's simple name as both the screen
     * name and the class override; runCatching swallows any exception so analytics cannot break
     * resume, and a null context or activity skips the report.
     */
    override fun onResume() {
        super.onResume()
        runCatching {
            context?.let { context ->
                super.getActivity()?.let { activity ->
                    val itemName = HomeFragment::class.java.simpleName
                    with(FirebaseAnalytics.getInstance(context)) {
                        setCurrentScreen(activity, itemName, itemName)
                    }
                }
            }
        }
    }

    /**
     * Reloads the tabs each time the fragment starts; onActivityCreated has already run by this
     * point in the lifecycle, so mHomeViewModel is set.
     */
    override fun onStart() {
        super.onStart()
        mHomeViewModel.loadHomeTabs()
    }

    /**
     * Menu item ids were added as tab positions in the tabs observer, so the id selects the
     * matching pager page directly; a null item is ignored, and true marks the click as consumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item?.let { homeFragmentTabMenuItem ->
            requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).currentItem = homeFragmentTabMenuItem.itemId
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        super.getActivity()?.let { activity ->

            val homeViewModel = ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity.application)).get(HomeViewModel::class.java)

            // Every path through this block ends in the return below, so the exception at the end
            // is reached only when getActivity() is null.
            homeViewModel?.also {

                mHomeViewModel = it

                mHomeViewModel.countryHomeTabs.observe(viewLifecycleOwner, object : Observer<List<HomeTab>> {
                    // A null list is ignored and leaves the current tabs in place.
                    override fun onChanged(homeTabs: List<HomeTab>?) {
                        homeTabs?.also {

                            // Position of the first podcast or episode tab, selected once the tabs are loaded
                            var itemPosition = -1
                            var hasTabs = false
                            // Clearing all three before the loop keeps positions, menu ids and map
                            // values counting from zero in step.
                            mHomeTabAdapter.clear()
                            mPopUpMenu.menu.clear()
                            mKeyHash.clear()
                            for (homeTab in it) {
                                // EMPTY tabs are skipped and take no position, menu item or key
                                // entry.
                                if (homeTab.type != HomeTabTypeConverter.HomeTabType.EMPTY) {
                                    hasTabs = true
                                    // The count read before addTab equals the new tab's index; for
                                    // example, with two tabs already added the count is 2, so the
                                    // third tab gets position 2 and menu id 2.
                                    val tabPosition = mHomeTabAdapter.count
                                    mHomeTabAdapter.addTab(homeTab)
                                    mPopUpMenu.menu.add(0, tabPosition, 0, homeTab.name)
                                    mKeyHash.put(homeTab.key, tabPosition)
                                    // The itemPosition == -1 check keeps the first podcast or
                                    // episode tab.
                                    if ((homeTab.type == HomeTabTypeConverter.HomeTabType.PODCAST || homeTab.type == HomeTabTypeConverter.HomeTabType.EPISODE) && itemPosition == -1) {
                                        itemPosition = tabPosition
                                    }
                                }
                            }

                            // Setting the adapter again makes the pager rebuild its pages from the
                            // refilled adapter.
                            requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).adapter = mHomeTabAdapter

                            // For a list holding a non-podcast tab followed by a PODCAST tab,
                            // itemPosition is 1 and page 1 is selected; with no podcast or episode
                            // tab it stays -1 and maxOf picks 0; if every tab was EMPTY, the
                            // current item is left unchanged.
                            if (hasTabs) {
                                requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).currentItem = maxOf(itemPosition, 0)
                            }

                        }
                    }
                })

                // A true value shows the loading spinner and false hides it; null values are
                // ignored.
                mHomeViewModel.spinnerCountryList.observe(viewLifecycleOwner, Observer {
                    it?.let { retry ->
                        requireView().findViewById<ProgressBar>(ViewIds.spinner_tabs_fragment_home).setVisibility(if (retry) View.VISIBLE else View.GONE)
                    }
                })

                // A true value shows the retry label, which reloads the tabs when tapped, and
                // false hides it.
                mHomeViewModel.retryCountryList.observe(viewLifecycleOwner, Observer {
                    it?.let { retry ->
                        requireView().findViewById<TextView>(ViewIds.tv_retry_tabs_fragment_home).setVisibility(if (retry) View.VISIBLE else View.GONE)
                    }
                })

                // Only non-null content from the event is shown, as a short toast at the bottom of
                // the screen, raised by a y-offset of 100.
                mHomeViewModel.toast.observe(viewLifecycleOwner, object : Observer<Event<String>> {
                    override fun onChanged(event: Event<String>) {
                        event.getContentIfNotHandled()?.let { toastMessage ->
                            val toast: Toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.BOTTOM, 0, 100)
                            toast.show()
                        }
                    }
                })

                // A single receiver instance serves both actions, and any broadcast it receives
                // triggers a full reload without reading the intent.
                countryBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        mHomeViewModel.loadHomeTabs()
                    }
                }

                // With no context, neither action is registered.
                context?.let {
                    BroadcastSenderManager.getInstance().registerBroadcastReceiver(countryBroadcastReceiver,
                            "country-changed",
                            it)
                    BroadcastSenderManager.getInstance().registerBroadcastReceiver(countryBroadcastReceiver,
                            "in-app",
                            it)
                }
                return
            }
        }
        // Thrown when getActivity() returned null, since the view model and observers cannot be
        // set up without an activity.
        throw Exception("Invalid Activity reference in fragment " + TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The popup is anchored to the home button and must exist before the tabs observer fills
        // its menu.
        mPopUpMenu = PopupMenu(context, requireView().findViewById<ImageButton>(ViewIds.button_home_fragment_home))

        val homeButton: ImageButton = requireView().findViewById(ViewIds.button_home_fragment_home)
        homeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openPopUp()
            }
        })

        mPopUpMenu.setOnMenuItemClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_retry_tabs_fragment_home).setOnClickListener { mHomeViewModel.loadHomeTabs() }

        // The child fragment manager makes the tab pages nested fragments of this one; the generic
        // server error string is passed to the adapter.
        mHomeTabAdapter = TabLayoutGridViewAdapter(
                childFragmentManager,
                resources.getString(R.string.server_error_generic_error_message)
        )

        requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).adapter = mHomeTabAdapter
        requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).setOnSwipeOutListener(this)
        // On each page change the tab's key is logged and sent to Firebase Analytics as a HOME_TAB
        // event with a TAB_KEY parameter; positions with no key send nothing.
        requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                val key = mHomeTabAdapter.getKeyForPosition(position) ?: return

                Log.e("TAB SELECTED", key)
                val params = Bundle()
                params.putString("TAB_KEY", key)
                FirebaseAnalytics.getInstance(requireContext()).logEvent("HOME_TAB", params)
            }
        })

        // The tab strip takes its tabs from the pager's adapter, so it follows each adapter
        // rebuild.
        requireView().findViewById<TabLayout>(ViewIds.event_tab_layout_fragment_home).setupWithViewPager(requireView().findViewById<CustomHomeFragmentViewPager>(ViewIds.home_view_pager_fragment_home))
    }

    /**
     * The tab strip's horizontal scroll offset is saved before the adapter refresh and written
     * back afterwards, so the strip stays where it was.
     */
    override fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        super.refreshViewFavorite(refreshFavObj)

        val savedX = requireView().findViewById<TabLayout>(ViewIds.event_tab_layout_fragment_home).scrollX
        mHomeTabAdapter.refreshViewFavorite(refreshFavObj)
        requireView().findViewById<TabLayout>(ViewIds.event_tab_layout_fragment_home).scrollX = savedX
    }

    // Swiping past the first or last tab has no effect here
    override fun onSwipeOutFirst() {
    }

    override fun onSwipeOutLast() {
    }
}
