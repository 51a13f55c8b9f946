/*
 * Walks MainActivity's main jobs in Robolectric. Each test launches SplashActivity, checks that it
 * starts MainActivity, and builds that activity from the very intent the splash sent. Views are
 * reached only through polling helpers. shown waits for a view under a root, filled waits for a
 * RecyclerView's adapter to hold enough items, row scrolls to a position and waits for its holder,
 * and texts reads each row's first text. navigate clicks a bottom navigation item and idles the
 * main looper, and homePage returns the fragment on home's current ViewPager page. One
 * StandInServer serves every test in the class.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.navigation.NavigationManager
import com.garlano.mytuner_podcasts_android.ui.splash.SplashActivity
import com.google.android.material.tabs.TabLayout
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StandInServer

/**
 * The main activity's jobs, walked from the launcher against the stand-in server after a finished
 * onboarding (United States chosen): home's tabs and grids, a podcast's details from a grid tap,
 * search, discovery's rows, My List.
 */
@RunWith(RobolectricTestRunner::class)
class MainWalkTest {

    /**
     * Rebuilt in every setUp from the intent the splash screen started.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Called with the class-wide server before the splash is built; its return value is not
        // used here.
        startWithPlayer(server)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Stays null until the splash has started an activity, which keeps waitFor polling.
        val next = waitFor("the main screen") { shadowOf(splash).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Built with the splash's own intent, so MainActivity gets the component and extras it was
        // launched with.
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    companion object {
        // One server for the class: the app's singletons keep the address they were first given.
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() { server = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /** The view with this id that the user sees (hidden screens stay in the activity). */
    private fun <T : View> shown(id: Int, root: View = main.window.decorView): T = waitFor("view ${main.resources.getResourceName(id)}") { find<T>(root, id) }

    /**
     * Waits until the adapter holds at least atLeast items and returns the same RecyclerView so
     * calls can chain. For example, filled(9) on home's grid waits for nine or more tiles, and the
     * default 1 only waits for a non-empty list.
     */
    private fun RecyclerView.filled(atLeast: Int = 1): RecyclerView {
        waitFor("rows") { adapter?.itemCount?.takeIf { it >= atLeast } }
        return this
    }

    /**
     * The scroll runs inside the polled block, so it repeats on every try until the position is
     * bound to a ViewHolder.
     */
    private fun RecyclerView.row(position: Int): View = waitFor("row $position") {
        scrollToPosition(position)
        findViewHolderForAdapterPosition(position)
    }.itemView

    /**
     * Goes through row for every adapter position, so each row is scrolled into view before it is
     * read. The !! fails if no adapter is set yet, and first() throws on a row without text.
     */
    private fun RecyclerView.texts(): List<String> = (0 until adapter!!.itemCount).map { texts(row(it)).first() }

    /** Home's page on show, a tab's grid. */
    private fun homePage(): Fragment {
        // The tab count is awaited first, so the pager's current index refers to a real page.
        // instantiateItem for that index is then cast to Fragment.
        val pager = shown<ViewPager>(R.id.home_view_pager_fragment_home)
        waitFor("the tabs") { pager.adapter?.count?.takeIf { it > 0 } }
        return pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment
    }

