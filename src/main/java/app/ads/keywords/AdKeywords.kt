package app.ads.keywords

/**
 * The keywords every native ad request carries; the app sets none.
 */
object AdKeywords {
    /**
     * Every call returns an empty list, so requests carry no keywords.
     */
    fun getKeywords(): List<String> = emptyList()
}
