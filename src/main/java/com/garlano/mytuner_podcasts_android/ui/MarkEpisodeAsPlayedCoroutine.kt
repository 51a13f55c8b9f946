package com.garlano.mytuner_podcasts_android.ui

import kotlinx.coroutines.CoroutineScope

@Suppress("EmptyMethod")
class MarkEpisodeAsPlayedCoroutine {
    /**
     * Invoking this in a scope has no effect, because the body is empty.
     */
    suspend operator fun CoroutineScope.invoke() {
    }
}
