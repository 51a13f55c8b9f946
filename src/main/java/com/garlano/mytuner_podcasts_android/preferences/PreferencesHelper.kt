/*
 * Keeps the app's user settings and small pieces of state in the default SharedPreferences file,
 * using key names read from string resources. One object implements several narrow interfaces, so
 * each consumer can be given only the part of the settings it needs. Reads return a fixed default
 * when a key has never been written. Writes go through SharedPreferences editors, and country
 * values are stored as JSON text through Gson. Observers get LiveData wrappers over the same
 * preferences, and callers that use getInstance share one object for the whole process.
 */
package com.garlano.mytuner_podcasts_android.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperFireBaseService
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperOnBoarding
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperPodcastPlayerService
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperRepository
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperViewObserver
import com.garlano.mytuner_podcasts_android.api.model.Country
import com.garlano.mytuner_podcasts_android.util.live_data_ext.SharedPreferenceLiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Every getter and setter goes through mPreferences, so a value written by one interface's method
 * is read back by another interface's method under the same key.
 */
class PreferencesHelper(
        context: Context
) : SharedPreferencesHelperViewObserver, SharedPreferencesHelperRepository, SharedPreferencesHelperOnBoarding,
        SharedPreferencesHelperPodcastPlayerService, SharedPreferencesHelperFireBaseService {

    /**
     * Assigned as the last step of init, after all keys are resolved, and declared non-null, so
     * the !! used throughout never fails once construction has finished.
     */
    val mPreferences: SharedPreferences

    private val alarmPodcastIdKey: String
    private val alarmEpisodeIdKey: String

    private val playerSnoozeTimerKey: String
    private val playerBackwardSpeedKey: String
    private val playerForwardSpeedKey: String
    private val autoRemoveTimeKey: String

    private val lastPodcastIdKey: String
    private val lastPlayedIdKey: String
    private val deviceTokenKey: String
    private val favoriteTimestampKey: String
    private val firebaseTokenKey: String
    private val fireBaseTokenSubmitedKey: String
    private val defaultLocaleCountryKey: String
    private val notificationAllowedKey: String
    private val notificationPermissionSubmitedKey: String
    private val homeTabsCountryKey: String
    private val onBoardingDoneKey: String
    private val selectedCountryKey: String

    private val playerVoiceBoostKey: String
    private val playerSpeedKey: String
    private val playerVolumeKey: String
    private val autoDownloadAllowedKey: String
    private val mobileDataDownloadKey: String

    // rater
    private val raterDismissedKey: String
    private val raterErrorsKey: String
    private val raterSuccessPlaysKey: String
    private val raterLastSessionKey: String

    private val didBuyInAppKey: String

    /**
     * Each key is looked up once from string resources and kept for the object's lifetime.
     * context.getString and resources.getString return the same resource text, so the mixed calls
     * below are equivalent.
     */
    init {
        val resources = context.resources

        onBoardingDoneKey = resources.getString(R.string.was_onboarding_done)
        selectedCountryKey = resources.getString(R.string.selected_country_pref_key)

        // player settings
        playerForwardSpeedKey = resources.getString(R.string.player_forward_speed_pref_key)
        playerBackwardSpeedKey = resources.getString(R.string.player_backward_speed_pref_key)
        playerVolumeKey = resources.getString(R.string.player_volume_pref_key)
        playerSpeedKey = resources.getString(R.string.player_speed_pref_key)
        playerVoiceBoostKey = resources.getString(R.string.is_player_voice_boost_turned_on_pref_key)
        playerSnoozeTimerKey = resources.getString(R.string.player_snooze_timer_pref_key)

        alarmEpisodeIdKey = resources.getString(R.string.alarm_episode_id_pref_key)
        alarmPodcastIdKey = resources.getString(R.string.alarm_podcast_id_pref_key)

        deviceTokenKey = resources.getString(R.string.device_token)
        firebaseTokenKey = resources.getString(R.string.firebase_token)
        fireBaseTokenSubmitedKey = context.getString(R.string.is_push_firebase_token_submited)
        notificationAllowedKey = context.getString(R.string.is_notification_allowed_pref_key)
        autoDownloadAllowedKey = context.getString(R.string.is_notification_download_turned_on_pref_key)
        notificationPermissionSubmitedKey = context.getString(R.string.is_notification_permission_submited)
        mobileDataDownloadKey = resources.getString(R.string.is_download_wifi_stream_turned_on_pref_key)
        autoRemoveTimeKey = resources.getString(R.string.download_auto_remove_time_pref_key)

        favoriteTimestampKey = resources.getString(R.string.favorite_timestamp)

        homeTabsCountryKey = resources.getString(R.string.home_tabs_country_pref_key)
        defaultLocaleCountryKey = resources.getString(R.string.default_locale_country_pref_key)

        lastPlayedIdKey = resources.getString(R.string.last_played_id)
        lastPodcastIdKey = resources.getString(R.string.last_podcast_id)

        // rater
        raterDismissedKey = context.getString(R.string.pref_key_other_rater_dismissed)
        raterErrorsKey = context.getString(R.string.pref_key_other_rater_errors)
        raterSuccessPlaysKey = context.getString(R.string.pref_key_other_rater_succesfull_plays)
        raterLastSessionKey = context.getString(R.string.pref_key_other_rater_last_session)

        didBuyInAppKey = resources.getString(R.string.pref_key_other_did_buy_inapp)

        // getDefaultSharedPreferences returns the package-wide default file, so any other code
        // that opens it reads and writes these same keys.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun setDeviceToken(token: String?) {
        setStringSetting(deviceTokenKey, token)
    }

    override fun isAutoDownloadAllowed(): Boolean {
        // An unset key counts as allowed, so auto download is on until the user turns it off.
        return getBooleanSetting(autoDownloadAllowedKey, true)
    }

    fun setOnBoardingFlag(flag: Boolean) {
        setBooleanSetting(onBoardingDoneKey, flag)
    }

    fun setFavoriteTimeStamp(timeStamp: Long) {
        setLongSetting(favoriteTimestampKey, timeStamp)
    }

    override fun onBoardingFlagIsSet(): Boolean {
        return getBooleanSetting(onBoardingDoneKey, false)
    }

    override fun getVolume(): Float {
        return getFloatSetting(playerVolumeKey, 1f)
    }

    override fun setVolume(volume: Float) {
        setFloatSetting(playerVolumeKey, volume)
    }

    override fun getLastPlayedEpisodePodcastId(): Long {
        // Returns 0 when nothing has been stored, which callers must treat as no previous podcast.
        return mPreferences!!.getLong(lastPodcastIdKey, 0L)
    }

    override fun getLastPlayedEpisodeId(): Long {
        return mPreferences!!.getLong(lastPlayedIdKey, 0L)
    }

    override fun getFastForward(): String? {
        // No default is supplied here, so this returns null until a value is written, while the
        // LiveData for the same key reports "30" in that case.
        return getStringSetting(playerForwardSpeedKey)
    }

    override fun getRewind(): String? {
        return getStringSetting(playerBackwardSpeedKey)
    }

    override fun isPushNotificationAllowed(): Boolean {
        return getBooleanSetting(notificationAllowedKey, true)
    }

    override fun subscribePlayerForwardSettingLiveData(): SharedPreferenceLiveData<String?> {
        // Each call builds a new LiveData over the key, so every subscriber gets its own wrapper.
        // The string default "30" is used while the key is unset.
        return StringPreference(mPreferences!!,
                playerForwardSpeedKey,
                "30"
        )
    }

    override fun subscribePlayerBackwardSettingLiveData(): SharedPreferenceLiveData<String?> {
        // Same pattern as the forward setting, but the default while unset is "15".
        return StringPreference(mPreferences!!,
                playerBackwardSpeedKey,
                "15"
        )
    }

    override fun subscribeSelectedCountryLiveData(): SharedPreferenceLiveData<Country?> {
        // No default is passed, so observers see whatever CountryPreference yields when the key is
        // missing or holds an empty string.
        return CountryPreference(
                mPreferences!!,
                selectedCountryKey)
    }

    override fun setFireBaseToken(token: String?) {
        setStringSetting(firebaseTokenKey, token)
    }

    override fun getVoiceBoost(): Boolean {
        return getBooleanSetting(playerVoiceBoostKey, false)
    }

    override fun fireBaseTokenSubmission(success: Boolean) {
        setBooleanSetting(fireBaseTokenSubmitedKey, success)
    }

    override fun setLastPlayedEpisodeId(episodeId: Long) {
        mPreferences!!.edit { putLong(lastPlayedIdKey, episodeId) }
    }

    override fun setLastPlayedEpisodePodcastId(podcastId: Long) {
        mPreferences!!.edit { putLong(lastPodcastIdKey, podcastId) }
    }

    override fun setTrackSpeed(speed: Float) {
        setFloatSetting(playerSpeedKey, speed)
    }

    override fun getTrackSpeed(): Float {
        return getFloatSetting(playerSpeedKey, 1f)
    }

    override fun subscribePlayerVolumeSettingLiveData(): SharedPreferenceLiveData<Float?> {
        return FloatPreference(mPreferences!!, playerVolumeKey, 1f)
    }

    override fun subscribePlayerSpeedSettingLiveData(): SharedPreferenceLiveData<Float?> {
        return FloatPreference(mPreferences!!, playerSpeedKey, 1f)
    }

    // the stored flag means "Wi-Fi only", so mobile data is allowed when it is off
    override fun isMobileDataDownloadAllowed(): Boolean {
        // The stored flag defaults to false, so a fresh install gives false, negated to true, and
        // mobile data downloads are allowed.
        return !getBooleanSetting(mobileDataDownloadKey, false)
    }

    override fun getSelectedCountry(): Country? {
        return getCountryObjectSetting(selectedCountryKey)
    }

    fun getDeviceToken(): String? {
        return getStringSetting(deviceTokenKey)
    }

    fun getFavoriteTimeStamp(): Long {
        // -1 marks that no favorite timestamp has ever been stored.
        return mPreferences!!.getLong(favoriteTimestampKey, -1L)
    }

    override fun setTabsCountry(country: Country?) {
        // A null country is written as an empty string instead of removing the key.
        setCountryObjectSetting(homeTabsCountryKey, country)
    }

    fun getAlarmEpisode(): Long? {
        // 0 is the unset marker, so an alarm episode id of 0 cannot be stored in a useful way:
        // storing 5 returns 5, storing 0 returns null.
        val id = getLongSetting(alarmEpisodeIdKey, 0L)
        return if (id == 0L) null else id
    }

    fun getFireBaseToken(): String? {
        return getStringSetting(firebaseTokenKey)
    }

    fun getAlarmPodcast(): Long? {
        // Uses the same 0-means-none rule as the alarm episode.
        val id = getLongSetting(alarmPodcastIdKey, 0L)
        return if (id == 0L) null else id
    }

    fun getPlayerSleepTimer(): Int {
        // Returns 0 when no sleep timer value has been stored.
        return getIntSetting(playerSnoozeTimerKey, 0)
    }

    // a stored value of 0 means no auto remove
    fun getAutoRemoveTimeSpan(): Int? {
        val str = mPreferences!!.getString(autoRemoveTimeKey, null)

        // The value is stored as a string and parsed here. A non-numeric string makes
        // Integer.parseInt throw NumberFormatException, and that exception is not caught.
        val result: Int? = if (str != null) Integer.parseInt(str) else null

        // Examples: a missing key gives null, "0" gives null, and "7" gives 7.
        return if (result == null || result != 0) result else null
    }

    fun getRaterDismissed(): Boolean {
        return getBooleanSetting(raterDismissedKey, false)
    }

    fun getRaterErrors(): Boolean {
        return getBooleanSetting(raterErrorsKey, false)
    }

    fun getRaterSuccessPlays(): Int {
        // Returns 0 until a count has been stored.
        return getIntSetting(raterSuccessPlaysKey, 0)
    }

    fun getRaterLastSession(): Int {
        return getIntSetting(raterLastSessionKey, 0)
    }

    fun setAlarmPodcast(podcastId: Long) {
        setLongSetting(alarmPodcastIdKey, podcastId)
    }

    fun setAlarmEpisode(episode_id: Long) {
        setLongSetting(alarmEpisodeIdKey, episode_id)
    }

    /**
     * These private helpers are thin wrappers that pass the caller's default straight to
     * SharedPreferences when a key is absent.
     */
    private fun getIntSetting(key: String, defValue: Int): Int {
        return mPreferences!!.getInt(key, defValue)
    }

    private fun getBooleanSetting(key: String, defValue: Boolean): Boolean {
        return mPreferences!!.getBoolean(key, defValue)
    }

    private fun getFloatSetting(key: String, defValue: Float): Float {
        return mPreferences!!.getFloat(key, defValue)
    }

    private fun getLongSetting(key: String, defValue: Long): Long {
        return mPreferences!!.getLong(key, defValue)
    }

    /**
     * A key written with a different type makes the SharedPreferences typed getters throw
     * ClassCastException, so each key must keep one type.
     */
    private fun getStringSetting(key: String, defValue: String?): String? {
        return mPreferences!!.getString(key, defValue)
    }

    private fun getStringSetting(key: String): String? {
        return getStringSetting(key, null)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a later
     * read in this process sees the new value right away.
     */
    private fun setBooleanSetting(key: String, value: Boolean) {
        val editor = mPreferences!!.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    private fun setIntSetting(key: String, value: Int) {
        val editor = mPreferences!!.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    private fun setFloatSetting(key: String, value: Float) {
        val editor = mPreferences!!.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    private fun setLongSetting(key: String, value: Long) {
        val editor = mPreferences!!.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    private fun setStringSetting(key: String, value: String?) {
        // A null value is ignored and the old stored string is kept, so these keys cannot be
        // cleared by passing null.
        if (value == null) {
            return
        }

        val editor = mPreferences!!.edit()

        editor.putString(key, value)

        editor.apply()
    }

    /**
     * Turns the stored JSON back into a Country. A missing key gives null, and malformed JSON also
     * gives null because JsonSyntaxException is caught instead of passed on.
     */
    private fun getCountryObjectSetting(key: String): Country? {
        val gson = Gson()
        var countryObj: Country? = null

        val jsonCountryString = mPreferences!!.getString(key, null)

        if (jsonCountryString != null) {
            countryObj = try {
                gson.fromJson(jsonCountryString, Country::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }

        }

        return countryObj
    }

    /**
     * Serializes a Country with a fresh Gson instance on each call. The result is applied
     * asynchronously like the other setters.
     */
    private fun setCountryObjectSetting(key: String, value: Country?) {
        val editor = mPreferences!!.edit()

        val jsonCountryString: String
        if (value != null) {
            val gson = Gson()
            jsonCountryString = gson.toJson(value)
            editor.putString(key, jsonCountryString)
        } else {
            editor.putString(key, "")
        }

        editor.apply()
    }

    fun pushNotificationPersmissionSubmission(success: Boolean) {
        setBooleanSetting(notificationPermissionSubmitedKey, success)
    }

    fun setDidBuyInApp(value: Boolean) {
        setBooleanSetting(didBuyInAppKey, value)
    }

    fun setRaterDismissed(value: Boolean) {
        setBooleanSetting(raterDismissedKey, value)
    }

    fun setRaterErrors(value: Boolean) {
        setBooleanSetting(raterErrorsKey, value)
    }

    fun setRaterSuccessPlays(value: Int) {
        setIntSetting(raterSuccessPlaysKey, value)
    }

    fun setRaterLastSession(value: Int) {
        setIntSetting(raterLastSessionKey, value)
    }

    fun setPlayerSleepTimer(timer: Int) {
        setIntSetting(playerSnoozeTimerKey, timer)
    }

    fun setDefaultLocaleCountry(country: Country) {
        // The default-locale country has a setter here but no getter, so it is read only through
        // its key elsewhere.
        setCountryObjectSetting(defaultLocaleCountryKey, country)
    }

    fun setSelectedCountry(country: Country) {
        setCountryObjectSetting(selectedCountryKey, country)
    }

    companion object {

        @Volatile
        private var instance: PreferencesHelper? = null

        /**
         * Double-checked locking: the outer check avoids locking once the instance exists, and the
         * inner check stops two threads that both saw null from each creating an object. Passing
         * the Application keeps the helper from holding an Activity.
         */
        fun getInstance(application: Application): PreferencesHelper {
            if (instance == null) {
                synchronized(PreferencesHelper::class.java) {
                    if (instance == null) {
                        instance = PreferencesHelper(application)
                    }
                }
            }
            // instance is non-null here because it was either already set or assigned inside the
            // synchronized block.
            return instance!!
        }
    }
}
