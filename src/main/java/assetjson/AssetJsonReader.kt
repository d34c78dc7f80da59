package assetjson

import android.content.Context

/** The asset access that the skin catalog is built with. */
class AssetJsonReader(val context: Context)
