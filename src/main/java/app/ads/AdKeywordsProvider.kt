package app.ads

/**
 * Supplies the keywords that ad requests carry for targeting.
 */
interface AdKeywordsProvider {
    /**
     * Each show or createAd call reads this once; an empty list adds nothing.
     */
    fun getAdKeywords(): List<String>
}
