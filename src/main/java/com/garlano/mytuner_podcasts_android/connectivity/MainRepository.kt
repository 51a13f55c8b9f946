/*
 * Gives the app's screens one place to reach the podcast server through Retrofit and the Room
 * database through LocalRepository, with PreferencesHelper holding the state they share. Most
 * server calls first read the device token that registerDevice stores, so registerDevice has to
 * succeed before they can return anything but the generic error. Results come back as
 * GenericViewResult: server replies go through awaitResult and convertToGenericViewResult, and
 * local reads are wrapped in Ok. Favourite changes are written to a local queue of actions, and
 * each sync sends that queue with the last server timestamp. The sync then deletes the rows it
 * sent and stores the server's favourites.
 */
package com.garlano.mytuner_podcasts_android.connectivity

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.api.body.FavoritePodcastBody
import com.garlano.mytuner_podcasts_android.api.body.FavoriteSyncItem
import com.garlano.mytuner_podcasts_android.api.body.GenreInterestsBody
import com.garlano.mytuner_podcasts_android.api.body.HomeTabsBody
import com.garlano.mytuner_podcasts_android.api.body.NewEpisodesBody
import com.garlano.mytuner_podcasts_android.api.body.RegisterDeviceBody
import com.garlano.mytuner_podcasts_android.api.body.RegisterPushTokenBody
import com.garlano.mytuner_podcasts_android.api.body.SearchBody
import com.garlano.mytuner_podcasts_android.api.body.SyncFavoritesBody
import com.garlano.mytuner_podcasts_android.api.model.CategoryGenresResponse
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.api.model.FavoritesResponse
import com.garlano.mytuner_podcasts_android.api.model.Genre
import com.garlano.mytuner_podcasts_android.api.model.LanguagesResponse
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetailAndRelatedPodcasts
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisodeWithDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisodes
import com.garlano.mytuner_podcasts_android.api.model.RegisterDeviceModel
import com.garlano.mytuner_podcasts_android.api.model.SearchResult
import com.garlano.mytuner_podcasts_android.api.model.TopCountryEpisode
import com.garlano.mytuner_podcasts_android.api.model.TopCountryPodcast
import com.garlano.mytuner_podcasts_android.api.model.TopSearchResponse
import com.garlano.mytuner_podcasts_android.connectivity.local.LocalRepository
import com.garlano.mytuner_podcasts_android.data.AnalyticsTracker
import com.garlano.mytuner_podcasts_android.data.local.room.LocalRoomDataBase
import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavoriteOfflineAction
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.GenericVerticalListPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.PodcastEpisode as PodcastEpisodeEntity
import com.garlano.mytuner_podcasts_android.data.repository.GenericViewResult
import com.garlano.mytuner_podcasts_android.data.repository.ServerApiResult
import com.garlano.mytuner_podcasts_android.data.repository.awaitResult
import com.garlano.mytuner_podcasts_android.data.repository.convertToGenericViewResult
import com.garlano.mytuner_podcasts_android.preferences.PreferencesHelper
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one way to its server and its local store: each call of the screens, services and
 * favourites, answered from the server (through RemoteAPI) or from Room.
 */
class MainRepository private constructor(val app: Application) {

    /**
     * Holds the device token, the favourite sync timestamp, the onboarding flag and the selected
     * country, which later calls read back.
     */
    val preferencesHelper: PreferencesHelper = PreferencesHelper.getInstance(app)

    /**
     * Built over the Room database of this Application; the DAOs used below come from here.
     */
    val localStore: LocalRepository = LocalRepository.getInstance(LocalRoomDataBase.getDatabase(app))

