package app.billing

/** Tag for logging purposes */
object BillingTag {
    /**
     * Taken from the implementation class's simple name, so renaming BillingModuleImpl changes
     * every billing log tag.
     */
    val tag: String = BillingModuleImpl::class.java.simpleName
}
