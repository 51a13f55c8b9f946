package app.ads.nativeview

/**
 * The assets of one loaded native ad; [media] is its icon, as a drawable, a URI or none.
 */
class NativeAdData(
    val media: Icon,
    private val hasMedia: Boolean,
    val headline: String?,
    val callToAction: String?,
    val price: String?
) {
    /**
     * Passed separately from media, so it need not agree with whether media is AdMobIconEmpty.
     */
    fun hasMedia(): Boolean = hasMedia

    sealed class Icon {
        object AdMobIconEmpty : Icon()
        class Drawable(val drawable: android.graphics.drawable.Drawable) : Icon()
        class Uri(val uri: android.net.Uri) : Icon()
    }
}
