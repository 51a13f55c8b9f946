/*
 * Wraps Google Play Billing for one in-app upgrade: it reads the app's public key from manifest
 * metadata, connects, reports whether the podcasts_upgrade product is already owned, launches
 * purchase flows, and verifies and acknowledges what is bought. connect stores initListener and
 * starts the connection, and a successful setup triggers queryPurchasedItems, which answers
 * through onInitialized. purchaseInapp fetches SKU details and opens the flow, and its outcome
 * arrives at onPurchaseFinished, where purchases are signature-checked, acknowledged and reported
 * through onPurchaseCompleted. purchaseInapp and both callbacks use billingClient and
 * initListener, so connect must run first.
 */
package app.billing

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.garlano.mytuner_podcasts_android.R
import app.billing.security.SignatureVerifier

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import java.io.IOException
import java.util.ArrayList

class BillingModuleImpl(private val context: Context) : BillingModule() {

    /** Google play billing client for handling in-apps */
    private lateinit var billingClient: BillingClient

    /** Listener notified with the result of the initial purchases query */
    private lateinit var initListener: BillingModule.InitListener

    /** BASE64 encoded public key of the application */
    private val base64PublicKey: String = readPublicKeyString(context) ?: ""

    /**
     * Checks the lateinit flag first, so this reads false instead of throwing before connect has
     * built a client, and it also reads false while the connection is not ready.
     */
    override val isInitialized: Boolean
        get() = ::billingClient.isInitialized && billingClient.isReady


    override fun connect(listener: BillingModule.InitListener) {

        // With no public key, nothing is built and the listener is not stored, so no callback ever
        // reaches it and isInitialized stays false.
        if(base64PublicKey != "") {
            // Building billing client
            val builder = BillingClient.newBuilder(context)
            builder.setListener(onPurchaseFinished)
            // Lets purchases arrive in the pending state; isPurchased keeps those from counting
            // until they are paid.
            builder.enablePendingPurchases()
            billingClient = builder.build()
            Log.d(BillingTag.tag, "Initializing billing client...")
            // Initializing the billing client asynchronously
            initListener = listener
            billingClient.startConnection(onBillingInitialized)
        }
    }

    /**
     * Precondition: connect must have built billingClient, or the lateinit access throws. Only the
     * first SKU details entry is used. A null or empty answer returns without opening a flow, and
     * the purchase outcome is delivered to onPurchaseFinished, not returned here.
     */
    override fun purchaseInapp(activity: FragmentActivity, sku: String) {

        Log.d(BillingTag.tag, "Launching billing flow... for activity => ${activity.componentName}")
        val skuParams = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType("inapp").build()
        billingClient.querySkuDetailsAsync(skuParams) { _, skuDetails ->
            val details = skuDetails?.firstOrNull() ?: return@querySkuDetailsAsync
            val builder = BillingFlowParams.newBuilder()
            builder.setSkuDetails(details)
            val purchaseParams = builder.build()

            billingClient.launchBillingFlow(activity, purchaseParams)
        }
    }

    /**
     * Query purchased items from google. Called once billing setup succeeds.
     */
    private fun queryPurchasedItems() {

        // Performance measurement
        val queryStart: Long = System.nanoTime()
        val purchasesResult = billingClient.queryPurchases("inapp")
        // Nanoseconds divided by one million gives milliseconds with a fraction, for example
        // 2,500,000 ns becomes 2.5 ms.
        val elapsedTime : Double = (System.nanoTime() - queryStart) / 1000000.0

        Log.i(BillingTag.tag, "Init querying purchases elapsed time: $elapsedTime ms")

        // A non-zero response code returns before initListener is called, so onInitialized fires
        // only after a successful query.
        if (billingClient == null || purchasesResult.responseCode != 0) {
            Log.w(BillingTag.tag, "Billing client was null or result code (${purchasesResult.responseCode}) was bad - quitting")
            return
        }

        Log.d(BillingTag.tag, "Query inventory SUCCESS")
        val purchases = purchasesResult.purchasesList ?: emptyList()
        // A purchase counts only if it has all three: the podcasts_upgrade SKU, the purchased
        // state and a valid signature. An empty list, or a list of only pending purchases, reports
        // false.
        val hasPodcastUpgrade = purchases.any { it.skus.contains("podcasts_upgrade") && isPurchased(it) && hasValidSignature(it) }
        initListener.onInitialized(hasPodcastUpgrade)
    }

