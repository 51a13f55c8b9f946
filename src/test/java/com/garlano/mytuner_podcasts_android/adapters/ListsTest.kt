/*
 * Binds the app's list adapters, the discovery row renders and the player carousel under
 * Robolectric, with no screen around them. Each test builds an adapter with the fragment callback
 * objects below. Those callbacks write the calls they care about into one list of strings, so a
 * single assertion checks both which callbacks fired and in what order. The bound helper creates
 * and binds one holder as a RecyclerView would, so positions, view types and span sizes are
 * checked directly. Picasso and AdManager are set up in @Before, ahead of any binding.
 */
package com.garlano.mytuner_podcasts_android.adapters

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.grid.GridViewEpisodeAdapter
import com.garlano.mytuner_podcasts_android.adapters.grid.PodcastGridAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.BasicEpisodeDownaloadVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.CountryDialogRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.ExtendedPodcastsVerticalRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list_custom.PodcastEpisodesInPlayerAdapter
import com.garlano.mytuner_podcasts_android.adapters.rows.ListAdapter
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.Podcast
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.library.discretescrollview.DiscreteScrollView
import com.garlano.mytuner_podcasts_android.library.discretescrollview.ItemChangeListener
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryEpisodeRowRender
import com.garlano.mytuner_podcasts_android.list_nested.discovery_renders.DiscoveryPodcastRowRender
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment
import com.garlano.mytuner_podcasts_android.util.factories.ViewHolderFactory
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.view.SquareRelativeLayout
import com.garlano.mytuner_podcasts_android.util.TimeUtils
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/** The list adapters bound as their screens bind them: what a row shows, what a tap calls, where ads go. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Made on first use and then reused as the parent of every holder a test creates; it is never
     * attached to a window.
     */
    private val parent by lazy { FrameLayout(app) }
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test
     * and holds only that test's calls.
     */
    private val calls = mutableListOf<String>()

    /**
     * Episode callbacks record only a selection, as "play podcastId/episodeId"; the queries answer
     * false for every id.
     */
    private val episodeListener = object : BaseFragment.EpisodeSelectionInterface {
        override fun onEpisodeRemoved(episodeId: Long) {}
        override fun isEpisodeDownloaded(episodeId: Long) = false
        override fun isEpisodeFavorite(episodeId: Long) = false
        override fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long) { calls += "play $podcastId/$episodeId" }
    }

    /**
     * Podcast callbacks record opening and subscribing as "open id" and "subscribe id"; the other
     * members do nothing or answer false.
     */
    private val podcastListener = object : BaseFragment.PodcastSelectionInterface {
        override fun onPodcastSelected(podcastId: Long) { calls += "open $podcastId" }
        override fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long) {}
        override fun isPodcastEpisodeSelected(podcastId: Long, episodeId: Long) = false
        override fun onPodcastSubscribeClicked(podcastId: Long) { calls += "subscribe $podcastId" }
    }

    @Before
    fun picasso() {
        // On a device Picasso's own content provider gives it the app context; here the test does.
        try { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } catch (alreadySet: IllegalStateException) {}
        // The host activity starts the ads as the main screen does
        AdManager.getInstance().onCreate(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /**
     * Asks the adapter for the view type at that position, creates a holder of that type in parent
     * and binds it, so ad slots and shifted positions show up without a layout pass.
     */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.bound(position: Int): VH =
        createViewHolder(parent, getItemViewType(position)).also { bindViewHolder(it, position) }

    /**
     * Episode i has podcast id 100 + i and episode id 200 + i, so episode 1 is reported as "play
     * 101/201"; only episode 1 gets true as its last argument.
     */
    private fun episode(i: Int) = MinifiedEpisodePOJO(
        "http://127.0.0.1/s$i.png", "http://127.0.0.1/l$i.png", 100L + i, 200L + i, "Episode $i", i == 1
    )

    @Test
    fun episodeGridShowsEpisodesPlaysTheTappedOneAndPutsAnAdRowAfterEveryInterval() {
        // Three columns; the adapter places NativeAdView items among the episodes.
        val adapter = GridViewEpisodeAdapter(episodeListener, WeakReference(app), 3)
        adapter.setItems((0 until 20).map { episode(it) })

        // Three full rows of episodes, then a whole-row ad, then one every best_span_ad_interval (6)
        val ads = (0 until adapter.itemCount).filter { adapter.getItem(it) is NativeAdView }
        // Worked: 20 episodes in 3 columns. Positions 0..8 are three rows and the ad is at 9.
        // Positions 10..15 hold six more episodes and the next ad is at 16. Positions 17..21 hold
        // the last five, which makes 22 items.
        assertEquals(listOf(9, 16), ads)
        assertEquals(22, adapter.itemCount)
        // The ad takes all 3 columns, so it fills a row on its own.
        assertEquals(3, adapter.getSpanSize(9))
        val adRow = adapter.bound(9)
        // The ad row's holder carries the NativeAdView inside its ad_container.
        assertTrue((adRow.itemView.findViewById<ViewGroup>(R.id.ad_container)).getChildAt(0) is NativeAdView)

        // Position 1 comes before the first ad, so it is episode 1, with no shift.
        val row = adapter.bound(1)
        assertEquals("Episode 1", row.itemView.findViewById<TextView>(R.id.tv_episode_title_grid_item_home_tab_fragment).text)
        val play = row.itemView.findViewById<ImageButton>(R.id.ib_play_episode_home_fragment_tab)
        // The expected icon is the downloaded one even though the listener answers false for every
        // id; episode 1 is the only item built with true.
        assertEquals(R.drawable.ic_play_episode_downloaded, shadowOf(play.drawable).createdFromResId)
        // A tap anywhere on the row plays the episode and reports its podcast and episode ids.
        row.itemView.performClick()
        assertEquals(listOf("play 101/201"), calls)
    }

    @Test
    fun downloadedListShowsEachDownloadAndPlaysIt() {
        val adapter = BasicEpisodeDownaloadVerticalRecyclerViewAdapter(episodeListener, WeakReference(app))
        adapter.setApp(app)
        // Item k has podcast id 300 + k and episode id 400 + k.
        adapter.setItems((0 until 7).map { BasicVerticalEpisodePOJO(300L + it, "Show $it", "http://127.0.0.1/s.png", null, 400L + it, "Download $it", true) })

        // Position 3 holds a SquareRelativeLayout instead of a download row, so from there on each
        // position is one ahead of its item.
        assertTrue(adapter.bound(3).itemView is SquareRelativeLayout)
        // Position 4 therefore shows item 3: "Download 3" from "Show 3", played as 303/403.
        val row = adapter.bound(4)
        assertEquals("Download 3", row.itemView.findViewById<TextView>(R.id.tv_title_basic_episode_vertical_list_row).text)
        assertEquals("Show 3", row.itemView.findViewById<TextView>(R.id.tv_artist_basic_episode_vertical_list_row).text)
        row.itemView.performClick()
        assertEquals(listOf("play 303/403"), calls)
    }

    @Test
    fun podcastGridCellOpensThePodcastAndItsButtonSubscribes() {
        val adapter = PodcastGridAdapter(podcastListener, WeakReference(app), 3)
        adapter.setApp(app)
        // Podcast k has id 10 + k; position 2 is podcast 12, with no ad slot before it.
        adapter.setItems((0 until 4).map { MinifiedPodcastPOJO(10L + it, "Podcast $it", "Artist", "http://127.0.0.1/s.png", "http://127.0.0.1/l.png", null) })

        val cell = adapter.bound(2)
        assertEquals("Podcast 2", cell.itemView.findViewById<TextView>(R.id.tv_podcast_title_grid_item_home_tab_fragment).text)
        val subscribe = cell.itemView.findViewById<ImageButton>(R.id.ib_subscribe_podcast_home_fragment_tab)
        // The cell starts with the unsubscribed icon.
        assertEquals(R.drawable.ic_subscribe_off, shadowOf(subscribe.drawable).createdFromResId)
        cell.itemView.performClick()
        subscribe.performClick()
        // The cell and its button report separately, in the order they were tapped: the cell opens
        // the podcast, the button subscribes.
        assertEquals(listOf("open 12", "subscribe 12"), calls)
    }

    @Test
    fun podcastListPutsAnAdSlotAfterTheThirdRowThenAfterEveryInterval() {
        val adapter = ExtendedPodcastsVerticalRecyclerViewAdapter(podcastListener, WeakReference(app))
        adapter.setItems((0 until 14).map { Podcast(20L + it, "Podcast $it", "Artist $it", "http://127.0.0.1/s.png", "http://127.0.0.1/l.png", 5, 7, null) })

        // Ad slots are the positions whose view type differs from that of position 0, which is a
        // podcast row.
        val ads = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != adapter.getItemViewType(0) }
        // Worked: 14 podcasts. Rows are at 0..2, a slot at 3, six podcasts at 4..9, a slot at 10,
        // and the last five at 11..15.
        assertEquals(listOf(3, 10), ads)
        // Position 4 is the first row after the slot: podcast index 3, id 23.
        val row = adapter.bound(4)
        assertEquals("Podcast 3", row.itemView.findViewById<TextView>(R.id.tv_podcast_title_extended_podcast_row).text)
        assertEquals("Artist 3", row.itemView.findViewById<TextView>(R.id.tv_podcast_artist_extended_podcast_row).text)
        // Only the subscribe button is tapped, so no open is recorded.
        row.itemView.findViewById<ImageButton>(R.id.ib_subscribe_podcast_extended_podcast_list_row).performClick()
        assertEquals(listOf("subscribe 23"), calls)
    }

    @Test
    fun playerPageReportsItsButtonsAndTheSeekBarsRelease() {
        // Records each player action with its ids; progress changes are not recorded, and options
        // clicks answer true without recording anything.
        val player = object : PodcastEpisodesInPlayerAdapter.PlayerEpisodeSelectionInterface {
            override fun onEpisodeProgressChanged(episodeId: Long, pogressInSec: Int, bufferedProgressInSec: Int) {}
            override fun onEpisodeClicked(podcastId: Long, episodeId: Long) { calls += "episode $podcastId/$episodeId" }
            override fun onShareEpisode(episodeId: Long) { calls += "share $episodeId" }
            override fun onEpisodeOptionsClicked(podcastId: Long, episodeId: Long) = true
            override fun onEpisodeSeekTo(episodeId: Long, seekPosition: Long) { calls += "seek $episodeId to $seekPosition" }
            override fun onEpisodeListChanged(isEnabled: Boolean) { calls += "list $isEnabled" }
            override fun onAlarmClicked() { calls += "alarm" }
            override fun onSnoozeClicked() { calls += "snooze" }
        }
        val adapter = PodcastEpisodesInPlayerAdapter(player)
        // Podcast 7, episode 70, with 600 as the length argument.
        adapter.addPlayerEpisode(PodcastEpisode(7, 70, "Pilot", "http://127.0.0.1/a.wav", 600, "Mon, 02 Mar 2020 10:00:00 +0000", 0, false))
        // This call records "list true", the first entry in the expected order.
        adapter.enableListAndNotify()
        val page = adapter.bound(0)
        assertEquals("Pilot", page.nameView.text)
        // With 150 as the position and 600 as the length, the end label shows 600 - 150 = 450,
        // formatted by TimeUtils with a minus sign in front.
        adapter.updateMaxPlayerEpisodeSeekBar(page, 0, 150, 200, 600)
        assertEquals("-" + TimeUtils.formatDuration(450), page.endTimeView.text)

        page.itemView.findViewById<View>(R.id.b_alarm_activity_main_player_max_dsv_episode_item).performClick()
        page.shareButton.performClick()
        page.itemView.performClick()
        // Setting progress in code is not fromUser, so MediaSeekBar reports no progress change;
        // only the release below reports a seek.
        page.seekBar.progress = 300
        // Calls the release handler directly, as lifting a finger would; MediaSeekBar sends its
        // episode id 70 and the progress 300 as a Long.
        page.seekBar.onStopTrackingTouch(page.seekBar)
        assertEquals(listOf("list true", "alarm", "share 70", "episode 7/70", "seek 70 to 300"), calls)
    }

    @Test
    fun countryDialogHighlightsTheCurrentCountryAndHandsOnTheTappedOne() {
        val chosen = mutableListOf<Country>()
        // "es" is the current country code, which decides the highlighted row.
        val adapter = CountryDialogRecyclerViewAdapter(object : CountryDialogRecyclerViewAdapter.ToolbarCountrySelectionFragmentDialogInterface {
            override fun listCountrySelected(country: Country) { chosen += country }
        }, "es")
        val countries = listOf(Country("us", "United States", "http://127.0.0.1/us.png"), Country("es", "Spain", "http://127.0.0.1/es.png"))
        adapter.setCountries(countries)

        // Rows for other countries have no background at all.
        assertEquals(null, adapter.bound(0).itemView.background)
        val spain = adapter.bound(1)
        // The current country's row gets a ColorDrawable in background_gray.
        assertEquals(app.getColor(R.color.background_gray), (spain.itemView.background as ColorDrawable).color)
        assertEquals("Spain", spain.countryText.text)
        // A tap hands back the whole Country object, not just its code.
        spain.itemView.performClick()
        assertEquals(listOf(countries[1]), chosen)
    }

    @Test
    fun discoveryRowsFilledBeforeBindingShowTheirStripsAndMoreButtons() {
        val podcasts = DiscoveryPodcastRowRender("Top podcasts", podcastListener, object : DiscoveryFragment.DiscoveryTopPodcastMoreButtonInterface {
            override fun onTopPodcastsMoreClicked() { calls += "more podcasts" }
        })
        // Only the podcast row gets a callback for its more button; the episode row gets null.
        val episodes = DiscoveryEpisodeRowRender("Top episodes", episodeListener, null)
        // The server may answer before the rows are on screen
        podcasts.setPodcasts(listOf(MinifiedPodcastPOJO(1, "Podcast", "Artist", "http://127.0.0.1/s.png", "http://127.0.0.1/l.png", null)))
        episodes.setEpisodes((0 until 2).map { episode(it) })
        // The progress bar is shown before binding, yet the episode strip is still expected to
        // hold both items.
        episodes.showProgressBar()
        val rows = ListAdapter()
        // The renders reach the row adapter only after their data is set, so binding has to use
        // the data each render already holds.
        rows.setRows(listOf(podcasts, episodes))

        val podcastRow = rows.bound(0) as ViewHolderFactory.ViewHolderDiscoveryTopPodcastRow
        assertEquals("Top podcasts", podcastRow.title.text)
        // The nested podcast list holds the single podcast set above.
        assertEquals(1, podcastRow.rvPodcastList.adapter!!.itemCount)
        podcastRow.button.performClick()
        val episodeRow = rows.bound(1) as ViewHolderFactory.ViewHolderDiscoveryTopEpisodeRow
        assertEquals(2, episodeRow.rvEpisodeList.adapter!!.itemCount)
        // Only the podcast row's more button was tapped, and no item in either strip was selected.
        assertEquals(listOf("more podcasts"), calls)
    }

    @Test
    fun playerCarouselSettlesOnTheSwipedPageAndReportsIt() {
        val carousel = DiscreteScrollView(app)
        val current = mutableListOf<Int>()
        // Both callbacks add to the same list, so its length counts every report of either kind.
        carousel.setItemChangeListener(object : ItemChangeListener {
            override fun onItemChanged(position: Int) { current += position }
            override fun onItemSwitched(position: Int) { current += position }
        })
        carousel.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(app)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = "page $position" }
        }
        // An exact 1000 x 500 size, so each page is laid out 1000 wide.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 1000, 500)
        // At rest only the current page is laid out.
        assertEquals(1, carousel.childCount)
        assertEquals(1000, carousel.getChildAt(0).width)

        // A drag of 600 pixels, 60% of a page, makes page 1 current.
        carousel.scrollBy(600, 0)
        assertEquals(1, carousel.currentItem)
        // Page 1 is reported once, although the listener has two callbacks.
        assertEquals(listOf(1), current)
        // Both pages share the screen mid-swipe
        assertEquals(listOf("page 0", "page 1"), (0 until carousel.childCount).map { (carousel.getChildAt(it) as TextView).text.toString() })

        // Held still (a drag on the seek bar): no page change, and never past the last page
        carousel.setScrollingEnabled(false)
        // With scrolling off, even a full page width moves nothing.
        carousel.scrollBy(1000, 0)
        assertEquals(1, carousel.currentItem)
        carousel.setScrollingEnabled(true)
        // 5000 pixels would be five pages past page 1; the carousel stops at the last page, 2.
        carousel.scrollBy(5000, 0)
        assertEquals(2, carousel.currentItem)
        // The first laid-out child starts at the left edge, so the carousel rests exactly on a
        // page.
        assertEquals(0, carousel.getChildAt(0).left)
    }
}
