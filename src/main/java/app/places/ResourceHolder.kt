/*
 * Sets up two values that are built on first access by case-0 thunks, and wraps a string-array
 * resource.
 */
package app.places

import android.content.Context
import d3.AppleSignInHelper

internal class ResourceHolder(context: Context) {
    val locatorLazy: Lazy<Any> = lazy(ContextLocatorThunk(context, 0))
    val secondaryLazy : Lazy<Any> = lazy(ServiceLocatorThunk(this, 0))
    val stringArray = AppleSignInHelper(context.resources.getStringArray(2130903062), 10)
}
