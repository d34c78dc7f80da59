/*
 * Describes one pager page: its controller class, background, arguments and binding Bundle.
 */
package mobi.cylerix.photoweather.viewpager

import android.os.Bundle

import java.io.Serializable

interface PageData : Serializable {
    val className: String?
    val backgroundName: String?
    val arguments: Map<String, Any>?
    val bundle: Bundle
}
