/*
 * Ties the screens' callbacks to a NavigationManager and to a media-browser connection with the
 * player service. Picking an episode runs EpisodeSelectedCoroutine. The view model's episodes
 * event reaches the activity through PodcastEpisodesObserver, and loadEpisodes fills the carousel
 * and hands the list to SetDataInPlayerCoroutine. The connection is opened in onStart and closed
 * in onStop. Once connected, controllerCallback keeps the play button, the shown episode and a
 * once-a-second seek-bar poll in step with the service. The broadcast receiver stays registered
 * from onCreate to onDestroy. The public state fields and the inner PlayerStore are shared with
 * the ui helpers and the receiver, which read and change them.
 */
package com.garlano.mytuner_podcasts_android.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.format.DateUtils
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryCategoryListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryCountryListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list.DiscoveryLanguageListRecyclerViewAdapter
import com.garlano.mytuner_podcasts_android.adapters.list_custom.PodcastEpisodesInPlayerAdapter
import com.garlano.mytuner_podcasts_android.ads.AdManager
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.api.model.Language
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import com.garlano.mytuner_podcasts_android.connectivity.MainRepository
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.favorites.FavoritesManager
import com.garlano.mytuner_podcasts_android.library.discretescrollview.DiscreteScrollView
import com.garlano.mytuner_podcasts_android.library.discretescrollview.ItemChangeListener
import com.garlano.mytuner_podcasts_android.managers.download.DownloadRepository
import com.garlano.mytuner_podcasts_android.managers.player.contentcatalogs.PodcastEpisodesInPlayerCatalog
import com.garlano.mytuner_podcasts_android.navigation.NavigationManager
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService
import com.garlano.mytuner_podcasts_android.services.player.connection.MediaBrowserHelper
import com.garlano.mytuner_podcasts_android.ui.base.BaseFragment
import com.garlano.mytuner_podcasts_android.ui.country_dialog.ToolBarCountrySelectionDialogFragment
import com.garlano.mytuner_podcasts_android.ui.discovery.DiscoveryFragment
import com.garlano.mytuner_podcasts_android.ui.episode_options_dialog.EpisodeExtraOptionsDialogFragment
import com.garlano.mytuner_podcasts_android.ui.my_list.MyListFragment
import com.garlano.mytuner_podcasts_android.ui.podcast_details.PodcastDetailsFragment
import com.garlano.mytuner_podcasts_android.ui.settings.SettingsFragment
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.factories.ViewModelFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The host of every screen: the toolbar (title, back, country), the bottom navigation, the
 * screens' container, the ad container and the player (a mini bar and the episode carousel), with
 * the connection to the player service. A push notification opens it on a podcast and episode.
 */
