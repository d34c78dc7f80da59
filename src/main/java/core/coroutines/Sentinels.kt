/*
 * Holds a shared empty renderer and a mutable renderer cache slot.
 */
package core.coroutines

import render.SvgRenderer

internal object Sentinels {
    public val EMPTY: SvgRenderer = SvgRenderer(null, null, null)
    internal var cached: SvgRenderer? = null
}
