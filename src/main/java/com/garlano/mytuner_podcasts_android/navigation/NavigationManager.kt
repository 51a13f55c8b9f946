/*
 * Switches screens inside one container by hiding, showing, adding and removing fragments, and
 * keeps its own navigation history rather than using the fragment back stack. Two parallel
 * LinkedLists hold the tag and integer type of each visited screen, newest at the head, and
 * forward moves, back presses, title updates and state saving all read or write both lists in
 * step. Each public changeTo method calls changeFowardFragment with a numeric type, and
 * getTagForType turns that type plus an optional key into the tag used to find the fragment again.
 * onCreate must run before any navigation so the history has a first entry, and storeState writes
 * the lists out for onCreate to read back.
 */
package com.garlano.mytuner_podcasts_android.navigation

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.RefreshFavoritePOJO
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.base.DefaultBlankFragment
import com.garlano.mytuner_podcasts_android.ui.country_dialog.ToolBarCountrySelectionDialogFragment
import com.garlano.mytuner_podcasts_android.ui.episode_options_dialog.EpisodeExtraOptionsDialogFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.category.DiscoveryCategoryFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.category.podcast_list.DiscoveryGenresFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.country.DiscoveryCountryFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.country.top_podcasts.DiscoveryTopPodcastsByCountryFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.language.DiscoveryLanguageFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.language.top_podcast.DiscoveryLanguageTopPodcastsFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.top_episodes.DiscoveryTopEpisodesFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.top_podcasts.DiscoveryTopPodcastsFragment
import com.garlano.mytuner_podcasts_android.ui.home.HomeFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.downloaded.DownloadedPodcastEpisodeFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.more_in_progress.MyListInProgressFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.new_episodes.NewEpisodePodcastFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.subscribed.MyListSubscribedFragment
import com.garlano.mytuner_podcasts_android.ui.podcast_details.PodcastDetailsFragment
import com.garlano.mytuner_podcasts_android.ui.podcast_details.PodcastRelatedFragment
import com.garlano.mytuner_podcasts_android.ui.search.SearchFragment
import com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragment
import java.util.LinkedList

/**
 * The listener receives the toolbar title after each move. The fragment manager serves every
 * lookup and transaction, and all screens go into R.id.main_container_frame.
 */
class NavigationManager(private val listener: NavigationListener, private val supportFragmentManager: FragmentManager) : CustomFragmentManager {
    interface NavigationListener {
        fun updateTitle(title: String)
        fun resetTitle()
    }

    /**
     * Once a push brings the history to this size it is trimmed by one, so it holds at most four
     * entries between moves.
     */
    private val LIMIT_STACK_SIZE = 5

    /**
     * Tags of visited screens, newest first: push, peek and pop work at the head, and trimming
     * removes from the tail. It must stay the same length and order as previousTypeStack.
     */
    private val previousTagStack = LinkedList<String>()
    /**
     * Type of the entry at the same position in previousTagStack. The type decides title handling
     * and whether a fragment may be removed.
     */
    private val previousTypeStack =  LinkedList<Int>()


