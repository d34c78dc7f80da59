/*
 * Callback that receives the integer result code of a purchase update.
 */
package mobi.cylerix.photoweather.billing

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(resultCode: Int)
}
