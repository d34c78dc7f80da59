package remoteconfig

/**
 * Billing settings: the backend in use and the product ids it knows. The Play Billing backend is
 * used because RevenueCat's own billing client can't be had here; its ids stay blank and are
 * skipped by the product query. PUBLIC_KEY is the Play licence key, which is not in the sources:
 * blank, so no purchase signature verifies.
 */
object BillingConfig {
    val provider: BillingProvider = BillingProvider.PLAY_STORE
    val store: BillingProvider get() = provider

    const val PUBLIC_KEY = ""

    const val SKU_MONTHLY_1 = "mobi.cylerix.weathershotapp.monthly"
    const val SKU_MONTHLY_2 = ""
    const val SKU_MONTHLY_3 = ""
    const val SKU_YEARLY_1 = "mobi.cylerix.weathershotapp.yearly12"
    const val SKU_YEARLY_2 = ""
    const val SKU_YEARLY_3 = ""
    const val SKU_YEARLY_4 = ""
    const val SKU_YEARLY_5 = ""
    const val DEFAULT_PRODUCT = SKU_YEARLY_1

    val subscribedEntertainingSku = SKU_YEARLY_1
    val subscribedWeeklySku = SKU_MONTHLY_1
    val subscribedPhotoSku = ""
    val subscribedAutoCitySku = ""
    val subscribedRainyElectricSku = ""
    val subscribedDefaultPlanSku = ""
    val remoteTestOneSku = ""
    val remoteTestTwoSku = ""

    val defaultOfferingId = ""
    val firstCurrentProductId = SKU_YEARLY_1
    val secondCurrentProductId = SKU_MONTHLY_1
    val thirdCurrentProductId = ""
    val fourthCurrentProductId = ""
}
