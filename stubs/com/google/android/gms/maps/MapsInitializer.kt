// Stand-in for the Maps SDK's initializer (the start needs no map renderer): initializing does nothing.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    @JvmStatic fun initialize(context: Context): Int = 0
}
