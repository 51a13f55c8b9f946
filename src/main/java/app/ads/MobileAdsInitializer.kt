/*
 * Starts the Google Mobile Ads SDK and sets app ad volume to zero, muting ad audio.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.MobileAds

object MobileAdsInitializer {
    fun initialize(applicationContext: Context) {
        MobileAds.initialize(applicationContext)
        MobileAds.setAppVolume(0f)
    }
}