    companion object {
        /**
         * Gets the fragment tag that is associated to the given type
         *
         * @param type the fragment type
         * @return the fragment tag
         */
        fun getTagForType(type: Int): String {
            // Each type gets its own suffix so tags stay distinct. changeFowardFragment appends a
            // key to this, e.g. podcast 42 gives PodcastDetailsFragment.TAG + "_f_42".
            return when (type) {
                0 -> HomeFragment.TAG + "_a_"
                1 -> SearchFragment.TAG + "_b_"
                2 -> MyListFragment.TAG + "_c"
                3 -> DiscoveryFragment.TAG + "_d_"
                4 -> PodcastDetailsFragment.TAG + "_f_"
                5 -> DiscoveryCategoryFragment.TAG + "_g_"
                6 -> DiscoveryGenresFragment.TAG + "_h_"
                7 -> DiscoveryLanguageFragment.TAG + "_i_"
                8 -> DiscoveryLanguageTopPodcastsFragment.TAG + "_j_"
                9 -> DiscoveryTopPodcastsFragment.TAG + "_k_"
                10 -> DiscoveryTopEpisodesFragment.TAG + "_l_"
                11 -> SettingsFragment.TAG + "_m_"
                12 -> MyListSubscribedFragment.TAG + "_n_"
                13 -> NewEpisodePodcastFragment.TAG + "_o_"
                14 -> DownloadedPodcastEpisodeFragment.TAG + "_p_"
                15 -> PodcastRelatedFragment.TAG + "_q_"
                16 -> DiscoveryCountryFragment.TAG+"_r_"
                17 -> DiscoveryTopPodcastsByCountryFragment.TAG+"_s_"
                18 -> MyListInProgressFragment.TAG+"_t_"
                else -> DefaultBlankFragment.TAG + "_u_"
            }
        }

        /**
         * Determine if fragments of the given type are removed when they leave the stack,
         * which is the case for every type except the top-level navigation items
         * @param type the type
         * @return true if the fragment should be removed else false
         */
        fun isStackedType(type: Int): Boolean {
            // Home 0, Search 1, MyList 2, Discovery 3 and Settings 11 give false; e.g. type 4
            // gives true.
            return type != 0 &&
                type != 1 &&
                type != 2 &&
                type != 3 &&
                type != 11
        }


    }

    /**
     * Gets the title of the fragment right below the top of the stack
     *
     * @return the title of that fragment or an empty string otherwise
     */
    private fun getPreviousFragmentTitle(): String {
        // An empty history has no top, so there is no title.
        if (previousTagStack.isEmpty()) {
            return ""
        }
        // Pops the top only to reach the entry beneath it, and pushes it back afterwards so the
        // history is left unchanged.
        val currentTag = previousTagStack.pop()

        var previousTag: String
        if (!previousTagStack.isEmpty()) {
            previousTag = previousTagStack.peek()
        } else {
            // With a single entry, the home tag stands in for the screen below it.
            previousTag = getTagForType(0)
        }
        previousTagStack.push(currentTag)
        // Only a BaseFragment exposes a title; a missing fragment or any other kind gives an empty
        // string.
        val prevFragment = supportFragmentManager.findFragmentByTag(previousTag)
        return if (prevFragment is BaseFragment) {
            prevFragment.getTitle()
        } else ""
    }

    /**
     * The country code is the tag key, so each country gets its own fragment; the name is passed
     * to it as its title.
     */
    override fun changeToDiscoveryCountryTopPodcastsFragment(country_code: String, country_name: String) {
        changeFowardFragment(17, country_code, 0, country_name)
    }


    /**
     * The language id is the tag key, so each language gets its own fragment; the name is passed
     * to it as its title.
     */
    override fun changeToDiscoveryLanguageTopPodcastsFragment(language_id: String, language_name: String) {
        changeFowardFragment(8, language_id, 0, language_name)
    }

    /**
     * An empty key means one shared instance of this unkeyed screen, reused while it still exists.
     */
    override fun changeToMyListFragment() {
        changeFowardFragment(2,
                "", 0, "")
    }


    override fun changeToSearchFragment() {
        changeFowardFragment(1,"",0,"")
    }

    override fun changeToDicosveryFragment() {
        changeFowardFragment(3, "", 0, "")
    }

    override fun changeToMyListDownloadFragment() {
        changeFowardFragment(14, "", 0, "")
    }

    override fun changeToMyListInProgressFragment() {
        changeFowardFragment(18, "", 0, "")
    }

    override fun changeToShowMoreTopPodcastFragment() {changeFowardFragment(9,"",0,"")
    }

    override fun changeToShowMoreTopEpisodesFragment() {
        changeFowardFragment(10, "", 0, "")
    }

    override fun changeToMyListSubscribedEpisodesFragment() {
        changeFowardFragment(12,"",0,"")
    }

    override fun changeToMyListNewEpisodeFragment() {
        changeFowardFragment(13, "", 0, "")
    }

    /**
     * Home is type 0, which isStackedType rejects, so this class never removes its fragment.
     */
    override fun changeToHomeFragment() {
        changeFowardFragment(0, "", 0, "")
    }

    override fun changeToDiscoveryCountryFragment() {
        changeFowardFragment(16, "", 0, "")
    }

