/*
 * Checks that the remove-ads upgrade takes effect only when the purchase data carries a signature
 * made with the key whose public half is in the app's manifest metadata. The test signs the same
 * purchase JSON with two RSA keys. It delivers each signature as a PURCHASES_UPDATED broadcast and
 * watches app.isFree, the "in-app" broadcasts and the bought-in-app preference. A later
 * initialization result of false turns the upgrade off again.
 */
package com.garlano.mytuner_podcasts_android.billing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Base64
import androidx.preference.PreferenceManager
import app.billing.BillingModuleImpl
import com.garlano.mytuner_podcasts_android.MyTunerPodcastApp
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.broadcast.BroadcastSenderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class RemoveAdsPurchaseTest {
    private val app = RuntimeEnvironment.getApplication() as MyTunerPodcastApp
    /**
     * The signature covers these exact bytes, so the JSON that is sent and the JSON that is signed
     * must be the same string.
     */
    private val purchase = """{"orderId":"GPA.1","packageName":"${app.packageName}","productId":"podcasts_upgrade",""" +
        """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token","acknowledged":true}"""

    @Test
    fun onlyAVerifiedPurchaseTurnsAdsOff() {
        // The app starts unpaid: no key, no store.
        assertTrue(app.isFree)
        // Only the public half of storeKeys goes into the manifest; otherKeys gives a well-formed
        // signature that has to fail.
        val storeKeys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val otherKeys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        // Stored under the meta-data name from manifest_key_app_def_billing_public_key, as the
        // encoded public key in Base64 with no line breaks.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString(app.getString(R.string.manifest_key_app_def_billing_public_key),
                Base64.encodeToString(storeKeys.public.encoded, Base64.NO_WRAP))
        val inAppBroadcasts = ArrayList<Intent>()
        BroadcastSenderManager.getInstance().registerBroadcastReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { inAppBroadcasts.add(intent) }
        }, "in-app", app)
        // Connects after the key is in place; idling the looper then runs anything posted during
        // connect.
        BillingModuleImpl(app).connect(app)
        shadowOf(Looper.getMainLooper()).idle()

        deliverPurchase(sign(otherKeys.private))
        // A signature from the wrong key changes nothing and sends no broadcast.
        assertTrue(app.isFree)
        assertEquals(0, inAppBroadcasts.size)

        deliverPurchase(sign(storeKeys.private))
        assertFalse(app.isFree)
        assertEquals(1, inAppBroadcasts.size)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
            .getBoolean(app.getString(R.string.pref_key_other_did_buy_inapp), false))

        // A later check that finds no upgrade (refunded) turns ads back on.
        app.onInitialized(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.isFree)
        // Turning ads back on sends a second in-app broadcast.
        assertEquals(2, inAppBroadcasts.size)
    }

    private fun sign(key: PrivateKey): String {
        // Signs the default UTF-8 bytes of purchase with SHA1withRSA and returns the result in
        // Base64 without wrapping.
        val signer = Signature.getInstance("SHA1withRSA")
        signer.initSign(key)
        signer.update(purchase.toByteArray())
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
    }

    /** What the store sends when a purchase flow ends. */
    private fun deliverPurchase(signature: String) {
        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED")
            .putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", purchase)
            .putExtra("INAPP_DATA_SIGNATURE", signature))
        // The broadcast is delivered on the main looper, so the looper is idled before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
