// Stand-in for the Firebase Realtime Database (not served by the registry): one in-memory JSON tree per FirebaseApp,
// kept for the run. References write it (setValue with or without a priority, removeValue); queries (orderByPriority,
// orderByKey, orderByChild, endAt, limitToLast) and value listeners read it; listeners hear of each change on the main
// thread, as the client's do.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.Gson

class FirebaseDatabase private constructor(val app: FirebaseApp) {
    /** Nodes by path ("a/b"): a leaf's value; a node with children holds no value of its own. */
    internal val values = sortedMapOf<String, Any>()
    internal val priorities = HashMap<String, Any>()
    internal val listeners = ArrayList<Pair<Query, ValueEventListener>>()

    val reference: DatabaseReference get() = DatabaseReference(this, "")

    internal fun write(path: String, value: Any?, priority: Any?) {
        synchronized(values) {
            values.keys.removeAll { path.isEmpty() || it == path || it.startsWith("$path/") || path.startsWith("$it/") }
            priorities.keys.removeAll { path.isEmpty() || it == path || it.startsWith("$path/") }
            flatten(path, normalize(value))
            if (priority != null && value != null) priorities[path] = priority
        }
        Handler(Looper.getMainLooper()).post { ArrayList(listeners).forEach { (query, listener) -> query.deliver(listener) } }
    }

    private fun flatten(path: String, value: Any?) {
        if (value is Map<*, *>) value.forEach { (k, v) -> flatten(if (path.isEmpty()) "$k" else "$path/$k", v) }
        else if (value != null) values[path] = value
    }

    /** The node at [path] as the client gives it: a leaf's value, or a map of its children. */
    internal fun read(path: String): Any? = synchronized(values) {
        values[path] ?: run {
            val prefix = if (path.isEmpty()) "" else "$path/"
            val children = LinkedHashMap<String, Any?>()
            values.keys.filter { it.startsWith(prefix) && it != path }
                .map { it.removePrefix(prefix).substringBefore('/') }.distinct()
                .forEach { children[it] = read(prefix + it) }
            children.takeIf { it.isNotEmpty() }
        }
    }

    companion object {
        private val instances = java.util.IdentityHashMap<FirebaseApp, FirebaseDatabase>()
        internal val gson = Gson()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) {
            instances.getOrPut(app) { FirebaseDatabase(app) }
        }

        /** Stored form: objects as maps of their fields, whole numbers as Long, as the database keeps them. */
        internal fun normalize(value: Any?): Any? = when (value) {
            null, is String, is Boolean, is Long, is Double -> value
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Map<*, *> -> value.entries.associate { it.key.toString() to normalize(it.value) }
            else -> normalize(gson.fromJson(gson.toJsonTree(value), Map::class.java))
        }.let { if (it is Double && it == Math.floor(it) && !it.isInfinite()) it.toLong() else it }
    }
}

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: String,
    private val order: (DataSnapshot) -> Comparable<Any>? = { it.priority.orderValue() },
    private val end: Any? = null,
) {
    val ref: DatabaseReference get() = DatabaseReference(database, path)

    fun orderByPriority() = Query(database, path, { it.priority.orderValue() }, end)

    fun endAt(value: Double) = Query(database, path, order, value)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        synchronized(database.listeners) { database.listeners.add(this to listener) }
        Handler(Looper.getMainLooper()).post { if (database.listeners.any { it.second === listener }) deliver(listener) }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        synchronized(database.listeners) { database.listeners.removeAll { it.second === listener } }
    }

    internal fun deliver(listener: ValueEventListener) = listener.onDataChange(snapshot())

    /** The node's children in the query's order (no priority first, then numbers, then strings; ties by key), bounded. */
    private fun snapshot(): DataSnapshot {
        val node = DataSnapshot(ref, database.read(path), database.priorities[path])
        if (node.value !is Map<*, *>) return node
        var children = node.children.sortedWith(compareBy<DataSnapshot> { order(it) }.thenBy { it.key })
        if (end != null) children = children.filter { order(it)?.let { v -> v <= end.orderValue()!! } ?: true }
        return DataSnapshot(ref, children.associateTo(LinkedHashMap()) { it.key!! to it.value }, node.priority)
    }
}

/** Sort value of a priority: none first, then numbers, then strings. */
@Suppress("UNCHECKED_CAST")
private fun Any?.orderValue(): Comparable<Any>? = when (this) {
    null -> null
    is Number -> OrderValue(1, toDouble(), "")
    else -> OrderValue(2, 0.0, toString())
} as Comparable<Any>?

private data class OrderValue(val kind: Int, val number: Double, val text: String) : Comparable<OrderValue> {
    override fun compareTo(other: OrderValue) = compareValuesBy(this, other, { it.kind }, { it.number }, { it.text })
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: String) : Query(database, path) {
    val key: String? get() = path.substringAfterLast('/').takeIf { it.isNotEmpty() }

    fun child(pathString: String) =
        DatabaseReference(database, listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun setValue(value: Any?, priority: Any?): Task<Void> {
        database.write(path, value, priority)
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(val ref: DatabaseReference, val value: Any?, val priority: Any?) {
    val key: String? get() = ref.key

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> child(k.toString(), v) } ?: emptyList()

    private fun child(segment: String, v: Any?): DataSnapshot {
        val childRef = ref.child(segment)
        return DataSnapshot(childRef, v, ref.database.priorities[childRef.path])
    }

    fun <T> getValue(valueType: Class<T>): T? =
        value?.let { FirebaseDatabase.gson.fromJson(FirebaseDatabase.gson.toJsonTree(it), valueType) }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val code: Int, val message: String)
