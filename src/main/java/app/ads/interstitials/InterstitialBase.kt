package app.ads.interstitials

/**
 * One full-screen ad of one network: [show] loads it and shows it once it arrives, and calls
 * onFailed when the network has none.
 */
abstract class InterstitialBase(val networkId: String) {
    /**
     * onFailed may run at once or later from a load callback.
     */
    abstract fun show(onFailed: () -> Unit)

    /**
     * After this, no further onFailed is expected to matter.
     */
    abstract fun release()
}
