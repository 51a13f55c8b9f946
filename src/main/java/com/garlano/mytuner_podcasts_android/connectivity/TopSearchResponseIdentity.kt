/*
 * Provides one shared function object that returns any TopSearchResponse unchanged, usable
 * wherever a (TopSearchResponse) -> TopSearchResponse mapper is expected.
 */
package com.garlano.mytuner_podcasts_android.connectivity

import com.garlano.mytuner_podcasts_android.api.model.TopSearchResponse

class TopSearchResponseIdentity private constructor() : (TopSearchResponse) -> TopSearchResponse {
    override fun invoke(it: TopSearchResponse) = it
    companion object {
        @JvmField
        val instance = TopSearchResponseIdentity()
    }
}
