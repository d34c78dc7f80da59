/*
 * Compares two values in one of several modes, each reading its own comparisonData. Mode 1, which
 * the constructor sets, orders documents through a list of orderings. Mode 3 places holiday and
 * unknown skin sets first, mode 5 orders values by type rank and then class name, and any other
 * mode puts preferred codecs first.
 */
package app.places

// Moved aside from SortComparator.kt: the constructor and the comparison modes that nothing in the
// program constructs (pasted Firestore query ordering, skin sets, value-type order, codec choice).
// This file stays out of the build (build/left-out.txt).

import xa.CodecFilter

import mobi.cylerix.photoweather.overlays.data.Data

import db.ValueTypeOrder

import app.skins.SkinCatalogRepository

    /**
     * Builds a mode-1 comparator and throws IllegalArgumentException unless some ordering's field
     * equals L8.j_2.c.
     */
    constructor(
        orderings: List<I8.t_2>
    ) : this(orderings, 1) {
        var hasKeyOrder = false

        for (order in orderings) {
            // Once set, the flag stays true; the loop does not stop early, so every ordering is
            // visited.
            if (hasKeyOrder || order.b == L8.j_2.c) {
                hasKeyOrder = true
            }
        }

        if (!hasKeyOrder) {
            throw IllegalArgumentException("QueryComparator needs to have a key ordering")
        }
    }

            1 -> {
                val doc0 = first as L8.k_2
                val doc1 = second as L8.k_2
                val fields = this.comparisonData as List<*>

                // Orderings are tried in list order; the first nonzero result decides, so later
                // orderings only break ties.
                for( orderItem in fields){
                    orderItem as I8.t_2
                    var rel = 0
                    val field = orderItem.b
                    val direct = orderItem.a

                    // The matching field compares the documents' a values directly; any other
                    // field compares the values read from each document's e.
                    if( field == L8.j_2.c ) {
                        rel = doc0.a.a(doc1.a) * A1.g_2.v(direct)
                    } else {
                        val valA = doc0.e.f(field)
                        val valB = doc1.e.f(field)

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

                // All orderings tied, or the list was empty.
                return 0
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

                // compareValues(false, true) is below zero, so a set with no details, or named
                // valentines or christmas_and_new_year, sorts before the rest.
                return compareValues(leftBool, rightBool)
            }


            5 -> {
                var compValue = 0
                val valOrder = this.comparisonData as ValueTypeOrder

                compValue = valOrder.rank(first) - valOrder.rank(second)
                if( compValue == 0 ){
                    // Equal ranks fall back to class names; a null value throws here.
                    compValue = first!!.javaClass.name.compareTo(second!!.javaClass.name)
                }

                return compValue
            }

            else -> {
                val codecA = first as MediaCodecInfo
                val codecB = second as MediaCodecInfo
                val codecFilter = this.comparisonData as CodecFilter
                val isPreferred = codecFilter.isPreferred(codecA.name)
                // B's flag is compared with A's, reversing the order: A preferred and B not gives
                // false.compareTo(true) = -1, so A sorts first.
                val comparison = codecFilter.isPreferred(codecB.name).compareTo(isPreferred)

                return comparison
            }
