package app.places

import android.location.Address
import android.media.MediaCodecInfo
import android.util.Rational
import app.skins.SkinCatalogRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import db.ValueTypeOrder
import mobi.cylerix.photoweather.overlays.data.Data
import xa.CodecFilter

/**
 * The mode picks the element type and the data type; a mismatch between them makes compare throw
 * ClassCastException.
 */
class SortComparator : Comparator<Any?> {

    private val comparisonMode: Int
    private val comparisonData: Any

    constructor(
        data: Any,
        mode: Int
    ) {
        this.comparisonMode = mode
        this.comparisonData = data
    }

    /**
     * At least one entry must have b equal to L8.j_2.c, otherwise an IllegalArgumentException is
     * thrown. The check runs after the list is already stored.
     */
    constructor(
        orderings: List<I8.t_2>
    ) : this(orderings, 1) {
        var hasKeyOrder = false

        for (order in orderings) {
            if (hasKeyOrder || order.b == L8.j_2.c) {
                hasKeyOrder = true
            }
        }

        if (!hasKeyOrder) {
            throw IllegalArgumentException("QueryComparator needs to have a key ordering")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun compare(first: Any?, second: Any?): Int {
        when (this.comparisonMode) {
            0 -> {
                // An address missing from the map has a null cost, and compareValues sorts null
                // before any value.
                val addr0 = first as Address?
                val costs = this.comparisonData as HashMap<Address?, Float?>
                val cost0 = costs[addr0]
                val addr1 = second as Address?
                val cost1 = costs[addr1]

                return compareValues(cost0, cost1)
            }

            1 -> {
                val doc0 = first as L8.k_2
                val doc1 = second as L8.k_2
                val fields = this.comparisonData as List<*>

                // Orderings apply in list order, each result multiplied by A1.g_2.v(direct). The
                // first non-zero result decides, and 0 means every ordering tied.
                for( orderItem in fields){
                    orderItem as I8.t_2
                    var rel = 0
                    val field = orderItem.b
                    val direct = orderItem.a

                    if( field == L8.j_2.c ) {
                        rel = doc0.a.a(doc1.a) * A1.g_2.v(direct)
                    } else {
                        val valA = doc0.e.f(field)
                        val valB = doc1.e.f(field)

                        // Both documents must hold the field; a missing field makes this check
                        // receive false.
                        W2.i_2.i(
                            valA != null && valB != null,
                            "Trying to compare documents on fields that don't exist."
                        )
                        rel = L8.o_2.b(valA, valB) * A1.g_2.v(direct)
                    }

                    if (rel != 0) {
                        return rel
                    }
                }

                return 0
            }

            2 -> {
                val button1 = first as MaterialButton
                val button2 = second as MaterialButton

                // false sorts before true, so unchecked buttons come first, then unpressed ones;
                // the child index in the group breaks the remaining ties.
                var rel = button1.isChecked.compareTo(button2.isChecked)

                if(rel == 0){
                    rel = button1.isPressed.compareTo(button2.isPressed)

                    if(rel == 0) {
                        val group = this.comparisonData as MaterialButtonToggleGroup
                        rel = group.indexOfChild(button1).compareTo(group.indexOfChild(button2))
                    }
                }

                return rel
            }

            3 -> {
                // Holiday and unknown skin sets sort before the rest
                val data0 = first as Data
                val skinsRepo = this.comparisonData as SkinCatalogRepository
                val details0 = skinsRepo.catalog.findDetails(data0.skinSetId)
                val leftBool = details0 != null && details0.id != "valentines" &&
                    details0.id != "christmas_and_new_year"
                val data1 = second as Data
                val details1 = skinsRepo.catalog.findDetails(data1.skinSetId)
                val rightBool = details1 != null && details1.id != "valentines" &&
                    details1.id != "christmas_and_new_year"

                return compareValues(leftBool, rightBool)
            }

            4 -> {
                val ratioA = first as Rational
                val ratioB = second as Rational
                val target = this.comparisonData as Rational

                // closeness to the target ratio as smaller over larger; closer ratios sort first
                val numFactorA = ratioA.toFloat()
                // Example: target 16:9 ≈ 1.78, so 4:3 ≈ 1.33 scores 0.75 and 2:1 scores 0.89,
                // which puts 2:1 first.
                val numFactorAdj = if (numFactorA > target.toFloat()) target.toFloat() / numFactorA else numFactorA / target.toFloat()

                val numFactorB = ratioB.toFloat()
                val numFactorBadj = if (numFactorB > target.toFloat()) target.toFloat() / numFactorB else numFactorB / target.toFloat()

                return numFactorBadj.compareTo(numFactorAdj)
            }

            5 -> {
                var compValue = 0
                val valOrder = this.comparisonData as ValueTypeOrder

                // A lower rank sorts first. Equal ranks fall back to the class name, where a null
                // argument throws NullPointerException.
                compValue = valOrder.rank(first) - valOrder.rank(second)
                if( compValue == 0 ){
                    compValue = first!!.javaClass.name.compareTo(second!!.javaClass.name)
                }

                return compValue
            }

            else -> {
                val codecA = first as MediaCodecInfo
                val codecB = second as MediaCodecInfo
                val codecFilter = this.comparisonData as CodecFilter
                val isPreferred = codecFilter.isPreferred(codecA.name)
                // The arguments are reversed so that the higher isPreferred result for a codec
                // sorts first.
                val comparison = codecFilter.isPreferred(codecB.name).compareTo(isPreferred)

                return comparison
            }
        }
    }
}
