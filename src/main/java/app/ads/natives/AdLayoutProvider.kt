/*
 * Supplies the view finder whose views a loaded native ad is bound into.
 */
package app.ads.natives

import app.ads.nativeview.NativeAdViewFinder

interface AdLayoutProvider{
    fun getLayout(): NativeAdViewFinder
}
