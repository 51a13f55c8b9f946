/*
 * Provides one shared function object that returns any SearchResult unchanged, usable wherever a
 * (SearchResult) -> SearchResult mapper is expected.
 */
package com.garlano.mytuner_podcasts_android.connectivity

import com.garlano.mytuner_podcasts_android.api.model.SearchResult

class SearchResponseIdentity private constructor() : (SearchResult) -> SearchResult {
    override fun invoke(it: SearchResult) = it
    companion object {
        @JvmField
        val instance = SearchResponseIdentity()
    }
}
