/*
 * Loads the skin sets once from the bundled watermark_release.json asset, parsed by Gson into an
 * array. Lookups are then answered against that array by set index, skin index, skin id or aspect
 * ratio. Ratio strings such as "16:9" become w/h floats. The variant whose ratio is nearest the
 * requested one is picked by a linear scan in find().
 */
package mobi.cylerix.photoweather.data.repository.skinsets

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.util.Arrays
import kotlin.math.abs
import mobi.cylerix.commonjava.tools.IOTools
import mobi.cylerix.photoweather.domain.pojo.Skin
import mobi.cylerix.photoweather.domain.pojo.SkinSet
import mobi.cylerix.photoweather.domain.pojo.VariantAspectRatio

class SkinSetsRepositoryImpl(
    context: Context,
): SkinSetsRepository {
    private lateinit var rawData: Array<SkinSet>

    init {
        try {
            rawData = Gson().fromJson(
                String(IOTools.read(context.resources.assets.open("watermark_release.json")), Charsets.UTF_8),
                Array<SkinSet>::class.java,
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun getSkinSets(): List<SkinSet> = Arrays.asList(*rawData)

    override fun getSkinSetByIndex(index: Int) = rawData[index]

    override fun getSkinsBySkinSetIndexAndRatio(index: Int, ratio: String): List<VariantAspectRatio> {
        val skinArray = arrayListOf<VariantAspectRatio>()
        rawData[index]
            .skinArray
            .forEach {
                val variantAspectRatioArray = it.variantAspectRatioArray
                // Yields one variant per skin, in skin order: for "16:9" (1.78), variants named
                // "1:1", "4:3" and "16:9" (1.0, 1.33, 1.78) give index 2.
                val aspectRatioNumbers = parseAspectRatio(ratio).run { get(0) / get(1) }
                skinArray.add(variantAspectRatioArray[find(aspectRatioNumbers,
                        variantAspectRatioArray.map { a -> parseAspectRatio(a.name).run { get(0) / get(1) } })])
            }
        return skinArray
    }

    override fun findSkinBySkinSetIndex(index: Int): List<Skin> = Arrays.asList(*rawData[index].skinArray)

    override fun findSkinBySkinId(id: String): IndexedValue<IndexedValue<Skin>>? {
        rawData.forEachIndexed { skinSetIndex, skinSet ->
            skinSet.skinArray.forEachIndexed { skinIndex, t ->
                if (t.id == id)
                    // The lambdas are inline, so this return leaves findSkinBySkinId itself with
                    // the first match as (set index, (skin index, skin)).
                    return IndexedValue(skinSetIndex, IndexedValue(skinIndex, t))
            }
        }
        return null
    }

    override fun findLayout(skinSetIndex: Int, skinIndex: Int, ratio: String): VariantAspectRatio {
        val list = getSkinSets()[skinSetIndex].skinArray[skinIndex].variantAspectRatioArray
        val aspectRatioNumbers = parseAspectRatio(ratio).run { get(0) / get(1) }
        // Same nearest-ratio choice as getSkinsBySkinSetIndexAndRatio, but for one skin.
        return list[find(aspectRatioNumbers, list.map { parseAspectRatio(it.name).run { get(0) / get(1) } })]
    }

    /**
     * Returns the index of the element in [numbers] whose value
     * is closest to [expected].
     */
    private fun find(expected: Float, numbers: List<Float>): Int {
        // Requires a non-empty list; the strict comparison below keeps the earlier index on ties.
        var diff = abs(numbers[0] - expected)
        var index = 0
        for (i in 1 until numbers.size) {
            val tempDiff = abs(numbers[i] - expected)
            if (tempDiff < diff) {
                diff = tempDiff
                index = i
            }
        }
        return index
    }

    /**
     * "3:2" gives [3.0, 2.0]. Pieces after the second are ignored. A string without a colon throws
     * on get(1), and non-numeric parts throw NumberFormatException.
     */
    internal fun parseAspectRatio(s: String): FloatArray =
        s.split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray().run { floatArrayOf(get(0).toFloat(), get(1).toFloat()) }
}