    /** Null when the server address setting is not a valid URL: every server call then answers Error. */
    private val remoteAPI: RemoteAPI? = try {
        // The base URL is read once, when the repository is built, so a changed SERVER_URL_KEY
        // setting only applies to a new instance. Gson parses the bodies, and the coroutine call
        // adapter lets the RemoteAPI methods return Deferred<Response<T>>.
        Retrofit.Builder()
            .baseUrl(PreferenceManager.getDefaultSharedPreferences(app).getString(SERVER_URL_KEY, null)
                ?: app.getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(RemoteAPI::class.java)
    } catch (e: IllegalArgumentException) {
        null
    }


    /**
     * Whatever the server answers, the tabs shown are the ones read back from Room. A failed
     * request therefore still gives the tabs stored by an earlier success, and Error comes only
     * when none are stored or something throws.
     */
    private suspend fun loadHomeTabsCoroutine(country: Country): GenericViewResult<List<HomeTab>> {
        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        // The locale is sent in its toString form, for example en_US.
        val language = NetworkUtils.getLocale(app.applicationContext)
        val countryCode = country.countryCode
        val deviceToken = preferencesHelper.getDeviceToken()
        // Without a token no request is made at all.
        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        val homeTabsBody = HomeTabsBody(countryCode, language.toString(), appCodename, deviceToken, userToken)
        // awaitResult turns the Deferred response into a ServerApiResult, and only its Ok case is
        // matched below.
        val homeTabsResult = awaitResult(remoteAPI.getHomeTabs(homeTabsBody))
        try {
            when (homeTabsResult) {
                is ServerApiResult.Ok -> {
                    // Saving inside one transaction keeps the reload below from seeing a
                    // half-written set of tabs.
                    localStore.database().runInTransaction(Runnable {
                        // Store the received tabs in the database
                        localStore.saveHomeTabs(homeTabsResult.value, preferencesHelper, country)
                    })
                }
                else -> {
                }
            }

            // Reload tabs from the database
            val homeTabs =  localStore.homeTabDao().getAll()
            // An empty table counts as a failure, so callers never get Ok with no tabs.
            return if (homeTabs.isEmpty()) {
                GenericViewResult.Error(Throwable(""))
            } else {
                GenericViewResult.Ok(homeTabs)
            }
        } catch (e: Throwable) {
            // Database failures are printed and then fall through to the Error below.
            e.printStackTrace()
        }
        return GenericViewResult.Error(Throwable(""))
    }

    /**
     * The favourites chosen during onboarding are synced before the device token check; the
     * genres then go to the server.
     */
    private suspend fun submitOnBoardingCoroutine(genres: List<Long>, country: Country?): GenericViewResult<Boolean> {
        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        val deviceToken = preferencesHelper.getDeviceToken()

        // Sync the favourites into the database; failures are ignored
        try {
            // The sync's own result is thrown away. The try only stops an exception from it ending
            // the onboarding, so the genres are still sent.
            syncPodcastFavoriteCoroutine(preferencesHelper.getFavoriteTimeStamp(), true)
        } catch (ignored: Throwable) {
        }

        // Send onboarding results to the server
        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        // genres holds the genre ids the user picked.
        val eventBody = GenreInterestsBody(appCodename, deviceToken, userToken, genres)

        val response = awaitResult(remoteAPI.submitGenreInterests(eventBody))

        // Once the server accepts the genres, the onboarding flag is set even when no country is
        // given. For example, country null gives Ok(false) with the flag set, while a country
        // gives Ok(true) and is also stored as the selected country.
        return response.convertToGenericViewResult { t ->
            preferencesHelper.setOnBoardingFlag(true)
            if (country != null) {
                preferencesHelper.setSelectedCountry(country)
                return@convertToGenericViewResult true
            }
            false
        }
    }

    /**
     * timestamp is the one the server returned at the last sync. It goes out with the queued
     * actions, and the reply carries the favourites and a new timestamp.
     */
    private suspend fun syncPodcastFavoriteCoroutine(timestamp: Long, notifyLocalStore: Boolean): GenericViewResult<FavoritesResponse> {
        val appCodename = "mytuner_podcasts_android"
        val userToken = ""
        val deviceToken = preferencesHelper.getDeviceToken()

        if (deviceToken == null || deviceToken.isBlank()) {
            return GenericViewResult.Error(Throwable(app.getString(R.string.server_error_generic_error_message)))
        }
        // Prepare the request body
        val syncFavoritesBody = SyncFavoritesBody(appCodename, deviceToken, userToken, timestamp)

        // Get unsynced favorites
        val unsyncedFavorites = localStore.favoriteSyncDao().getAll()
        // Each queued row becomes one item that carries its action together with the podcast id,
        // the time of the action and its nOrd.
        val items = unsyncedFavorites.map { item ->
            FavoriteSyncItem(item.action).apply {
                this.setPodcast(FavoritePodcastBody(item.podcastId, item.timestamp, item.nOrd))
            }
        }

        // With an empty queue no items are set, so the request only asks the server for its
        // favourites.
        if (items.isNotEmpty()) {
            syncFavoritesBody.setItems(items)
        }

        val remoteAPI = remoteAPI
            ?: return GenericViewResult.Error(Exception(MyTunerPodcastApp.getInstance().getString(R.string.server_error_generic_error_message)))

        // Send request to the server
        val response = awaitResult(remoteAPI.syncFavorites(syncFavoritesBody))

        // With notifyLocalStore false, nothing is written to the database.
        return response.convertToGenericViewResult { model: FavoritesResponse ->
            // Handle the response
            if (notifyLocalStore) {
                // Clearing the sent actions and storing the server's favorites share one
                // transaction, so either both apply or neither does.
                localStore.database().runInTransaction(Runnable {
                    // Delete the synced items from the local DB; any queued since stay
                    unsyncedFavorites.forEach { localStore.favoriteSyncDao().delete(it.action, it.podcastId, it.timestamp) }
                    // Save new data from backend into the local DB
                    localStore.saveFavorites(model.favorites)
                })
            }

            // The new timestamp is stored even when notifyLocalStore is false.
            preferencesHelper.setFavoriteTimeStamp(model.timestamp)

            model
        }
    }

    /**
     * Waits for the request and puts its body into the ref. A null Deferred, or a response with no
     * body (Retrofit gives none for non-2xx codes), leaves the element null.
     */
    private suspend fun requestRemotePodcastEpisodesCoroutine(result: Deferred<Response<PodcastEpisodes>>?, episode: Ref.ObjectRef<PodcastEpisodes?>) {
        val response = result?.await()
        episode.element = response?.body()
    }

    /**
     * A blank token is treated the same as a missing one.
     */
    private fun deviceToken(): String? = preferencesHelper.getDeviceToken()?.takeIf { it.isNotBlank() }

    /**
     * Typed with Nothing so that one error value fits the result type of every call.
     */
    private fun serverError(): GenericViewResult<Nothing> =
        GenericViewResult.Error(Exception(app.getString(R.string.server_error_generic_error_message)))

    /** A server call that needs the device token: Error without it or without a server address. */
    private suspend fun <T : Any, K> request(call: (RemoteAPI, String) -> Deferred<Response<T>>, convert: (T) -> K): GenericViewResult<K> {
        val deviceToken = deviceToken() ?: return serverError()
        val remoteAPI = remoteAPI ?: return serverError()
        // The convert function maps the parsed body to the value the caller gets inside Ok.
        return awaitResult(call(remoteAPI, deviceToken)).convertToGenericViewResult(convert)
    }

    /**
     * Gives the body back unchanged.
     */
    private suspend fun <T : Any> request(call: (RemoteAPI, String) -> Deferred<Response<T>>): GenericViewResult<T> = request(call) { it }

    /* device */

    /** Registers the device and keeps the token the server issues for the later calls. */
    suspend fun registerDevice(): GenericViewResult<RegisterDeviceModel> {
        // This is the only server call here that needs no device token, since it is the call that
        // obtains one.
        val remoteAPI = remoteAPI ?: return serverError()
        val screen = NetworkUtils.getScreenSize(app)
        // When ANDROID_ID is not available, Build.UNKNOWN is sent instead. The screen size goes
        // out as its x and y values.
        val body = RegisterDeviceBody(
            Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.UNKNOWN,
            DEVICE_TYPE, Build.VERSION.RELEASE, NetworkUtils.getLocale(app).toString(), Build.MODEL,
            screen.x, screen.y, NetworkUtils.getCountryCode(app), APP_CODENAME, NetworkUtils.getAppVersionName(app))
        // A reply without a device token throws instead of storing null, so later calls keep
        // failing the token check.
        return awaitResult(remoteAPI.registerDevice(body)).convertToGenericViewResult { model ->
            preferencesHelper.setDeviceToken(model.deviceToken ?: throw Throwable(app.getString(R.string.server_error_generic_error_message)))
            model
        }
    }

    /**
     * The push token is sent in both token fields of the body. Preferences record whether the
     * submission succeeded, and a missing device token counts as a failure.
     */
    suspend fun registerDeviceToken(token: String): GenericViewResult<Boolean> =
        request({ api, deviceToken -> api.registerPushToken(RegisterPushTokenBody(APP_CODENAME, deviceToken, token, token)) }) { true }
            .also { preferencesHelper.fireBaseTokenSubmission(it is GenericViewResult.Ok) }

    /**
     * The body is a plain map, so its key names are the ones the server reads. As with the push
     * token, the outcome is recorded in preferences.
     */
    suspend fun updateNotificationPermission(allowed: Boolean): GenericViewResult<Boolean> =
        request({ api, deviceToken ->
            api.updateNotificationPermission(mapOf("app_codename" to APP_CODENAME, "device_token" to deviceToken, "enabled" to allowed))
        }) { true }.also { preferencesHelper.pushNotificationPersmissionSubmission(it is GenericViewResult.Ok) }

    /* countries */

    suspend fun getCountries(): GenericViewResult<List<Country>> =
        request({ api, deviceToken -> api.getCountries(deviceToken) }) { it.countries }

    /**
     * Reads the selected country that submitOnBoardingCoroutine stores, as LiveData.
     */
    fun getCountry(): LiveData<Country?> = preferencesHelper.subscribeSelectedCountryLiveData()

    /** With no country chosen yet: the server's country of the device's locale, else its first. */
    suspend fun fetchCountry(): Country? = (getCountries() as? GenericViewResult.Ok)?.value?.let { countries ->
        countries.firstOrNull { it.countryCode.equals(NetworkUtils.getCountryCode(app), true) } ?: countries.firstOrNull()
    }

    /* home */

    suspend fun fetchHomeTabs(country: Country): GenericViewResult<List<HomeTab>> =
        withContext(Dispatchers.IO) { loadHomeTabsCoroutine(country) }

    /**
     * Reads only what fetchHomeTabs stored, so the result is always Ok, and empty for an unknown
     * tab key.
     */
    suspend fun loadHomeTabPodcasts(tabKey: String): GenericViewResult<List<MinifiedPodcastPOJO>> =
        withContext(Dispatchers.IO) { GenericViewResult.Ok(localStore.mTabPodcastDao.getPodcastsByTabKey(tabKey)) }

    suspend fun loadHomeTabEpisodes(tabKey: String): GenericViewResult<List<MinifiedEpisodePOJO>> =
        withContext(Dispatchers.IO) { GenericViewResult.Ok(localStore.mTabPodcastEpisodeDao.getEpisodesByTabKey(tabKey)) }

    /* onboarding */

    suspend fun requestCountryTopPodcasts(countryCode: String): GenericViewResult<List<GenericVerticalListPodcastPOJO>> =
        withContext(Dispatchers.IO) {
            request({ api, deviceToken -> api.getTopPodcasts(countryCode, deviceToken) }) {
                // A reply with no podcast list is treated as an empty list.
                localStore.fetchGenericVerticalListPodcastsPOJO(it.podcasts ?: emptyList())
            }
        }

    /**
     * ItemsExtractor takes the genre list out of the response.
     */
    suspend fun requestCountryGenres(countryCode: String): GenericViewResult<List<Genre>> =
        request({ api, deviceToken -> api.getCountryGenres(countryCode, deviceToken) }, ItemsExtractor)

    /**
     * Despite the name, this runs the whole onboarding submission, favourites sync included.
     */
    suspend fun syncPodcastFavorite(country: Country?, genres: List<Long>): GenericViewResult<Boolean> =
        withContext(Dispatchers.IO) { submitOnBoardingCoroutine(genres, country) }

    /* discovery */

    suspend fun getTopPodcasts(countryCode: String): GenericViewResult<TopCountryPodcast> =
        request { api, deviceToken -> api.getTopPodcasts(countryCode, deviceToken) }

    suspend fun getTopEpisodes(countryCode: String): GenericViewResult<TopCountryEpisode> =
        request { api, deviceToken -> api.getTopEpisodes(countryCode, deviceToken) }

    /**
     * The RemoteAPI method takes the country code before the genre id.
     */
    suspend fun getGenrePodcasts(genreId: Long, countryCode: String): GenericViewResult<TopCountryPodcast> =
        request { api, deviceToken -> api.getGenrePodcasts(countryCode, genreId, deviceToken) }

    suspend fun getLanguages(): GenericViewResult<LanguagesResponse> =
        request { api, deviceToken -> api.getLanguages(deviceToken) }

    suspend fun getTopPodcastsByLanguage(languageId: String): GenericViewResult<TopCountryPodcast> =
        request { api, deviceToken -> api.getTopPodcastsByLanguage(languageId, deviceToken) }

    /* search */

    suspend fun getTopSearches(countryCode: String): GenericViewResult<TopSearchResponse> {
        // Same checks as request, with the identity converter objects in place of a lambda.
        val deviceToken = deviceToken() ?: return serverError()
        val remoteAPI = remoteAPI ?: return serverError()
        return awaitResult(remoteAPI.getTopSearches(countryCode, deviceToken)).convertToGenericViewResult(TopSearchResponseIdentity.instance)
    }

    suspend fun search(query: String, country: Country): GenericViewResult<SearchResult> {
        val deviceToken = deviceToken() ?: return serverError()
        val remoteAPI = remoteAPI ?: return serverError()
        // The user token is always the empty USER_TOKEN.
        val body = SearchBody(APP_CODENAME, query, country.countryCode, NetworkUtils.getLocale(app).toString(), deviceToken, USER_TOKEN)
        return awaitResult(remoteAPI.search(body)).convertToGenericViewResult(SearchResponseIdentity.instance)
    }

    /* podcasts and episodes */

    suspend fun getPodcastDetails(podcastId: Long): GenericViewResult<PodcastDetailAndRelatedPodcasts> =
        request { api, deviceToken -> api.getPodcastDetails(podcastId, deviceToken) }

    /**
     * A missing token or server address makes the Deferred null, so the episodes stay null and the
     * result is the generic error. Exceptions thrown while waiting are returned as Error with the
     * original throwable.
     */
    suspend fun getPodcastEpisodes(podcastId: Long): GenericViewResult<PodcastEpisodes> {
        val episodes = Ref.ObjectRef<PodcastEpisodes?>()
        try {
            requestRemotePodcastEpisodesCoroutine(deviceToken()?.let { remoteAPI?.getPodcastEpisodes(podcastId, it) }, episodes)
        } catch (t: Throwable) {
            return GenericViewResult.Error(t)
        }
        return episodes.element?.let { GenericViewResult.Ok(it) } ?: serverError()
    }

    /** Recent episodes of the subscribed podcasts. */
    suspend fun getNewEpisodes(): GenericViewResult<PodcastEpisodes> {
        // The ids come from the local favourites table and are read before the request is built.
        val favoriteIds = getFavoriteIds()
        return request { api, deviceToken -> api.getNewEpisodes(NewEpisodesBody(APP_CODENAME, favoriteIds), deviceToken) }
    }

    suspend fun getEpisode(episodeId: Long): GenericViewResult<PodcastEpisodeWithDetail> =
        request { api, deviceToken -> api.getEpisode(episodeId, deviceToken) }

    /**
     * Null when the podcast has not been stored locally.
     */
    suspend fun getPodcastById(podcastId: Long): Podcast? =
        withContext(Dispatchers.IO) { localStore.podcastDao.findPodcast(podcastId) }

    suspend fun getPodcastImageUrl(podcastId: Long): String? = getPodcastById(podcastId)?.imageUrlSmall

    suspend fun insertPodcast(podcast: Podcast) = withContext(Dispatchers.IO) { localStore.storePodcast(podcast) }

    /** Keeps the episode and its podcast locally, as the lists that join with them (downloads, in progress) need; the episode, or null. */
    suspend fun storeEpisode(episodeId: Long, podcastId: Long): PodcastEpisodeWithDetail? {
        // Without the episode nothing is stored. If only the podcast details fail, the episode is
        // still stored, just without its podcast row.
        val episode = (getEpisode(episodeId) as? GenericViewResult.Ok)?.value ?: return null
        (getPodcastDetails(podcastId) as? GenericViewResult.Ok)?.value?.podcastDetail?.run {
            insertPodcast(Podcast(id, name, artistName, imageUrlSmall, imageUrlLarge, description, subscriberCount, episodeCount))
        }
        withContext(Dispatchers.IO) { localStore.mPodcastEpisodeDao.insert(episode.run {
            // Missing title, media URL and publish date are stored as empty strings.
            PodcastEpisodeEntity(episodeId, podcastId, title ?: "", mediaUrl ?: "", duration, publishDate ?: "", parsedDate, isExplicit) }) }
        return episode
    }

    /* favourites: changes are queued, then sent with the next sync */

    suspend fun getFavoriteIds(): List<Long> =
        withContext(Dispatchers.IO) { localStore.mPodcastFavoriteDao.getFavoritePodcastIds() }

    suspend fun getFavoritePodcast(podcastId: Long): MinifiedPodcastPOJO? =
        withContext(Dispatchers.IO) { localStore.mPodcastFavoriteDao.getFavoritePodcast(podcastId) }

    suspend fun getFavoritesObjects(): List<MinifiedPodcastPOJO> =
        withContext(Dispatchers.IO) { localStore.mPodcastFavoriteDao.getFavoritePodcasts() }

    suspend fun clearFavorites() = withContext(Dispatchers.IO) { localStore.mPodcastFavoriteDao.clear() }

    /**
     * Answers from the local favourites only and never fails.
     */
    suspend fun isSubscribed(podcastId: Long): GenericViewResult<Boolean> =
        GenericViewResult.Ok(getFavoriteIds().contains(podcastId))

    /** Queues the subscription for the server; addFavoriteRemote or the next sync sends it. */
    suspend fun subscribe(podcastId: Long): GenericViewResult<Boolean> = withContext(Dispatchers.IO) {
        // Only queues the action; unlike unsubscribe, it does not touch the local favourites table
        // or start a sync.
        queueFavoriteAction(ACTION_ADD, podcastId)
        GenericViewResult.Ok(true)
    }

    /** Sends the queued changes; Ok once the server holds the podcast among the favourites. */
    suspend fun addFavoriteRemote(podcastId: Long): GenericViewResult<Boolean> = when (val result = syncFavorites()) {
        is GenericViewResult.Ok ->
            if (result.value.favorites?.any { it.podcastId == podcastId } == true) GenericViewResult.Ok(true) else serverError()
        else -> GenericViewResult.Error((result as GenericViewResult.Error).exception)
    }

    /** Removes the favourite here at once; the server hears of it now or, offline, at the next sync. */
    suspend fun unsubscribe(podcastId: Long): GenericViewResult<Boolean> = withContext(Dispatchers.IO) {
        // The sync result is ignored and Ok(true) is always returned. If the sync fails, the
        // queued remove stays until a later sync succeeds.
        localStore.removeFavorite(podcastId, NetworkUtils.currentTimeSeconds())
        queueFavoriteAction(ACTION_REMOVE, podcastId)
        syncFavorites()
        GenericViewResult.Ok(true)
    }

    /**
     * Starts from the stored timestamp and applies the reply to the local store.
     */
    suspend fun syncFavorites(): GenericViewResult<FavoritesResponse> =
        withContext(Dispatchers.IO) { syncPodcastFavoriteCoroutine(preferencesHelper.getFavoriteTimeStamp(), true) }

    private fun queueFavoriteAction(action: String, podcastId: Long) {
        // nOrd is the number of local favourites when the action is queued, so with 3 favourites
        // the row gets 3. Both callers run this on the IO dispatcher.
        val nOrd = localStore.mPodcastFavoriteDao.getFavoritePodcastIds().size.toLong()
        localStore.favoriteSyncDao().insert(PodcastFavoriteOfflineAction(action, podcastId, NetworkUtils.currentTimeSeconds(), nOrd))
    }

    /* my list */

    suspend fun getDownlaodedEpisodesCount(): Int =
        withContext(Dispatchers.IO) { localStore.mDownloadPodcastEpisode.getDownloadedEpisodeIds().size }

    /**
     * How many episodes come back is set by the DAO's top-in-progress query.
     */
    suspend fun get10InProgressEpisodes(): List<EpisodeInProgressPOJO> =
        withContext(Dispatchers.IO) { localStore.mInProgressPodcastEpisodeDao.getTopInProgressEpisodes() }

    suspend fun getInProgressEpisodes(): List<EpisodeInProgressPOJO> =
        withContext(Dispatchers.IO) { localStore.mInProgressPodcastEpisodeDao.getInProgressEpisodes() }

    fun logEvent(eventName: String, param: String?) = AnalyticsTracker.getInstance(app).logEvent(eventName, param)

    /**
     * A named function object used as the convert step of requestCountryGenres.
     */
    object ItemsExtractor : kotlin.Function1<CategoryGenresResponse, List<Genre>> {
        override fun invoke(it: CategoryGenresResponse): List<Genre> {
            return it.genres
        }
    }

    /**
     * The server identifies this client by APP_CODENAME and DEVICE_TYPE, and ACTION_ADD and
     * ACTION_REMOVE are the action values stored in the favourite queue.
     */
    companion object {
        private const val APP_CODENAME = "mytuner_podcasts_android"
        private const val USER_TOKEN = ""
        private const val DEVICE_TYPE = "android"
        private const val ACTION_ADD = "add"
        private const val ACTION_REMOVE = "remove"

        /** The setting that points the app at another server than R.string.server_url. */
        const val SERVER_URL_KEY = "server_url"

        /**
         * Volatile, so a repository published by one thread is seen by the others without locking.
         */
        @Volatile
        private var instance: MainRepository? = null

        /** One repository per application. */
        fun getInstance(app: Application): MainRepository =
            instance?.takeIf { it.app === app } ?: synchronized(MainRepository::class.java) {
                // Checked again under the lock so that two threads racing for the same Application
                // build only one repository. A different Application object, compared by identity,
                // replaces the stored instance.
                instance?.takeIf { it.app === app } ?: MainRepository(app).also { instance = it }
            }
    }
}
