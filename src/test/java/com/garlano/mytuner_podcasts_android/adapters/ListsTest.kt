package com.garlano.mytuner_podcasts_android.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.grid.GridViewEpisodeAdapter
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.ads.common.nativead.NativeAdView
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.library.discretescrollview.DiscreteScrollView
import com.garlano.mytuner_podcasts_android.library.discretescrollview.ItemChangeListener
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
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
    private val parent by lazy { FrameLayout(app) }
    private val calls = mutableListOf<String>()

    private val episodeListener = object : BaseFragment.EpisodeSelectionInterface {
        override fun onEpisodeRemoved(episodeId: Long) {}
        override fun isEpisodeDownloaded(episodeId: Long) = false
        override fun isEpisodeFavorite(episodeId: Long) = false
        override fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long) { calls += "play $podcastId/$episodeId" }
    }

    @Before
    fun picasso() {
        // On a device Picasso's own content provider gives it the app context; here the test does.
        try { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } catch (alreadySet: IllegalStateException) {}
        // The host activity starts the ads as the main screen does
        AdManager.getInstance().onCreate(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.bound(position: Int): VH =
        createViewHolder(parent, getItemViewType(position)).also { bindViewHolder(it, position) }

    private fun episode(i: Int) = MinifiedEpisodePOJO(
        "http://127.0.0.1/s$i.png", "http://127.0.0.1/l$i.png", 100L + i, 200L + i, "Episode $i", i == 1
    )

    @Test
    fun episodeGridShowsEpisodesPlaysTheTappedOneAndPutsAnAdRowAfterEveryInterval() {
        val adapter = GridViewEpisodeAdapter(episodeListener, WeakReference(app), 3)
        adapter.setItems((0 until 20).map { episode(it) })

        // Three full rows of episodes, then a whole-row ad, then one every best_span_ad_interval (6)
        val ads = (0 until adapter.itemCount).filter { adapter.getItem(it) is NativeAdView }
        assertEquals(listOf(9, 16), ads)
        assertEquals(22, adapter.itemCount)
        assertEquals(3, adapter.getSpanSize(9))
        val adRow = adapter.bound(9)
        assertTrue((adRow.itemView.findViewById<ViewGroup>(R.id.ad_container)).getChildAt(0) is NativeAdView)

        val row = adapter.bound(1)
        assertEquals("Episode 1", row.itemView.findViewById<TextView>(R.id.tv_episode_title_grid_item_home_tab_fragment).text)
        val play = row.itemView.findViewById<android.widget.ImageButton>(R.id.ib_play_episode_home_fragment_tab)
        assertEquals(R.drawable.ic_play_episode_downloaded, shadowOf(play.drawable).createdFromResId)
        row.itemView.performClick()
        assertEquals(listOf("play 101/201"), calls)
    }

    @Test
    fun playerCarouselSettlesOnTheSwipedPageAndReportsIt() {
        val carousel = DiscreteScrollView(app)
        val current = mutableListOf<Int>()
        carousel.setItemChangeListener(object : ItemChangeListener {
            override fun onItemChanged(position: Int) { current += position }
            override fun onItemSwitched(position: Int) { current += position }
        })
        carousel.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(app)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = "page $position" }
        }
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        carousel.layout(0, 0, 1000, 500)
        assertEquals(1, carousel.childCount)
        assertEquals(1000, carousel.getChildAt(0).width)

        carousel.scrollBy(600, 0)
        assertEquals(1, carousel.currentItem)
        assertEquals(listOf(1), current)
        // Both pages share the screen mid-swipe
        assertEquals(listOf("page 0", "page 1"), (0 until carousel.childCount).map { (carousel.getChildAt(it) as TextView).text.toString() })

        // Held still (a drag on the seek bar): no page change, and never past the last page
        carousel.setScrollingEnabled(false)
        carousel.scrollBy(1000, 0)
        assertEquals(1, carousel.currentItem)
        carousel.setScrollingEnabled(true)
        carousel.scrollBy(5000, 0)
        assertEquals(2, carousel.currentItem)
        assertEquals(0, carousel.getChildAt(0).left)
    }
}