    override fun changeToDiscoveryLanguageFragment() {
        changeFowardFragment(7, "", 0, "")
    }

    /**
     * Pops the top entry, shows the entry that becomes the new top and hides the popped screen.
     * With an empty history both fall back to the home tag and type 0.
     */
    override fun onBackPressed() {
        val currentTag: String
        val currentType: Int
        val previousType: Int?

        val previousTag: String
        if (!previousTagStack.isEmpty()) {
            currentTag = previousTagStack.pop()

        } else {
            currentTag = getTagForType(0)
        }


        // Types are popped together with tags so the two lists stay aligned.
        if (!previousTypeStack.isEmpty()) {
            currentType = previousTypeStack.pop()
        } else {
            currentType = 0
        }


        // Peek rather than pop: the revealed screen stays in the history as the new top.
        if (!previousTagStack.isEmpty()) {
            previousTag = previousTagStack.peek()
        } else {
            previousTag = getTagForType(0)
        }


        if (!previousTypeStack.isEmpty()) {
            previousType = previousTypeStack.peek()
        } else {
            previousType = 0
        }


        // Hide, optional remove and show go into one transaction, so the switch is applied at
        // once.
        val ft = supportFragmentManager.beginTransaction()
        val currFragment = supportFragmentManager.findFragmentByTag(currentTag)
        if (currFragment != null) {
            ft.hide(currFragment)
            // Only stacked types are destroyed here, so top-level screens keep their state for
            // their next use; a fragment still further down the history stays for it.
            if (isStackedType(currentType) && !previousTagStack.contains(currentTag)) {
                ft.remove(currFragment)
            }
        }
        // If no fragment has this tag, nothing is shown, but the history has still moved back.
        val prevFragment = supportFragmentManager.findFragmentByTag(previousTag)
        if (prevFragment != null) {
            ft.show(prevFragment)
        }
        ft.commit()

        // These are types 4 to 18, the same set changeFowardFragment uses. The title comes from
        // the entry under the new top, since getPreviousFragmentTitle skips the top; types 0 to 3
        // reset the title.
        if (previousType == 4 || previousType == 15
                || previousType == 5 || previousType == 6
                || previousType == 7 || previousType == 16
                || previousType == 8 || previousType == 17
                || previousType == 9|| previousType == 10
                || previousType == 11 || previousType == 12
                || previousType == 13 || previousType == 14
                || previousType == 18) {
            listener.updateTitle(getPreviousFragmentTitle())
        } else {
            listener.resetTitle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Initialize first fragment
        if (savedInstanceState == null) {
            // A fresh start adds Home and seeds both lists with its entry, so navigation begins
            // from a non-empty history.
            val homeFragment = HomeFragment.create()
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.main_container_frame, homeFragment, getTagForType(0))
            ft.commit()
            previousTypeStack.push(0)
            previousTagStack.push(getTagForType(0))
        } else {
            // On recreation no fragment is added here. storeState wrote the arrays head first, so
            // addLast rebuilds the same order, e.g. [detail tag, home tag] puts the detail tag
            // back at the head.
            val tagStack = savedInstanceState
                    .getStringArray("com.garlano.mytuner_podcasts_android.ui.main_activity.EXTRA_NAVIGATION_OPTION_PREVIOUS_TAG_STACK")
            if (tagStack != null) {
                for (tag in tagStack) {
                    previousTagStack.addLast(tag)
                }
            }
            // A missing array leaves its list empty, and the fallbacks to the home tag and type 0
            // elsewhere then apply.
            val typeArray = savedInstanceState.getIntArray("com.garlano.mytuner_podcasts_android.ui.main_activity.EXTRA_NAVIGATION_OPTION_PREVIOUS_TYPE_STACK")
            if (typeArray != null) {
                for (type in typeArray) {
                    previousTypeStack.addLast(type)
                }
            }
        }
    }

    override fun changeToDicosveryCategoryFragment() {
        changeFowardFragment(5, "", 0, "")
    }

    override fun changeToSettingsFragment() {
        changeFowardFragment(11, "", 0, "")
    }

