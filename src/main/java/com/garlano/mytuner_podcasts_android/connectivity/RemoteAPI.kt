/*
 * Retrofit declarations of the app's server endpoints for device set-up, browsing by country,
 * genre or language, search, podcast and episode details, and favourites sync. Each method returns
 * a Deferred that a coroutine awaits. The Response inside holds the HTTP status next to the parsed
 * model, and body() is null for a non-2xx reply. Where the model extends BaseResponse, a caller
 * checks both the HTTP result and the success flag before using the data.
 */
package com.garlano.mytuner_podcasts_android.connectivity

import com.garlano.mytuner_podcasts_android.api.body.GenreInterestsBody
import com.garlano.mytuner_podcasts_android.api.body.HomeTabsBody
import com.garlano.mytuner_podcasts_android.api.body.NewEpisodesBody
import com.garlano.mytuner_podcasts_android.api.body.RegisterDeviceBody
import com.garlano.mytuner_podcasts_android.api.body.RegisterPushTokenBody
import com.garlano.mytuner_podcasts_android.api.body.SearchBody
import com.garlano.mytuner_podcasts_android.api.body.SyncFavoritesBody
import com.garlano.mytuner_podcasts_android.api.model.BaseResponse
import com.garlano.mytuner_podcasts_android.api.model.CategoryGenresResponse
import com.garlano.mytuner_podcasts_android.api.model.CountriesResponse
import com.garlano.mytuner_podcasts_android.api.model.FavoritesResponse
import com.garlano.mytuner_podcasts_android.api.model.Home
import com.garlano.mytuner_podcasts_android.api.model.LanguagesResponse
import com.garlano.mytuner_podcasts_android.api.model.PodcastDetailAndRelatedPodcasts
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisodeWithDetail
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisodes
import com.garlano.mytuner_podcasts_android.api.model.RegisterDeviceModel
import com.garlano.mytuner_podcasts_android.api.model.SearchResult
import com.garlano.mytuner_podcasts_android.api.model.TopCountryEpisode
import com.garlano.mytuner_podcasts_android.api.model.TopCountryPodcast
import com.garlano.mytuner_podcasts_android.api.model.TopSearchResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's server, one call per MainRepository request. Every call but registration carries the
 * device token the registration returned, in its body or as the device_token query.
 */
interface RemoteAPI {

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path rather
     * than the host root.
     */
    @POST("api/devices/register")
    fun registerDevice(@Body body: RegisterDeviceBody): Deferred<Response<RegisterDeviceModel>>

    @POST("api/devices/push-token")
    fun registerPushToken(@Body body: RegisterPushTokenBody): Deferred<Response<BaseResponse>>

    @POST("api/devices/notifications")
    fun updateNotificationPermission(@Body body: Map<String, @JvmSuppressWildcards Any>): Deferred<Response<BaseResponse>>

    /**
     * Retrofit URL-encodes Query and Path values, so a token or code with reserved characters
     * still arrives intact.
     */
    @GET("api/countries")
    fun getCountries(@Query("device_token") deviceToken: String): Deferred<Response<CountriesResponse>>

    @POST("api/home-tabs")
    fun getHomeTabs(@Body body: HomeTabsBody): Deferred<Response<Home>>

    @POST("api/genre-interests")
    fun submitGenreInterests(@Body body: GenreInterestsBody): Deferred<Response<BaseResponse>>

    /**
     * In the reply, favorites is nullable, so a caller must handle a missing list apart from an
     * empty one before reading entries.
     */
    @POST("api/favorites/sync")
    fun syncFavorites(@Body body: SyncFavoritesBody): Deferred<Response<FavoritesResponse>>

    /**
     * Top podcasts by country, genre podcasts and top podcasts by language all decode into
     * TopCountryPodcast, so one model and one parsing route serve the three lists.
     */
    @GET("api/countries/{country}/top-podcasts")
    fun getTopPodcasts(@Path("country") countryCode: String, @Query("device_token") deviceToken: String): Deferred<Response<TopCountryPodcast>>

    @GET("api/countries/{country}/top-episodes")
    fun getTopEpisodes(@Path("country") countryCode: String, @Query("device_token") deviceToken: String): Deferred<Response<TopCountryEpisode>>

    @GET("api/countries/{country}/genres")
    fun getCountryGenres(@Path("country") countryCode: String, @Query("device_token") deviceToken: String): Deferred<Response<CategoryGenresResponse>>

    @GET("api/countries/{country}/genres/{genre}/podcasts")
    fun getGenrePodcasts(@Path("country") countryCode: String, @Path("genre") genreId: Long, @Query("device_token") deviceToken: String): Deferred<Response<TopCountryPodcast>>

    @GET("api/countries/{country}/top-searches")
    fun getTopSearches(@Path("country") countryCode: String, @Query("device_token") deviceToken: String): Deferred<Response<TopSearchResponse>>

    @GET("api/languages")
    fun getLanguages(@Query("device_token") deviceToken: String): Deferred<Response<LanguagesResponse>>

    @GET("api/languages/{language}/top-podcasts")
    fun getTopPodcastsByLanguage(@Path("language") languageId: String, @Query("device_token") deviceToken: String): Deferred<Response<TopCountryPodcast>>

    @POST("api/search")
    fun search(@Body body: SearchBody): Deferred<Response<SearchResult>>

    @GET("api/podcasts/{podcast}")
    fun getPodcastDetails(@Path("podcast") podcastId: Long, @Query("device_token") deviceToken: String): Deferred<Response<PodcastDetailAndRelatedPodcasts>>

    @GET("api/podcasts/{podcast}/episodes")
    fun getPodcastEpisodes(@Path("podcast") podcastId: Long, @Query("device_token") deviceToken: String): Deferred<Response<PodcastEpisodes>>

    /**
     * This is the only POST that also passes the device token as a query parameter alongside its
     * body.
     */
    @POST("api/episodes/new")
    fun getNewEpisodes(@Body body: NewEpisodesBody, @Query("device_token") deviceToken: String): Deferred<Response<PodcastEpisodes>>

    @GET("api/episodes/{episode}")
    fun getEpisode(@Path("episode") episodeId: Long, @Query("device_token") deviceToken: String): Deferred<Response<PodcastEpisodeWithDetail>>
}
