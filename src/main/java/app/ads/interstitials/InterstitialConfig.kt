/*
 * Declares the timeout, interval and attempt-limit values that implementations supply.
 */
package app.ads.interstitials

interface InterstitialConfig {
    val timeoutMillis: Long
    val intervalMillis: Long
    val maxAttempts: Int
}