    /**
     * Idles the looper once without polling, so callers that need loaded content still wait
     * through shown or filled.
     */
    private fun navigate(itemId: Int) {
        main.findViewById<View>(itemId).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeShowsTheCountrysTabsAndOpensOnTopPodcasts() {
        val tabs = shown<TabLayout>(R.id.event_tab_layout_fragment_home)
        waitFor("the tabs") { tabs.tabCount.takeIf { it > 0 } }
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // Only the first five titles are compared; any later tabs go unchecked.
        assertEquals(listOf("FAVORITES", "RECENTS", "Top Podcasts", "New Episodes", "News"), titles.take(5))
        // Index 2, Top Podcasts in the list above, is the tab selected when home opens.
        assertEquals(2, tabs.selectedTabPosition)
        val grid = homePage().requireView().findViewById<RecyclerView>(R.id.grid_recycler_view).filled(9)
        assertEquals("Morning Briefing", texts(grid.row(0)).first())

        // Index 3 is New Episodes, and homePage then returns that tab's page.
        tabs.getTabAt(3)!!.select()
        val episodes = homePage().requireView().findViewById<RecyclerView>(R.id.grid_recycler_view).filled(9)
        assertTrue(texts(episodes.row(0)).isNotEmpty())
    }

    @Test
    fun aGridTapOpensThePodcastsDetailsWithItsEpisodes() {
        val grid = homePage().requireView().findViewById<RecyclerView>(R.id.grid_recycler_view).filled(9)
        grid.row(1).performClick()
        // The title view can exist before its text is set, so this polls until the text is
        // non-empty.
        waitFor("the header") { find<TextView>(main.window.decorView, R.id.tv_title_fragment_podcast_details)?.text?.takeIf { it.isNotEmpty() } }
        assertEquals("Noticias al Día", shown<TextView>(R.id.tv_title_fragment_podcast_details).text.toString())
        assertEquals("Radio Faro", shown<TextView>(R.id.tv_artist_fragment_podcast_details).text.toString())
        val episodes = shown<RecyclerView>(R.id.rv_episodes_fragment_podcast_details).filled(2)
        // Sorted, so the check does not depend on the order of the details list.
        assertEquals(listOf("Abren los mercados", "Llega la tormenta"), episodes.texts().sorted())
    }

    @Test
    fun searchShowsATermsPodcastsAndEpisodes() {
        navigate(R.id.navigation_search)
        val box = shown<EditText>(R.id.et_search_fragment_search)
        box.setText("stor")
        // Sends the search action to the box, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val pager = shown<ViewPager>(R.id.rv_search_results_podcasts_view_pager)
        // Looked up under the pager, so the list found is the podcasts page's and not another
        // screen's view with the same id.
        val podcasts = shown<RecyclerView>(R.id.recycler_view_podcasts, pager).filled()
        assertEquals(listOf("Historias de Imperios"), podcasts.texts())
        // Page 1 holds the episode results. Both pages use recycler_view_podcasts, so its
        // fragment's own view is searched after idling.
        pager.currentItem = 1
        ShadowLooper.idleMainLooper()
        val page = (pager.adapter!!.instantiateItem(pager, 1) as Fragment).requireView()
        val episodes = page.findViewById<RecyclerView>(R.id.recycler_view_podcasts).filled()
        assertEquals(listOf("Storm season begins", "Elevator stories"), episodes.texts())
    }

    @Test
    fun discoveryShowsTopPodcastsTopEpisodesAndOpensCategoriesLanguagesCountries() {
        navigate(R.id.navigation_discover)
        val rows = shown<RecyclerView>(R.id.rv_list_fragment_discovery).filled(5)
        for (position in 0..1) {
            // Rows 0 and 1 each hold a horizontal list, and each must fill to at least nine items.
            val list = rows.row(position).findViewById<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_dicovery_fragment).filled(9)
            assertTrue(texts(list.row(0)).isNotEmpty())
        }
        assertEquals("Morning Briefing", texts(rows.row(0).findViewById<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_dicovery_fragment).row(0)).first())
        // Each row's "More": the country's podcasts, most subscribed first; its latest episodes.
        val more = listOf(listOf("Morning Briefing", "Noticias al Día", "Deep Space Notes"),
            listOf("Abren los mercados", "Markets open higher", "Resumen del clásico"))
        for (position in 0..1) {
            // The discovery list is looked up again on every pass, since going back shows it anew.
            shown<RecyclerView>(R.id.rv_list_fragment_discovery).row(position).findViewById<View>(R.id.b_button_more_popular_podcasts_dicovery_fragment).performClick()
            ShadowLooper.idleMainLooper()
            val names = shown<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical).filled().texts()
            assertEquals(more[position], names.take(3))
            // Going back returns to discovery for the next row.
            main.onBackPressed()
            ShadowLooper.idleMainLooper()
        }
        // Categories, languages, countries: each row opens the list of the country's genres, the
        // languages, the countries; then a genre's (News), a language's (Spanish) and a country's
        // (United Kingdom) podcasts, most subscribed first.
        val expected = listOf(6, 2, 4)
        val english = listOf("Morning Briefing", "Deep Space Notes", "Laugh Track", "Empires and Ashes", "Vinyl Hours",
            "Full Time Talk", "Lab Coffee", "World Desk", "Bedtime Tales")
        val spanish = listOf("Noticias al Día", "Ciencia Fácil", "Risas de Barrio", "Historias de Imperios", "Ritmo Latino",
            "Fútbol Total", "Café con Ciencia", "Mundo Hoy", "Cuentos para Dormir")
        // For each of rows 2 to 4, the index to tap in its list and the names expected after the
        // tap. Index 0 of the genres gives the News podcasts, index 1 of the languages gives the
        // Spanish ones, and index 1 of the countries gives the English ones.
        val picked = listOf(0 to listOf("Morning Briefing", "Noticias al Día", "World Desk", "Mundo Hoy"), 1 to spanish, 1 to english)
        for (position in 2..4) {
            shown<RecyclerView>(R.id.rv_list_fragment_discovery).row(position).performClick()
            ShadowLooper.idleMainLooper()
            val list = shown<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical).filled()
            // position - 2 maps rows 2..4 to indexes 0..2 of expected and picked.
            assertEquals(expected[position - 2], list.adapter!!.itemCount)
            val (row, podcasts) = picked[position - 2]
            list.row(row).performClick()
            ShadowLooper.idleMainLooper()
            // The filter keeps only names in the english or spanish lists, dropping any other row
            // text before the comparison.
            assertEquals(podcasts, shown<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical).filled().texts().filter { it in english + spanish })
            // Two backs: one from the podcasts to the genre, language or country list, and one
            // more to discovery.
            repeat(2) {
                main.onBackPressed()
                ShadowLooper.idleMainLooper()
            }
        }
    }

    @Test
    fun aLanguageWhosePodcastsFailToLoadShowsTheEmptyScreen() {
        navigate(R.id.navigation_discover)
        // Row 3 opens the list of languages.
        shown<RecyclerView>(R.id.rv_list_fragment_discovery).filled(5).row(3).performClick()
        ShadowLooper.idleMainLooper()
        val languages = shown<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical).filled(2)
        // Before the failure, the empty screen's view is not shown.
        assertEquals(null, find<View>(main.window.decorView, R.id.tv_empty_main_activity))
        // With the server stopped, the language's podcast request made by the next tap fails.
        server.stop()
        try {
            languages.row(1).performClick()
            assertEquals(main.getString(R.string.no_info_text), shown<TextView>(R.id.tv_empty_main_activity).text.toString())
            // After the failure, no progress bar is left showing.
            assertEquals(null, find<View>(main.window.decorView, R.id.list_progress_bar))
        } finally {
            // Restarted in finally so the class-wide server is back for the remaining tests, even
            // when an assertion above fails.
            server.restart()
        }
    }

    @Test
    fun theHistoryKeepsAPodcastOpenedTwiceAndDropsTheDetailsItTrims() {
        // Details, its related podcasts, the same details again (each a tap the screens pass on):
        // back twice shows those details.
        for (tap in listOf({ main.onPodcastSelected(101) }, { main.onRelatedPodcastsSelected(101) }, { main.onPodcastSelected(101) },
                main::onBackPressed, main::onBackPressed)) {
            // Each step runs in order, and the looper is idled after it.
            tap()
            ShadowLooper.idleMainLooper()
        }
        waitFor("the details") { find<TextView>(main.window.decorView, R.id.tv_title_fragment_podcast_details)?.text?.takeIf { it.isNotEmpty() } }
        assertEquals("Morning Briefing", shown<TextView>(R.id.tv_title_fragment_podcast_details).text.toString())

        // Then Search, details, Discover, details: the history's limit drops the first details,
        // and the activity drops their fragment too.
        navigate(R.id.navigation_search)
        main.onPodcastSelected(102)
        ShadowLooper.idleMainLooper()
        navigate(R.id.navigation_discover)
        main.onPodcastSelected(103)
        ShadowLooper.idleMainLooper()
        // The tag joins getTagForType(4) with the podcast id, so this looks for the details
        // fragment of podcast 101, the first one opened.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag(NavigationManager.getTagForType(4) + "101"))
    }

    @Test
    fun aSubscriptionMadeInDetailsShowsInMyList() {
        // Discover is open behind: the subscription reloads its top podcasts, and its top episodes
        // stay shown.
        navigate(R.id.navigation_discover)
        val discovery = shown<RecyclerView>(R.id.rv_list_fragment_discovery).filled(5)
        // Waits until row 1's inner list holds nine items before leaving Discover.
        discovery.row(1).findViewById<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_dicovery_fragment).filled(9)
        navigate(R.id.navigation_home)
        // Row 2 of home's grid is the podcast expected in My List below.
        homePage().requireView().findViewById<RecyclerView>(R.id.grid_recycler_view).filled(9).row(2).performClick()
        val subscribe = shown<Button>(R.id.b_subscribe_fragment_podcast_details)
        subscribe.performClick()
        val unsubscribe = main.getString(R.string.podcast_details_unsubscribe_button)
        // The button's label switching to the unsubscribe string marks the subscription as stored.
        waitFor("the subscription") { subscribe.text.toString().takeIf { it == unsubscribe } }
        navigate(R.id.navigation_my_list)
        // My List must show at least four rows; row 3 is the one that holds the subscribed count.
        val rows = shown<RecyclerView>(R.id.rv_list_fragment_my_list).filled(4)
        // The count updates asynchronously, so this polls until row 3's texts include "1".
        waitFor("the subscribed count") { texts(rows.row(3)).takeIf { it.contains("1") } }
        rows.row(3).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Deep Space Notes"), shown<RecyclerView>(R.id.rv_podcast_or_episode_list_vertical).filled().texts())
        navigate(R.id.navigation_discover)
        // Ends by waiting for discovery's row 1 to show its horizontal list again after the
        // reload.
        shown<RecyclerView>(R.id.rv_podcast_list_popular_podcasts_dicovery_fragment, shown<RecyclerView>(R.id.rv_list_fragment_discovery).row(1))
    }
}
