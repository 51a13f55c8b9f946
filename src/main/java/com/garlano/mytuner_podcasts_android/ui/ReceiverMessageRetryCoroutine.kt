/*
 * Hands the given message, possibly null, to the activity's showMessageWithRetry.
 */
package com.garlano.mytuner_podcasts_android.ui

class ReceiverMessageRetryCoroutine(private val activity: MainActivity, private val message: String?) {
    operator fun invoke() {
        activity.showMessageWithRetry(message)
    }
}
