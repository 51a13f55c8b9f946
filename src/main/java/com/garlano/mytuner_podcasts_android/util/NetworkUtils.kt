/*
 * Stateless helpers that read device state from Android system services (carrier country, screen
 * size, locale, app version, connection type), convert and format times, and launch intents for
 * sharing an episode or buying the pro version. The time helpers use different units:
 * currentTimeSeconds and formatTimestamp work in seconds, formatLongDate and parseDate in
 * milliseconds, and addDaysToTimestamp takes milliseconds and returns seconds. Every method takes
 * what it needs as arguments and keeps nothing between calls, so they can be called in any order.
 */
package com.garlano.mytuner_podcasts_android.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode
import com.garlano.mytuner_podcasts_android.data.ConnectionStatus.Companion.InternetConnection as ConnectionType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object NetworkUtils {

    /**
     * Integer division drops the leftover milliseconds, so 12345 ms becomes 12 s.
     */
    fun currentTimeSeconds(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Returns an empty string when no telephony service is available, because the as? cast yields
     * null instead of throwing.
     */
    fun getNetworkCountryIso(context: Context): String {
        val tm: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        tm?.let { return it.networkCountryIso }
        return ""
    }

    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size)
        return size
    }

    /**
     * From API 24 the configuration holds a locale list, and its first entry (the primary one) is
     * used. Older versions expose a single locale field.
     */
    fun getLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
    }

    /**
     * Falls back to an empty string if the package lookup throws NameNotFoundException.
     */
    fun getAppVersionName(context: Context): String {
        try {
            return context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Only Wi-Fi and mobile networks are recognized. Any other connected network type, or having
     * no active network, reports NOT_CONNECTED.
     */
    fun getConnectionType(context: Context): ConnectionType {
        var result = ConnectionType.NOT_CONNECTED
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                result = ConnectionType.WIFI_CONNECTED
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                result = ConnectionType.MOBILE_DATA_CONNECTED
            }
        }
        return result
    }

    /**
     * Treats timestamp as milliseconds, adds whole days, and returns seconds. For example,
     * timestamp 0 and days 2 give 172800000 ms, which becomes 172800.
     */
    fun addDaysToTimestamp(timestamp: Long, days: Int): Long {
        return (timestamp + (1000L * 60 * 60 * 24 * days)) / 1000L
    }

    /**
     * Takes seconds, multiplies by 1000 for the calendar, and formats the result in the device's
     * default time zone.
     */
    fun formatTimestamp(timestamp: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timestamp * 1000
        return DateFormat.format("yyyy-MM-dd'T'HH:mm:ssZ", calendar).toString()
    }

    /**
     * Once billing is initialized it starts an in-app purchase of sku. Otherwise it opens proUrl
     * in a viewer, or does nothing if the URL is empty. Any failure while starting the activity is
     * printed, not thrown.
     */
    fun openProUrl(activity: FragmentActivity, proUrl: String, sku: String) {
        val billingModule = MyTunerPodcastApp.getInstance().billingModule
        if (billingModule.isInitialized) {
            billingModule.purchaseInapp(activity, sku)
        } else if (proUrl.isNotEmpty()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(proUrl)
                activity.startActivity(intent)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Returns the country part of the current locale in lower case, or an empty string if the
     * locale has no country.
     */
    fun getCountryCode(context: Context): String {
        return getLocale(context).country.lowercase()
    }

    /**
     * Returns a slice starting up to 10 items before center and ending up to 9 after it, because
     * the end index of subList is exclusive. For 30 items with center at index 15, it returns
     * indices 5 to 24. Matching uses equals, and if center is absent the whole list comes back.
     */
    fun getEpisodesAround(list: List<PodcastEpisode>, center: PodcastEpisode): List<PodcastEpisode> {
        val centerIndex = list.indexOf(center)
        if (centerIndex == -1) return list // not found.
        val minIndex = if (centerIndex > 10) centerIndex - 10 else 0
        val maxIndex = if (centerIndex + 10 < list.size) centerIndex + 10 else list.size
        return list.subList(minIndex, maxIndex)
    }

    /**
     * The timestamp here is in milliseconds and is formatted with the user's long date style.
     */
    fun formatLongDate(context: Context, timestamp: Long): String {
        val date = Date(timestamp)
        val dateFormat = DateFormat.getLongDateFormat(context)
        return dateFormat.format(date)
    }

    /**
     * Expects day name, day, month name, year, time and zone offset, with English names. Returns
     * epoch milliseconds, or null for blank input or any parse failure, including a null parse
     * result.
     */
    fun parseDate(date: String): Long? {
        try {
            if (date.isBlank() || date.isEmpty()) return null
            val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
            return sdf.parse(date).time
        } catch (t: Throwable) {
            return null
        }
    }

    /**
     * A non-blank title selects the two-argument format (title first, then podcast name). A null
     * or blank title shares only the podcast name. The text goes out through a system chooser with
     * no title.
     */
    fun shareEpisode(context: Context, name_podcast: String, episodeTitle: String?) {
        val shareText: String
        if (episodeTitle?.isNotBlank() == true) {
            val shareFormat = context.resources.getString(R.string.main_activity_player_max_share_podcast_episode_formatation)
            shareText = String.format(shareFormat, episodeTitle, name_podcast)
        } else {
            val shareFormat = context.resources.getString(R.string.main_activity_player_max_share_podcast_formatation)
            shareText = String.format(shareFormat, name_podcast)
        }

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, null)
        context.startActivity(shareIntent)
    }
}
