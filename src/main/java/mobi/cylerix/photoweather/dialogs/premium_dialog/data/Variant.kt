/*
 * Immutable holder for one dialog variant's image paths, title, title color and message.
 */
package mobi.cylerix.photoweather.dialogs.premium_dialog.data

data class Variant(
    val name: String?,
    val background: String?,
    val src: String?,
    val title: String = "",
    val titleTextColor: String = "#00000000",
    val message: String = ""
)
