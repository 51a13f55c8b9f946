package com.garlano.mytuner_podcasts_android.connectivity

import com.garlano.mytuner_podcasts_android.api.model.SearchResult

/**
 * Returns its argument unchanged; the single shared instance suffices because it holds no state.
 */
private class SearchResponseIdentity private constructor() : (SearchResponse) -> SearchResponse {
    override fun invoke(it: SearchResponse) = it
    companion object {
        @JvmField
        val instance = SearchResponseIdentity()
    }
}
