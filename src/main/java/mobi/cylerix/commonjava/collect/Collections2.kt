package mobi.cylerix.commonjava.collect

object Collections2 {
    fun count(list: List<Any?>, predicate: () -> Boolean): Int {
        return list.count { predicate() }
    }

    fun <K, V> ktMutableMapOf(vararg pairs: Pair<K, V>): MutableMap<K, V> {
        return mutableMapOf(*pairs)
    }

    /**
     * Calls defaultValue only when key is absent or maps to null, and stores its result; a null
     * result throws.
     */
    fun <K, V> ktComputeIfAbsent(map: MutableMap<K, V>, key: K, defaultValue: () -> V): V {
        return map.getOrPut(key){
            defaultValue()
        }!!
    }
}
