/*
 * One ad network's id, numeric type and optional ad unit id.
 */
package app.ads.config

data class AdsConfiguration(
    val adNetworkId: String,
    val adNetworkType: Int,
    val adUnitId: String?
)
