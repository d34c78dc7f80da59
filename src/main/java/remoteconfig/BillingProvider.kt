package remoteconfig

/**
 * The billing backends that BillingManager can send its queries and purchases through.
 */
enum class BillingProvider {
    PLAY_STORE,
    REVENUE_CAT
}
