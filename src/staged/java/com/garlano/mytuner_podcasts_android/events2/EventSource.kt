package com.garlano.mytuner_podcasts_android.events2

import app.ads.provider.b_2

/**
 * Implementations own the client and preferences until release is called.
 */
interface EventSource {
    val client : b_2
    val preferences : c.b.b.b.d.f.b_2
    fun release()
}