    /**
     * The podcast id is both the tag key and the fragment argument, so each podcast's details get
     * their own fragment. Opening the podcast already on top does nothing.
     */
    override fun changeToPodcastDetails(id_podcast: Long) {
        changeFowardFragment(4,id_podcast.toString(),id_podcast,"")
    }

    override fun changeToDiscoveryCategoryGenresPodcastList(genre_id: Long, genre_name: String) {
        // The genre id keys the tag and is passed to the fragment along with the genre name.
        changeFowardFragment(6, genre_id.toString(), genre_id, genre_name)
    }

    override fun changeToPodcastRelated(id_podcast: Long) {
        // Keyed by podcast id like the details screen, so related lists for different podcasts are
        // separate fragments.
        changeFowardFragment(15, id_podcast.toString(), id_podcast, "")
    }

    /** True when only the first screen is left in the history, where Back leaves the activity. */
    fun isAtRoot(): Boolean = previousTagStack.size <= 1

    /**
     * A dialog with the same tag is removed in the same transaction, so only one instance exists.
     * The entry goes on the fragment manager's back stack, not on this class's history, and
     * DialogFragment.show adds it and commits.
     */
    override fun openEpisodeExtraOptionsDialog(episode_id: Long, podcast_id: Long) {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag(EpisodeExtraOptionsDialogFragment.TAG)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = EpisodeExtraOptionsDialogFragment.newInstance(episode_id, podcast_id)
        dialogFragment.show(ft, EpisodeExtraOptionsDialogFragment.TAG)
    }

    /**
     * Same sequence as the episode options dialog; the code may be null and is passed straight to
     * newInstance.
     */
    override fun openCountrySelectionDialog(coutry_code: String?) {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag(ToolBarCountrySelectionDialogFragment.TAG)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = ToolBarCountrySelectionDialogFragment.newInstance(coutry_code)
        dialogFragment.show(ft, ToolBarCountrySelectionDialogFragment.TAG)
    }

    override fun refreshViewFavorite(refreshFavObj: RefreshFavoritePOJO) {
        // peek gives null on an empty history, and then nothing is refreshed. Only the screen at
        // the top is updated; hidden screens are not.
        val currentTag = previousTagStack.peek()

        if (currentTag!=null) {
            val currentFragment = supportFragmentManager.findFragmentByTag(currentTag)
            if (currentFragment is BaseFragment) {
                currentFragment.refreshViewFavorite(refreshFavObj)
            }
        }
    }

