package com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces

/**
 * Push and auto-download permissions are queried separately, so a caller may see neither true
 * while the user has turned both off.
 */
interface SharedPreferencesHelperFireBaseService {
    fun isPushNotificationAllowed(): Boolean
    fun isAutoDownloadAllowed(): Boolean
    fun setFireBaseToken(token: String?)
    fun fireBaseTokenSubmission(success: Boolean)
}
