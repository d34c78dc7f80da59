// Stand-in for the Singular attribution SDK's client factory (not served): the client sends nothing.
package statscore

import android.content.Context
import stats.AnalyticsConfig

object Logger2 {
    @JvmStatic
    fun create(context: Context, options: AnalyticsConfig): Any = options
}
