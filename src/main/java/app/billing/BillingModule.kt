package app.billing

import androidx.fragment.app.FragmentActivity

/**
 * The in-app purchase service: connects to the store, reports whether the upgrade is owned, and
 * buys.
 */
abstract class BillingModule {
    abstract val isInitialized: Boolean

    /**
     * The listener gets the first ownership result and then each later completed purchase.
     */
    abstract fun connect(listener: InitListener)

    abstract fun purchaseInapp(activity: FragmentActivity, sku: String)

    interface InitListener {
        fun onInitialized(hasPodcastUpgrade: Boolean)
        fun onPurchaseCompleted()
    }
}