    /**
     * Checks the signature of a purchase against the public key of the application
     */
    private fun hasValidSignature(purchase: Purchase): Boolean {
        // An IOException from the verifier counts as an invalid signature and does not propagate.
        return try {
            SignatureVerifier.verify(base64PublicKey, purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            Log.e(BillingTag.tag, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * Verifies the just-received purchase signature and logs the purchase on eCommerce
     */
    private fun verifyPurchase(purchase: Purchase): Boolean {
        val mSignatureBase64 = purchase.signature
        val signedData = purchase.originalJson

        var signatureValid : Boolean
        try {
            Log.d(BillingTag.tag, "Verifying purchase...")
            signatureValid = SignatureVerifier.verify(base64PublicKey, signedData, mSignatureBase64 )
        } catch (e: IOException) {
            Log.e(BillingTag.tag, "Got an exception trying to validate a purchase: $e")
            signatureValid = false
        }

        if (!signatureValid) {
            Log.i(BillingTag.tag, "Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }

        Log.d(BillingTag.tag, "Got a verified purchase: $purchase")

        // Play Billing refunds a purchase that is not acknowledged within three days.
        if (!purchase.isAcknowledged) {
            val ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The response code of the acknowledgement is only logged.
            billingClient.acknowledgePurchase(ackParams) { result -> Log.d(BillingTag.tag, "Acknowledged: ${result.responseCode}") }
        }

        // If valid, forward purchase data to e-commerce analytics
        val skuList = ArrayList<String>()
        // Copies every SKU of the purchase so the details query covers each of them.
        skuList.addAll(purchase.skus)

        val billingParams = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType("inapp")
            .build()

        billingClient.querySkuDetailsAsync(billingParams, EcommerceListener())

        return true
    }

    /** A pending purchase (paid later, outside the app) grants nothing until it is paid. */
    private fun isPurchased(purchase: Purchase) = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * Receives the outcome of flows opened by purchaseInapp. Response code 0 is OK and 1 is
     * user-cancelled. Anything else, including 0 with a null purchase list, goes to the else
     * branch and is logged as unknown.
     */
    private val onPurchaseFinished = PurchasesUpdatedListener { billingResult, purchases ->
        val resultCode = billingResult.responseCode
        when {
            resultCode == 0 && purchases != null -> {
                // Stops at the first purchase whose signature checks out
                val hadValidPurchase = purchases.any { isPurchased(it) && verifyPurchase(it) }
                // When nothing qualifies, the finish message is logged here because the early
                // return skips the last log line.
                if (!hadValidPurchase) {
                    Log.d(BillingTag.tag, "onPurchasesUpdated() finished executing")
                    return@PurchasesUpdatedListener
                }
                // Called once per update, however many purchases it carried.
                initListener.onPurchaseCompleted()

            }
            resultCode == 1 -> // user cancelled.
                Log.i(BillingTag.tag, "onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
            else -> // unknown
                Log.w(BillingTag.tag, "onPurchasesUpdated() got unknown resultCode: $resultCode")
        }
        Log.d(BillingTag.tag, "onPurchasesUpdated() finished executing")
    }


    /**
     * Only a successful setup leads on to queryPurchasedItems. A failed setup or a disconnect is
     * just logged, and initListener hears nothing.
     */
    private val onBillingInitialized = object : BillingClientStateListener {

        // Response from google billing - initialized
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            if (responseCode == 0) {
                // The billing setup was successful, so we query the owned items
                Log.d(BillingTag.tag, "In-app Billing setup SUCCESS. Querying inventory...")
                queryPurchasedItems()
            } else {
                // In case we were not successful, log.
                Log.e(BillingTag.tag, "In-app Billing setup FAILED with responseCode $responseCode")
            }
        }

        override fun onBillingServiceDisconnected() {
            Log.w(BillingTag.tag, "In-app Billing service DISCONNECTED.")
        }
    }

    /**
     * Receives the SKU details requested after a verified purchase
     */
    class EcommerceListener : SkuDetailsResponseListener {

        /**
         * Logs only when the query succeeded with a non-empty list; every other outcome is
         * ignored.
         */
        override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
            val responseCode = billingResult.responseCode

            if (responseCode == 0 && list !=null) {
                if(list.isNotEmpty()) {
                    Log.d(BillingTag.tag, "eCommerce events sent to analytics")
                }
            }

        }
    }

    companion object {

        /** Obtains public key of the app from its android manifest.xml
         *  Returns an empty String if key was not found */
        private fun readPublicKeyString(context: Context): String? {
            // The resource gives the name of the metadata entry, not the key itself.
            val key = context.getString(R.string.manifest_key_app_def_billing_public_key)
            val metaData = readMetaData(context)

            // Yields null when the application has no metadata bundle; the base64PublicKey
            // initializer turns that into an empty string, the same value a missing entry yields
            // through the default.
            return metaData?.getString(key, "")
        }

        private fun readMetaData(context: Context): Bundle? {
            var ai: ApplicationInfo? = null
            try {
                // GET_META_DATA is needed for metaData to be filled in. If the package is not
                // found, the trace is printed and null is returned.
                ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ai?.metaData
        }
    }

}
