/*
 * Orders values by one of many rules, chosen by the integer kind given when the comparator is
 * built. compare switches on kind and casts both arguments to the type that branch expects, so
 * passing the wrong type throws ClassCastException. Several branches give descending order by
 * swapping the operands (1, 13, 26, 28) or by comparing the second value's timestamp to the
 * first's. Branches 5 and 25 build further instances with kinds 7 and 8 to choose list maxima. Any
 * kind outside 0 to 28 falls through to the file-name prefix comparison.
 */
package app.sorting

import java.io.File
import java.util.Collections

class TypedComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            0 -> return (o1 as I.c_2).a.compareTo((o2 as I.c_2).a)
            // Subtracting o1's j from o2's j gives descending order by j.
            1 -> return (o2 as t1.m).j - (o1 as t1.m).j
            2 -> {
                val first = o1 as Int
                val second = o2 as Int
                // -1 sorts before every other value
                if (first == -1) {
                    return if (second == -1) 0 else -1
                }
                // Otherwise the order is ascending by difference: 3 against 5 gives -2, and 5
                // against -1 gives 1.
                return if (second == -1) 1 else first - second
            }
            // Only the first element of each list is compared, so an empty list throws
            // IndexOutOfBoundsException.
            3 -> return Integer.compare(
                ((o1 as List<*>)[0] as J1.f_2).h,
                ((o2 as List<*>)[0] as J1.f_2).h
            )
            // The largest element of each list, by its natural ordering, decides; an empty list
            // throws NoSuchElementException.
            4 -> return Collections.max(o1 as List<J1.e_2>)
                .d(Collections.max(o2 as List<J1.e_2>))
            5 -> {
                val first = o1 as List<*>
                val second = o2 as List<*>
                // The result is built from three comparisons in this order: the kind-7 maxima of
                // both lists, then the list sizes, then the kind-8 maxima compared with kind 8.
                return u7.A_2.f(
                    J1.o_2.d(
                        Collections.max(first, TypedComparator(7)) as J1.o_2,
                        Collections.max(second, TypedComparator(7)) as J1.o_2
                    )
                ).a(first.size, second.size)
                    .b(
                        Collections.max(first, TypedComparator(8)) as J1.o_2,
                        Collections.max(second, TypedComparator(8)) as J1.o_2,
                        TypedComparator(8)
                    ).e()
            }
            6 -> return ((o1 as List<*>)[0] as J1.l_2).d((o2 as List<*>)[0] as J1.l_2)
            7 -> return J1.o_2.d(
                o1 as J1.o_2,
                o2 as J1.o_2
            )
            8 -> {
                val first = o1 as J1.o_2
                val second = o2 as J1.o_2
                // Only first's flags g and j choose the ordering used for both m and l; second's
                // flags are never read.
                val ordering = if (first.g && first.j) J1.p_2.i else J1.p_2.i.a()
                return u7.C_2.a.b(first.m, second.m, ordering).b(first.l, second.l, ordering).e()
            }
            9 -> return (o1 as K1.n_2).a - (o2 as K1.n_2).a
            10 -> return (o1 as K1.n_2).c.compareTo((o2 as K1.n_2).c)
            11 -> {
                val first = o1 as K8.a_2
                val second = o2 as K8.a_2
                // Kind 11 compares a before b, and kind 12 reverses that priority.
                val result = first.a.a(second.a)
                return if (result == 0) P8.q_2.d(first.b, second.b) else result
            }
            12 -> {
                val first = o1 as K8.a_2
                val second = o2 as K8.a_2
                val result = P8.q_2.d(first.b, second.b)
                return if (result == 0) first.a.a(second.a) else result
            }
            // The operands are swapped, so larger Longs sort first.
            13 -> return (o2 as Long).compareTo(o1 as Long)
            14 -> {
                val first = o1 as L8.a_2
                val second = o2 as L8.a_2
                // Ties on d.a are broken by b_3.
                val result = first.d.a.compareTo(second.d.a)
                return if (result == 0) first.b_3.compareTo(second.b_3) else result
            }
            15 -> return P8.q_2.d(
                (o1 as M8.i_2).a,
                (o2 as M8.i_2).a
            )
            16 -> {
                val first = o1 as ByteArray
                val second = o2 as ByteArray
                // Equal-length arrays compare as signed bytes at the first difference: [1, 5]
                // against [1, 3] gives 2. Different lengths order by size alone, whatever the
                // content, so a 2-byte array precedes any 3-byte one.
                if (first.size == second.size) {
                    for (index in first.indices) {
                        val left = first[index]
                        val right = second[index]
                        if (left != right) {
                            return left - right
                        }
                    }
                    return 0
                }
                return first.size - second.size
            }
            17 -> return (o1 as L8.h_2).a(o2 as L8.h_2)
            18 -> return L8.b.c(o1 as L8.k_2).a(L8.b.c(o2 as L8.k_2))
            19 -> return (o1 as I8.i_2).c.e((o2 as I8.i_2).c)
            20 -> {
                val first = o1 as O4.d_2
                val second = o2 as O4.d_2
                var result = 0
                // When the check on P4.c_2 is true, or any Throwable is handed to R4.a_2.a, the
                // result stays 0. A null first timestamp gives -1 even when the second is also
                // null; otherwise newer timestamps sort first.
                if (!R4.a_2.b(P4.c_2::class.java)) {
                    try {
                        val timestamp = first.g
                        result = if (timestamp == null) {
                            -1
                        } else {
                            val otherTimestamp = second.g
                            if (otherTimestamp == null) 1 else otherTimestamp.compareTo(timestamp)
                        }
                    } catch (e: Throwable) {
                        R4.a_2.a(P4.c_2::class.java, e)
                    }
                }
                return result
            }
            21 -> return (o1 as Comparable<Any?>).compareTo(o2)
            22 -> {
                val first = o1 as O4.d_2
                val second = o2 as O4.d_2
                // Same as kind 20 without the guard: a null first g wins before second is checked.
                val timestamp = first.g ?: return -1
                val otherTimestamp = second.g ?: return 1
                return otherTimestamp.compareTo(timestamp)
            }
            23 -> return (o1 as String).compareTo(o2 as String)
            24 -> {
                val first = o1 as S4.a_2
                val second = o2 as S4.a_2
                val timestamp = first.c ?: return -1
                val otherTimestamp = second.c ?: return 1
                return otherTimestamp.compareTo(timestamp)
            }
            25 -> return com.batch.android.n.a_2.b(o1 as Map.Entry<*, *>, o2 as Map.Entry<*, *>)
            // Most recently modified files come first.
            26 -> return (o2 as File).lastModified().compareTo((o1 as File).lastModified())
            27 -> return (o1 as Z7.F_2).a.compareTo((o2 as Z7.F_2).a)
            // The operands are swapped, so names sort in reverse order.
            28 -> return (o2 as File).name.compareTo((o1 as File).name)
            else -> {
                val name1 = (o1 as File).name
                val name2 = (o2 as File).name
                val prefixLength = c8.a_2.f
                // A name shorter than prefixLength throws StringIndexOutOfBoundsException.
                return name1.substring(0, prefixLength).compareTo(name2.substring(0, prefixLength))
            }
        }
    }
}