class MainActivity : AppCompatActivity(),
    NavigationManager.NavigationListener,
    BaseFragment.PodcastSelectionInterface,
    BaseFragment.EpisodeSelectionInterface,
    MyListFragment.MyListNewEpisodeSelectionInterface,
    MyListFragment.MyListDownloadedSelectionInterface,
    MyListFragment.MyListSubscribedSelectionInterface,
    MyListFragment.MyListInProgressEpisodesMoreButtonInterface,
    DiscoveryFragment.DiscoveryTopPodcastMoreButtonInterface,
    DiscoveryFragment.DiscoveryTopEpisodesMoreButtonInterface,
    DiscoveryFragment.DiscoveryCategorySelectionInterface,
    DiscoveryFragment.DiscoveryLanguageSelectionInterface,
    DiscoveryFragment.DiscoveryCountrySelectionInterface,
    DiscoveryCategoryListRecyclerViewAdapter.GenreSelectionFragmentDiscoveryCategoryInterface,
    DiscoveryLanguageListRecyclerViewAdapter.LanguageSelectionFragmentDicoveryLanguageInterface,
    DiscoveryCountryListRecyclerViewAdapter.CountrySelectionFragmentDicoveryInterface,
    PodcastDetailsFragment.PodcastRelatedInterface,
    ToolBarCountrySelectionDialogFragment.CountryDialogInterface,
    EpisodeExtraOptionsDialogFragment.EpisodeExtraOptionInterface,
    SettingsFragment.Settings,
    PodcastEpisodesInPlayerAdapter.PlayerEpisodeSelectionInterface {

    /**
     * Assigned in onCreate after the view-model observers that use it are registered; LiveData
     * delivers to them only once the activity is started, by which time it is set.
     */
    private lateinit var navigationManager: NavigationManager
    /**
     * Holds the current podcast and episode; PlayerStore reads and writes them only through this
     * view model.
     */
    private lateinit var mainViewModel: MainViewModel
    /**
     * Takes the subscribe toggles; its refresh and toast events are observed in onCreate.
     */
    private lateinit var mainFavoriteViewModel: MainFavoriteViewModel
    /**
     * The carousel's pages: loadEpisodes resets and refills it, ImageLoader gives it the artwork
     * URL, and updateSeekBar gives it positions.
     */
    private lateinit var episodesAdapter: PodcastEpisodesInPlayerAdapter
    private lateinit var dsvEpisodes: DiscreteScrollView
    /**
     * Registered once for each of RECEIVER_ACTIONS in onCreate and unregistered in onDestroy, so
     * it also hears broadcasts while the activity is stopped.
     */
    private val receiver = MainActivityReceiver(this)
    /**
     * Main-looper handler: it runs progressUpdater and is the ResultReceiver's handler, so the
     * service's seek-bar answers are handled on the UI thread where views may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last state pushed by controllerCallback; null until the first connection, which the play
     * button treats as not playing.
     */
    private var playbackState: PlaybackStateCompat? = null
    /**
     * Remembered on each subscribe toggle so the snackbar's retry can toggle the same podcast
     * again.
     */
    private var lastToggledPodcastId: Long? = null

    // The player's state, read and written by the ui/ helpers (EpisodeSelectedCoroutine,
    // SetDataInPlayerCoroutine, PodcastEpisodesObserver, MainActivityReceiver).
    val playerCatalog: PodcastEpisodesInPlayerCatalog
        get() = MyTunerPodcastApp.getInstance().playerPodcastEpisodesCatalog
    /**
     * Every command goes through getTransportControls() with ?., so while disconnected the command
     * is skipped.
     */
    val playerController = PlayerConnection()
    val store = PlayerStore()
    val imageLoader = ImageLoader()
    /**
     * Zero means no episode. Set by loadEpisodes, by carousel taps and by the service's metadata;
     * playCurrent sends it as the media id.
     */
    var currentEpisodeId: Long = 0
    /**
     * loadEpisodes sets it to the chosen episode's id.
     */
    var currentPlaylistId: Long? = null
    var selectedEpisodeId: Long? = null
    var isSelectionPending = false
    /**
     * loadEpisodes cancels it before starting a new run, so a previous run cannot keep filling the
     * player after a new podcast is chosen.
     */
    var setDataJob: Job? = null

    /**
     * The order matters: the observers come first, then the navigation the notification intent
     * needs, then the listeners, the receivers and the ads, and the notification intent last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // One factory serves both view models, which ViewModelProviders scopes to this activity so
        // they outlive a rotation.
        val factory = ViewModelFactory.getInstance(application)
        mainViewModel = ViewModelProviders.of(this, factory).get(MainViewModel::class.java)
        mainFavoriteViewModel = ViewModelProviders.of(this, factory).get(MainFavoriteViewModel::class.java)
        // The episodes the view model loads reach the player through this observer.
        mainViewModel.getEpisodesEvent().observe(this, PodcastEpisodesObserver(this))
        // An event whose content is already handled yields null and is skipped.
        mainFavoriteViewModel.refreshViewFavorites.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let { navigationManager.refreshViewFavorite(it) }
        })
        mainFavoriteViewModel.toast.observe(this, Observer { event -> event.getContentIfNotHandled()?.let { showToast(it) } })

        // Given the saved bundle, it restores the screens kept by storeState in
        // onSaveInstanceState.
        navigationManager = NavigationManager(this, supportFragmentManager)
        navigationManager.onCreate(savedInstanceState)

        // The listener returns true for every item, including ids not matched, so the tapped item
        // is always shown as selected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation_main_activity).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> navigationManager.changeToHomeFragment()
                R.id.navigation_search -> navigationManager.changeToSearchFragment()
                R.id.navigation_my_list -> navigationManager.changeToMyListFragment()
                R.id.navigation_discover -> navigationManager.changeToDicosveryFragment()
                R.id.navigation_settings -> navigationManager.changeToSettingsFragment()
            }
            true
        }
        // Tapping the empty-state message only hides it.
        findViewById<View>(R.id.tv_empty_main_activity).setOnClickListener { it.visibility = View.GONE }

        // The player: the mini bar opens and closes the carousel of the podcast's episodes.
        episodesAdapter = PodcastEpisodesInPlayerAdapter(this)
        dsvEpisodes = findViewById(R.id.dsv_episodes_main_activity)
        dsvEpisodes.adapter = episodesAdapter
        dsvEpisodes.addOnItemTouchListener(ScrollTouchListener(dsvEpisodes))
        // When a page settles, the seek bar is refreshed for the episode the service is playing.
        dsvEpisodes.setItemChangeListener(object : ItemChangeListener {
            override fun onItemChanged(position: Int) = updateSeekBar()
            override fun onItemSwitched(position: Int) {}
        })
        // The title toggles the carousel between shown and gone.
        findViewById<View>(R.id.tv_player_title_main_activity).setOnClickListener {
            dsvEpisodes.visibility = if (dsvEpisodes.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // The opened carousel binds its pages at zero; once laid out they take the player's position.
            if (dsvEpisodes.visibility == View.VISIBLE) dsvEpisodes.doOnNextLayout { updateSeekBar() }
        }
        // The choice rests on the last pushed state: only STATE_PLAYING pauses. A null, paused,
        // buffering or stopped state sends play.
        findViewById<Button>(R.id.b_play_pause_main_activity).setOnClickListener {
            if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                playerController.getTransportControls()?.pause()
            } else {
                playerController.getTransportControls()?.play()
            }
        }

        val broadcastSenderManager = BroadcastSenderManager.getInstance()
        // Each action is registered for the same receiver, which tells the actions apart.
        for (action in RECEIVER_ACTIONS) {
            broadcastSenderManager.registerBroadcastReceiver(receiver, action, this)
        }
        // Runs on every creation, rotation included; the per-day session check keeps it from
        // asking more than once a day.
        askForRatingIfDue()

        AdManager.getInstance().onCreate(this)
        // Runs last because it needs navigationManager to open the podcast.
        openFromNotification(intent)
    }

    /**
     * A notification tapped while the activity exists arrives here. getIntent is not replaced;
     * only this intent is read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openFromNotification(intent)
    }

    /** A push notification carries the podcast to open and the episode to play. */
    private fun openFromNotification(intent: Intent?) {
        // A missing extra reads as 0L, as does a null intent, and 0 means there is nothing to
        // open.
        val podcastId = intent?.getLongExtra("podcast_id", 0L) ?: 0L
        if (podcastId == 0L) return
        navigationManager.changeToPodcastDetails(podcastId)
        val episodeId = intent?.getLongExtra("episode_id", 0L) ?: 0L
        // The episode plays only when its id is nonzero; the podcast page is opened either way.
        if (episodeId != 0L) onPodcastEpisodeSelected(podcastId, episodeId)
    }

    override fun onStart() {
        super.onStart()
        // Connects on every start; the connection's onConnected pushes the current metadata and
        // state at once.
        playerController.connect()
        AdManager.getInstance().onStart(this, R.id.ad_container_main_activity)
    }

    override fun onStop() {
        super.onStop()
        // The polling chain is stopped before disconnecting, so no seek-bar command is sent while
        // stopped.
        handler.removeCallbacks(progressUpdater)
        playerController.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registrations in onCreate, covering every action with the one receiver.
        BroadcastSenderManager.getInstance().unregisterBroadcastReceiver(receiver, this)
        AdManager.getInstance().onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the screens that navigationManager.onCreate restores.
        navigationManager.storeState(outState)
    }

    /**
     * Fragments on the support back stack, the dialogs among them, are popped first. At the root
     * the activity's own handling runs; otherwise the navigation manager steps back in its own
     * stack.
     */
    override fun onBackPressed() {
        when {
            // The dialogs are added to the back stack.
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            navigationManager.isAtRoot() -> super.onBackPressed()
            else -> navigationManager.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_activity_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow follows the same order as the back button.
            android.R.id.home -> onBackPressed()
            // The dialog gets the stored country's code, which is null when none is stored.
            R.id.action_country_main_activity -> navigationManager.openCountrySelectionDialog(
                PreferencesHelper.getInstance(application).getSelectedCountry()?.countryCode)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /*==============================================================================================
     * Toolbar title: the screen below the one on show, as a back label
     *============================================================================================*/
    override fun updateTitle(title: String) {
        // A new screen hides the empty-state message and shows the up arrow with the given title.
        findViewById<View>(R.id.tv_empty_main_activity).visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
    }

    /**
     * At a root screen the up arrow is hidden and the app's name is shown.
     */
    override fun resetTitle() {
        findViewById<View>(R.id.tv_empty_main_activity).visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.title = getString(R.string.app_name)
    }

    /*==============================================================================================
     * Screens' selections
     *============================================================================================*/
    override fun onPodcastSelected(podcastId: Long) = navigationManager.changeToPodcastDetails(podcastId)

    /**
     * Both ids reach EpisodeSelectedCoroutine through loadEpisode.
     */
    override fun onPodcastEpisodeSelected(podcastId: Long, episodeId: Long) = loadEpisode(podcastId, episodeId)

    /**
     * Both ids must match, so the same episode id under another podcast does not count as
     * selected.
     */
    override fun isPodcastEpisodeSelected(podcastId: Long, episodeId: Long): Boolean =
        store.currentPodcastId == podcastId && store.currentEpisodeId == episodeId

    /**
     * The current subscription state goes along with the id; the text fields are left empty.
     */
    override fun onPodcastSubscribeClicked(podcastId: Long) {
        lastToggledPodcastId = podcastId
        val isSubscribed = FavoritesManager.getInstance(application).isFavorite(podcastId)
        mainFavoriteViewModel.addOrRemoveFavorites(GenericVerticalListPodcastPOJO(podcastId, "", "", "", isSubscribed))
    }

    override fun onEpisodeRemoved(episodeId: Long) = deleteEpisodeDownload(episodeId)

    override fun isEpisodeDownloaded(episodeId: Long): Boolean =
        DownloadRepository.getInstance(application).isEpisodeDownloaded(episodeId)

    /**
     * Gives the player-selection check for the player's current podcast.
     */
    override fun isEpisodeFavorite(episodeId: Long): Boolean = isPodcastEpisodeSelected(store.currentPodcastId, episodeId)

    override fun onNewEpisodeSelected() = navigationManager.changeToMyListNewEpisodeFragment()

    override fun onDownloadedSelected() = navigationManager.changeToMyListDownloadFragment()

    override fun onSubscribedSelected() = navigationManager.changeToMyListSubscribedEpisodesFragment()

    override fun onMoreInProgressClicked() = navigationManager.changeToMyListInProgressFragment()

    override fun onTopPodcastsMoreClicked() = navigationManager.changeToShowMoreTopPodcastFragment()

    override fun onTopEpisodesMoreClicked() = navigationManager.changeToShowMoreTopEpisodesFragment()

    override fun onCategorySelected() = navigationManager.changeToDicosveryCategoryFragment()

    override fun onLanguageSelected() = navigationManager.changeToDiscoveryLanguageFragment()

    override fun onCountrySelected() = navigationManager.changeToDiscoveryCountryFragment()

    /**
     * The genre's name goes along with its id for the list screen.
     */
    override fun listGenreSelected(genre: Genre) =
        navigationManager.changeToDiscoveryCategoryGenresPodcastList(genre.genreId, genre.name)

    override fun listLanguageSelected(language: Language) =
        navigationManager.changeToDiscoveryLanguageTopPodcastsFragment(language.languageId, language.name)

    override fun listCountrySelected(country: Country) =
        navigationManager.changeToDiscoveryCountryTopPodcastsFragment(country.countryCode, country.name)

    override fun onRelatedPodcastsSelected(podcastId: Long) = navigationManager.changeToPodcastRelated(podcastId)

    /** The toolbar's country: stored, then home and discovery reload for it. */
    override fun onCountrySelected(country: Country) {
        // Stored before the broadcast, so receivers that read the preference see the new country.
        PreferencesHelper.getInstance(application).setSelectedCountry(country)
        val broadcastSenderManager = BroadcastSenderManager.getInstance()
        broadcastSenderManager.sendBroadcast(broadcastSenderManager.createCountryChangedIntent(), this)
    }

    /*==============================================================================================
     * An episode's options
     *============================================================================================*/
    override fun markEpisodePlayed(episodeId: Long) {
        // Each call launches on a fresh main-thread scope that nothing else holds or cancels.
        CoroutineScope(Dispatchers.Main).launch {
            // with makes the helper the receiver, so its invoke runs on the launch's scope.
            with(MarkEpisodeAsPlayedCoroutine(application, episodeId)) { this@launch.invoke() }
        }
    }

    override fun shareEpisode(episodeId: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            val repository = MainRepository.getInstance(application)
            // An episode lookup that is not Ok ends without sharing. A failed podcast lookup still
            // shares, with an empty name.
            val episode = (repository.getEpisode(episodeId) as? GenericViewResult.Ok)?.value ?: return@launch
            val podcast = (repository.getPodcastDetails(episode.podcastId) as? GenericViewResult.Ok)?.value?.podcastDetail
            NetworkUtils.shareEpisode(this@MainActivity, podcast?.name ?: "", episode.title)
        }
    }

    override fun downloadEpisode(episodeId: Long, podcastId: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            // The podcast and the episode are kept locally first, as a push's download does, so the downloads list shows them.
            val episode = MainRepository.getInstance(application).storeEpisode(episodeId, podcastId)
            // Nothing downloads when the episode could not be stored or has no media URL.
            val mediaUrl = episode?.mediaUrl ?: return@launch
            // A null title is sent as an empty string.
            MyTunerPodcastApp.getInstance().getDownloadTracker().startDownload(episodeId, podcastId, episode.title ?: "", Uri.parse(mediaUrl))
        }
    }

    override fun deleteEpisodeDownload(episodeId: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            // Only episodes with a download record can be deleted; the id as a string is the key
            // passed to the tracker.
            val download = DownloadRepository.getInstance(application).getEpisode(episodeId) ?: return@launch
            MyTunerPodcastApp.getInstance().getDownloadTracker().startDelete(episodeId.toString(), download.title_episode, Uri.parse(download.url ?: ""))
        }
    }

    /*==============================================================================================
     * Settings that reach the player
     *============================================================================================*/
    override fun onVoiceBoostChanged() {
        // The action name is matched by the player service, which changes the audio itself.
        playerController.getTransportControls()?.sendCustomAction("CMD_AUDIO_VOICE_BOOST", null)
    }

    override fun setSnoozeTimer(value: Long) {
        // The value goes through as given, under the service's sleep-timer key.
        playerController.getTransportControls()?.sendCustomAction("CMD_SET_MEDIA_SERVICE_SLEEP_TIMER", Bundle().apply {
            putLong("com.garlano.mytuner_podcasts_android.services.player.podcast_player_media_browser_service.EXTRA_SLEEP_TIMER_MIN", value)
        })
    }

    /*==============================================================================================
     * The player carousel
     *============================================================================================*/
    override fun onEpisodeProgressChanged(episodeId: Long, pogressInSec: Int, bufferedProgressInSec: Int) {}

    /**
     * Tapping the episode that is playing pauses it. Any other tap, the paused current episode
     * included, makes it current and plays it from its media id.
     */
    override fun onEpisodeClicked(podcastId: Long, episodeId: Long) {
        if (episodeId == currentEpisodeId && playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            playerController.getTransportControls()?.pause()
        } else {
            currentEpisodeId = episodeId
            playCurrent()
        }
    }

    override fun onShareEpisode(episodeId: Long) = shareEpisode(episodeId)

    override fun onEpisodeOptionsClicked(podcastId: Long, episodeId: Long): Boolean {
        // Passes the store's current podcast, not the podcastId parameter. Returning true marks
        // the click as handled.
        navigationManager.openEpisodeExtraOptionsDialog(episodeId, store.currentPodcastId)
        return true
    }

    override fun onEpisodeSeekTo(episodeId: Long, seekPosition: Long) {
        // The carousel works in seconds and the service in milliseconds: a seek to 90 becomes
        // 90000.
        playerController.getTransportControls()?.seekTo(seekPosition * 1000)
    }

    /**
     * The mini player is shown while the carousel list is enabled and hidden when it is not.
     */
    override fun onEpisodeListChanged(isEnabled: Boolean) = setPlayerVisible(isEnabled)

    override fun onAlarmClicked() = navigationManager.changeToSettingsFragment()

    /**
     * Uses the stored sleep-timer value, as a Long.
     */
    override fun onSnoozeClicked() = setSnoozeTimer(PreferencesHelper.getInstance(application).getPlayerSleepTimer().toLong())

    /*==============================================================================================
     * What the ui/ helpers and the receiver call
     *============================================================================================*/
    fun loadEpisode(podcastId: Long, episodeId: Long) {
        // EpisodeSelectedCoroutine is called as a function, with the activity to read and change
        // the player state.
        CoroutineScope(Dispatchers.Main).launch { EpisodeSelectedCoroutine(this@MainActivity, podcastId, episodeId)() }
    }

    /** The podcast's episodes arrived: the carousel shows them and the player is given them. */
    fun loadEpisodes(episodes: List<PodcastEpisode>, episode: PodcastEpisode) {
        CoroutineScope(Dispatchers.Main).launch {
            // The previous player run is cancelled first, so only the newest list is set in the
            // player.
            setDataJob?.cancel()
            currentEpisodeId = episode.episodeId
            // The list is named after the episode it was opened with.
            currentPlaylistId = episode.episodeId
            // The adapter is emptied and refilled in the list's order before the player is given
            // the same list.
            episodesAdapter.reset()
            episodes.forEach { episodesAdapter.addPlayerEpisode(it) }
            episodesAdapter.enableListAndNotify()
            with(SetDataInPlayerCoroutine(this@MainActivity, episodes, playerCatalog, episode)) { this@launch.invoke() }
        }
    }

    fun showEpisode(episode: PodcastEpisode, podcast: PodcastDetail?) {
        // The catalog's index is the carousel's position; a negative index leaves the scroll as it
        // is.
        val index = playerCatalog.getEpisodeIndex(episode.episodeId.toString())
        if (index >= 0) dsvEpisodes.scrollToPosition(index)
        findViewById<TextView>(R.id.tv_player_title_main_activity).text = episode.title
        // A null podcast keeps the previous name; the metadata callback passes null.
        podcast?.let { findViewById<TextView>(R.id.tv_player_podcast_main_activity).text = it.name }
        setPlayerVisible(true)
    }

    fun updateEpisodeUi(episode: PodcastEpisode, podcast: PodcastDetail) = showEpisode(episode, podcast)

    /**
     * Connects to the player service again.
     */
    fun updateMediaSession() = playerController.connect()

    fun playCurrent() {
        // Plays the current episode by id; the bundle's flag is sent as false.
        playerController.getTransportControls()?.playFromMediaId(currentEpisodeId.toString(),
            Bundle().apply { putBoolean("new_play_list", false) })
    }

    fun playAlarm() {
        val preferences = PreferencesHelper.getInstance(application)
        // With no stored alarm episode or podcast, the last played one is used. With no alarm and
        // last played episode 42 of podcast 7, this loads (7, 42).
        val episodeId = preferences.getAlarmEpisode() ?: preferences.getLastPlayedEpisodeId()
        val podcastId = preferences.getAlarmPodcast() ?: preferences.getLastPlayedEpisodePodcastId()
        // Both ids must be nonzero, so nothing plays when neither source had an episode.
        if (episodeId != 0L && podcastId != 0L) loadEpisode(podcastId, episodeId)
    }

    fun setPlayerVisible(visible: Boolean) {
        findViewById<View>(R.id.ll_mini_player_main_activity).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the text in the empty-state message, which the next title change or a tap hides.
     */
    fun showEmpty(text: String) {
        findViewById<TextView>(R.id.tv_empty_main_activity).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /**
     * A session is a day: once a day at most, the rater asks (through "show-app-rater") while it is
     * not dismissed, no play failed and enough plays went to their end.
     */
    private fun askForRatingIfDue() {
        val preferences = PreferencesHelper.getInstance(application)
        // The session is whole days since the epoch: 2.5 days of milliseconds gives session 2.
        val session = (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS).toInt()
        // The rater stays silent when today's session is not newer than the stored one, when it
        // was dismissed, when a play failed, or with fewer than RATER_SUCCESS_PLAYS plays to the
        // end. With stored session 10, today 11 and 3 plays, it asks.
        if (session <= preferences.getRaterLastSession() || preferences.getRaterDismissed() || preferences.getRaterErrors() ||
            preferences.getRaterSuccessPlays() < RATER_SUCCESS_PLAYS) return
        // Today's session is stored before asking, so an unanswered dialog is not shown again the
        // same day.
        preferences.setRaterLastSession(session)
        BroadcastSenderManager.getInstance().let { it.sendBroadcast(it.createShowAppRaterIntent(), this) }
    }

    /** Asks for a rating once the rater's counts call for it; "rate" opens the store page. */
    fun showAppRater() {
        // Only "rate" marks the rater dismissed; "later" leaves the counts alone, so the dialog
        // can return on a later day.
        val preferences = PreferencesHelper.getInstance(application)
        AlertDialog.Builder(this)
            .setTitle(R.string.app_rater_title)
            .setMessage(R.string.app_rater_message)
            .setPositiveButton(R.string.app_rater_rate) { _, _ ->
                preferences.setRaterDismissed(true)
                // Without an app for the store link, the dialog closes and nothing opens.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                }
            }
            .setNegativeButton(R.string.app_rater_later, null)
            .show()
    }

    fun showMessage(message: String) {
        // Attached to the screens' container, so it shows above the current screen.
        Snackbar.make(findViewById(R.id.main_container_frame), message, Snackbar.LENGTH_SHORT).show()
    }

    /** The retry subscribes again to the podcast that was just unsubscribed. */
    fun showMessageWithRetry(message: String?) {
        // A null message shows an empty snackbar whose retry still works.
        Snackbar.make(findViewById(R.id.main_container_frame), message ?: "", Snackbar.LENGTH_LONG)
            .setAction(R.string.retry_button) { lastToggledPodcastId?.let { onPodcastSubscribeClicked(it) } }
            .show()
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /*==============================================================================================
     * The player's connection, state and progress
     *============================================================================================*/
    inner class PlayerConnection : MediaBrowserHelper(this@MainActivity, PodcastPlayerMediaBrowserService::class.java) {
        /**
         * The controller is null while disconnected; sendCommand then sends nothing and
         * updateSeekBar gets no answer.
         */
        private var controller: MediaControllerCompat? = null

        /** Queues the podcast's episodes in the player service. */
        fun setSource(episodeId: String, podcastId: String) = subscribe(episodeId, podcastId)

        /**
         * The service answers through the given ResultReceiver; the command carries no extras.
         */
        fun sendCommand(command: String, cb: ResultReceiver) = controller?.sendCommand(command, null, cb)

        override fun onConnected(mediaController: MediaControllerCompat) {
            controller = mediaController
            // The callback is registered before the current metadata and state are pushed to it,
            // so the screen shows the player as it stands at connection.
            mediaController.registerCallback(controllerCallback)
            controllerCallback.onMetadataChanged(mediaController.metadata)
            controllerCallback.onPlaybackStateChanged(mediaController.playbackState)
        }

        override fun onDisconnected() {
            // Unregistered before the reference is dropped, so the old controller stops calling
            // back.
            controller?.unregisterCallback(controllerCallback)
            controller = null
        }
    }

    /**
     * The player's selection as the screens see it; the catalog and the view model hold the data.
     */
    inner class PlayerStore {
        /**
         * Set from the service's metadata; isPodcastEpisodeSelected compares against it.
         */
        var currentEpisodeId: Long = 0
        /**
         * Starts at 0, which matches no podcast until it is set.
         */
        var currentPodcastId: Long = 0

        fun containsEpisode(episodeId: Long): Boolean = findEpisode(episodeId) != null

        /**
         * The catalog is keyed by the episode id as a string; an episode outside the loaded list
         * gives null.
         */
        fun findEpisode(episodeId: Long): PodcastEpisode? =
            playerCatalog.getPlayerPodcastEpisodeDataListItem(episodeId.toString())

        /** Loads the podcast's episodes; the episode plays once they are in the player. */
        fun updatePlayback(podcastId: Long, episodeId: Long) {
            // The episode is saved first, then made current together with its podcast in the view
            // model.
            mainViewModel.saveEpisodeDetails(podcastId, episodeId)
            mainViewModel.setCurrentEpisode(episodeId)
            mainViewModel.setCurrentPodcast(podcastId)
        }

        fun currentEpisode(): PodcastEpisode? = mainViewModel.getCurrentEpisode()
    }

    inner class ImageLoader {
        /**
         * Can be called from any thread: the adapter's work is on IO and the image view is set
         * through runOnUiThread.
         */
        fun load(url: String) {
            // The carousel's pages show it too; the adapter fetches it off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                // The URL is set off the main thread; the notify that redraws the pages runs on
                // Main, where the adapter may be changed.
                episodesAdapter.setCurrentImageUrl(url)
                withContext(Dispatchers.Main) { episodesAdapter.notifyDataSetChanged() }
            }
            runOnUiThread {
                // The placeholder shows until Picasso has the image.
                Picasso.get().load(url).placeholder(R.drawable.placeholder)
                    .into(findViewById<ImageView>(R.id.iv_player_image_main_activity))
            }
        }

        fun clear() {
            // Only the mini player's image goes back to the placeholder; the carousel's URL is
            // kept.
            runOnUiThread { findViewById<ImageView>(R.id.iv_player_image_main_activity).setImageResource(R.drawable.placeholder) }
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Stored for the play button, the carousel taps and progressUpdater, which all decide
            // on it.
            playbackState = state
            findViewById<Button>(R.id.b_play_pause_main_activity).setText(
                if (state?.state == PlaybackStateCompat.STATE_PLAYING) R.string.player_pause_button else R.string.player_play_button)
            // Any pending run is removed before posting, so only one polling chain runs however
            // often the state changes.
            handler.removeCallbacks(progressUpdater)
            handler.post(progressUpdater)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // A null metadata changes nothing, so the last episode stays on screen.
            metadata ?: return
            // Only a numeric media id is taken; any other id leaves the current episode unchanged.
            metadata.description?.mediaId?.toLongOrNull()?.let { episodeId ->
                currentEpisodeId = episodeId
                // Both the activity's and the store's current episode follow the service, so a
                // skip to the next episode is tracked too.
                store.currentEpisodeId = episodeId
                // The episode that plays (a carousel pick or the next one too) is the last heard.
                store.findEpisode(episodeId)?.let { showEpisode(it, null); mainViewModel.saveEpisodeDetails(it.podcastId, episodeId) }
            }
        }
    }

    // While playing, the carousel's seek bar follows the position once a second.
    private val progressUpdater = object : Runnable {
        override fun run() {
            // It always updates once, so a pause still shows the final position.
            updateSeekBar()
            // It reschedules only while playing, so the chain ends at the first state that is not
            // playing.
            if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) handler.postDelayed(this, 1000)
        }
    }

    // The service answers with the episode it plays, its position, buffered position and duration (ms).
    private fun updateSeekBar() {
        // Nothing comes back while the player is not connected, and the seek bar stays as it was.
        playerController.sendCommand("CMD_APP_SEEK_BAR_LISTENER", object : ResultReceiver(handler) {
            override fun onReceiveResult(resultCode: Int, data: Bundle?) {
                // Each answer field's key is built from its name: extra("DURATION") gives the
                // EXTRA_DURATION_CMD_APP_SEEK_BAR_LISTENER key of the service.
                fun extra(name: String) = "com.garlano.mytuner_podcasts_android.services.player.PodcastPlayerMediaBrowserService.EXTRA_${name}_CMD_APP_SEEK_BAR_LISTENER"
                // Milliseconds become whole seconds, truncated: 125900 gives 125. A missing field
                // or bundle gives 0.
                fun seconds(name: String) = ((data?.getLong(extra(name)) ?: 0) / 1000).toInt()
                // An answer without the episode id is dropped before any page is touched.
                val index = playerCatalog.getEpisodeIndex(data?.getString(extra("EPISODE_ID")) ?: return)
                // The holder is null when that page is not laid out; the adapter still gets the
                // index.
                val holder = dsvEpisodes.findViewHolderForAdapterPosition(index) as? PodcastEpisodesInPlayerAdapter.EpisodeViewHolder
                episodesAdapter.updateMaxPlayerEpisodeSeekBar(holder, index, seconds("CURRENT_POSITION"), seconds("BUFFERED_POSITION"), seconds("DURATION"))
            }
        })
    }

    companion object {
        /** The plays to the end after which the rater asks. */
        const val RATER_SUCCESS_PLAYS = 3
        /**
         * Every action in this list is registered for the receiver in onCreate and removed with it
         * in onDestroy.
         */
        private val RECEIVER_ACTIONS = listOf("alarm-play", "next-episode", "show-empty", "show-app-rater",
            "download-completed", "download-deleted", "favorite-changed")
    }
}