    /**
     * Performs the fragment transaction to the newly selected fragment
     *
     * @param newType          the type of the fragment to show
     * @param newTypeKey       the key appended to the fragment tag
     * @param newTypeId        the new fragment item id
     * @param newFragmentTitle the title of the new fragment
     */
    private fun changeFowardFragment(newType: Int,newTypeKey: String, newTypeId: Long,  newFragmentTitle: String) {
        // currentType is read but not used further in this method.
        val currentTag: String
        val currentType: Int
        if (!previousTagStack.isEmpty()) {
            // The current screen is the head; with an empty history the home tag stands in for it.
            currentTag = previousTagStack.peek()
        } else {
            currentTag = getTagForType(0)
        }
        if (!previousTypeStack.isEmpty()) {
            currentType = previousTypeStack.peek()

        } else {
            currentType = 0
        }

        val newTag: String
        // Appending the key gives keyed screens one fragment per id or code.
        newTag = getTagForType(newType) + newTypeKey
        // Already showing this fragment
        if (currentTag == newTag) {
            // Returns before any transaction or push, so repeating the current screen leaves
            // history and title untouched.
            return
        }
        val ft = supportFragmentManager.beginTransaction()
        val currFragment = supportFragmentManager.findFragmentByTag(currentTag)
        if (currFragment != null) {
            ft.hide(currFragment)
        }
        // An existing fragment with this tag is shown again with its state instead of being
        // rebuilt, e.g. a top-level screen or a keyed screen still in the history.
        var newFragment = supportFragmentManager.findFragmentByTag(newTag)

        if (newFragment != null) {
            ft.show(newFragment)
        } else {
            // Keyed types read newTypeId, or newTypeKey with newFragmentTitle. An unknown type
            // creates a HomeFragment under the default blank tag from getTagForType.
            when (newType) {
                0 -> newFragment = HomeFragment.create()
                1 -> newFragment = SearchFragment.newInstance()
                2 -> newFragment = MyListFragment.newInstance()
                3 -> newFragment = DiscoveryFragment.newInstance()
                4 ->newFragment = PodcastDetailsFragment.newInstance(newTypeId)
                5 -> newFragment = DiscoveryCategoryFragment.newInstance()
                6 -> newFragment = DiscoveryGenresFragment.newInstance(newTypeId,newFragmentTitle)
                7 -> newFragment = DiscoveryLanguageFragment.newInstance()
                8 -> newFragment = DiscoveryLanguageTopPodcastsFragment.newInstance(newTypeKey, newFragmentTitle)
                9 -> newFragment =DiscoveryTopPodcastsFragment.newInstance()
                10 -> newFragment = DiscoveryTopEpisodesFragment.newInstance()
                11 -> newFragment = SettingsFragment.newInstance()
                12 -> newFragment = MyListSubscribedFragment.newInstance()
                13 -> newFragment = NewEpisodePodcastFragment.newInstance()
                14 -> newFragment = DownloadedPodcastEpisodeFragment.newInstance()
                15 -> newFragment = PodcastRelatedFragment.newInstance(newTypeId)
                16 -> newFragment = DiscoveryCountryFragment.newInstance()
                17 -> newFragment = DiscoveryTopPodcastsByCountryFragment.newInstance(newTypeKey,newFragmentTitle)
                18 -> newFragment = MyListInProgressFragment.newInstance()
                else -> newFragment = HomeFragment.create()
            }
            ft.add(R.id.main_container_frame, newFragment, newTag)
            ft.show(newFragment)
        }

        // The entry is pushed even when its fragment already sits deeper in the history, so one
        // tag can appear more than once.
        previousTagStack.push(newTag)
        previousTypeStack.push(newType)

        // Example: four entries plus this push make five, so the oldest entry at the tail is
        // dropped and four remain.
        if (previousTagStack.size >= LIMIT_STACK_SIZE) {
            val tag = previousTagStack.removeLast()
            val droppedType = previousTypeStack.removeLast()
            // Top-level fragments are kept. A stacked fragment is removed only if no remaining
            // entry uses its tag, since the new top or an older entry may share it.
            if (isStackedType(droppedType)) {
                var isUnique = true
                for (prevTag in previousTagStack) {
                    if (tag == prevTag) {
                        isUnique = false
                        break
                    }
                }
                if (isUnique) {
                    val droppedFragment = supportFragmentManager.findFragmentByTag(tag)
                    if (droppedFragment != null) {
                        // The dropped entry's fragment goes with it, whatever the screen being
                        // left.
                        ft.remove(droppedFragment)
                    }
                }
            }
        }
        // The commit comes after trimming, so any removal joins the same transaction as the hide
        // and show.
        ft.commit()

        // For types 4 to 18 the title comes from the entry just under the new top, which is the
        // screen just hidden. Types 0 to 3 and unknown types reset it.
        when (newType) {
            4,  5 ,6  ,7 ,8 ,9 ,10 ,
            11,12, 13 , 14, 15, 16, 17, 18 -> listener.updateTitle(getPreviousFragmentTitle())
            else -> listener.resetTitle()
        }
    }

    /**
     * A null bundle stores nothing.
     */
    override fun storeState(outState: Bundle?) {
        if (outState != null) {
            // Written head first, the order that onCreate reads back with addLast.
            val tagsArray = previousTagStack.toTypedArray()
            outState.putStringArray("com.garlano.mytuner_podcasts_android.ui.main_activity.EXTRA_NAVIGATION_OPTION_PREVIOUS_TAG_STACK", tagsArray)
        }
        if (outState != null) {
            outState.putIntArray("com.garlano.mytuner_podcasts_android.ui.main_activity.EXTRA_NAVIGATION_OPTION_PREVIOUS_TYPE_STACK", previousTypeStack.toIntArray())
        }


    }
}
