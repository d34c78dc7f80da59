package lists

/** The index of the first element whose key equals [value], or -1. */
fun <T, K> Array<T>.indexOfMatchInArray(key: (T) -> K, value: K) = indexOfFirst { key(it) == value }

fun <T, K> List<T>.indexOfMatchInList(key: (T) -> K, value: K) = indexOfFirst { key(it) == value }
