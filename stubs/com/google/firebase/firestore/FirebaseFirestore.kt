// Stand-in for Cloud Firestore (not served by the registry): one in-memory document store per FirebaseApp, kept for
// the run. Queries (where/orderBy/limit/startAfter/endAt), transactions, batches, FieldValue operations and snapshot
// listeners work on that store; every call answers through play-services Tasks.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.UUID

class FirebaseFirestore private constructor(val app: FirebaseApp) {
    internal val store = sortedMapOf<String, Map<String, Any?>>()
    internal val listeners = ArrayList<() -> Unit>()

    fun collection(path: String) = CollectionReference(this, path)

    fun document(path: String) = DocumentReference(this, path)

    fun batch() = WriteBatch(this)

    /**
     * Runs the function once, on the calling thread and under the store's lock, where Firestore
     * runs it off the main thread and may retry it when the documents it read change.
     */
    fun <T> runTransaction(function: Transaction.Function<T>): Task<T> = try {
        val transaction = Transaction(this)
        val result = synchronized(store) { function.apply(transaction).also { transaction.writes.commit() } }
        Tasks.forResult(result)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    internal fun write(changes: Map<String, Map<String, Any?>?>) {
        synchronized(store) {
            changes.forEach { (path, data) ->
                val before = store[path]
                if (data == null) store.remove(path) else store[path] = data
                // the server's triggers answer the write (see functions/SocialTriggers.kt)
                store.putAll(com.google.firebase.functions.SocialTriggers.onWrite(this, path, before, data))
            }
        }
        // listeners hear of the change on the main thread, as Firestore's do
        Handler(Looper.getMainLooper()).post { ArrayList(listeners).forEach { it() } }
    }

    companion object {
        private val instances = java.util.IdentityHashMap<FirebaseApp, FirebaseFirestore>()
        internal val gson = Gson()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseFirestore = synchronized(instances) {
            instances.getOrPut(app) { FirebaseFirestore(app) }
        }

        /** Stored form of a value: integers as Long, objects as maps of their fields, as Firestore keeps them. */
        internal fun normalize(value: Any?): Any? = when (value) {
            // Dates become their millisecond count and other objects go through Gson's field
            // mapping, where Firestore stores a Timestamp and maps objects through their public
            // getters and fields.
            null, is String, is Boolean, is Long, is Double, is FieldValue -> value
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Map<*, *> -> value.entries.associate { it.key.toString() to normalize(it.value) }
            is Collection<*> -> value.map { normalize(it) }
            is Array<*> -> value.map { normalize(it) }
            is Enum<*> -> value.name
            is java.util.Date -> value.time
            else -> fromJson(gson.toJsonTree(value))
        }

        private fun fromJson(e: JsonElement): Any? = when {
            e.isJsonNull -> null
            e.isJsonObject -> e.asJsonObject.entrySet().associate { it.key to fromJson(it.value) }
            e.isJsonArray -> e.asJsonArray.map { fromJson(it) }
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            e.asJsonPrimitive.isNumber -> e.asNumber.toString().let { it.toLongOrNull() ?: it.toDouble() }
            else -> e.asString
        }
    }
}

enum class Source { DEFAULT, SERVER, CACHE }

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { NOT_FOUND, ABORTED, INVALID_ARGUMENT }
}

class SnapshotMetadata internal constructor() {
    /** The store is the server here: nothing comes from a cache. */
    val isFromCache: Boolean get() = false
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FieldPath private constructor(internal val name: String) {
    companion object {
        internal const val ID = "__name__"

        @JvmStatic
        fun documentId() = FieldPath(ID)
    }
}

/** A write that depends on the stored value: applied when the write is committed. */
class FieldValue private constructor(internal val op: String, internal val values: List<Any?>) {
    /**
     * A server timestamp becomes the device clock in milliseconds as a Long, where Firestore
     * writes a Timestamp set by the server.
     */
    internal fun applyTo(old: Any?): Any? = when (op) {
        "union" -> ((old as? List<*>) ?: emptyList<Any?>()).let { list -> list + values.filter { it !in list } }
        "remove" -> ((old as? List<*>) ?: emptyList<Any?>()).filter { it !in values }
        "increment" -> {
            val by = values[0] as Number
            if (old is Long && by is Long) old + by else ((old as? Number)?.toDouble() ?: 0.0) + by.toDouble()
        }
        "timestamp" -> System.currentTimeMillis()
        else -> DELETE
    }

    companion object {
        internal val DELETE = Any()

        @JvmStatic
        fun arrayUnion(vararg elements: Any?) = FieldValue("union", elements.map { FirebaseFirestore.normalize(it) })

        @JvmStatic
        fun arrayRemove(vararg elements: Any?) = FieldValue("remove", elements.map { FirebaseFirestore.normalize(it) })

        @JvmStatic
        fun increment(by: Long) = FieldValue("increment", listOf(by))

        @JvmStatic
        fun increment(by: Double) = FieldValue("increment", listOf(by))

        @JvmStatic
        fun serverTimestamp() = FieldValue("timestamp", emptyList())

        @JvmStatic
        fun delete() = FieldValue("delete", emptyList())
    }
}

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

/** Pending writes of a batch or transaction, keyed by document path; null deletes. */
internal class Writes(private val db: FirebaseFirestore) {
    private val changes = LinkedHashMap<String, Map<String, Any?>?>()

    fun current(path: String): Map<String, Any?>? = if (changes.containsKey(path)) changes[path] else db.store[path]

    /**
     * Merging replaces a nested map given as a field whole, unlike Firestore, whose merge also
     * keeps the nested fields the data does not name.
     */
    fun set(ref: DocumentReference, data: Any, merge: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val fields = FirebaseFirestore.normalize(data) as Map<String, Any?>
        changes[ref.path] = apply(if (merge) current(ref.path) ?: emptyMap() else emptyMap(), fields)
    }

    fun update(ref: DocumentReference, fields: Map<String, Any?>) {
        val old = current(ref.path) ?: throw FirebaseFirestoreException("No document to update: ${ref.path}", FirebaseFirestoreException.Code.NOT_FOUND)
        @Suppress("UNCHECKED_CAST")
        changes[ref.path] = apply(old, FirebaseFirestore.normalize(fields) as Map<String, Any?>)
    }

    fun delete(ref: DocumentReference) {
        changes[ref.path] = null
    }

    fun commit() = db.write(changes)

    /** Applies fields to a document; a dotted name ("likes.uid") writes inside a map. */
    private fun apply(old: Map<String, Any?>, fields: Map<String, Any?>): Map<String, Any?> {
        val doc = deepCopy(old)
        for ((name, value) in fields) {
            val parts = name.split('.')
            var map = doc
            for (p in parts.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                map = (map[p] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { map[p] = it }
            }
            val key = parts.last()
            val v = if (value is FieldValue) value.applyTo(map[key]) else value
            if (v === FieldValue.DELETE) map.remove(key) else map[key] = v
        }
        return doc
    }

    @Suppress("UNCHECKED_CAST")
    private fun deepCopy(map: Map<String, Any?>): MutableMap<String, Any?> =
        map.mapValuesTo(LinkedHashMap()) { (_, v) -> if (v is Map<*, *>) deepCopy(v as Map<String, Any?>) else v }
}

class WriteBatch internal constructor(db: FirebaseFirestore) {
    private val writes = Writes(db)

    fun set(ref: DocumentReference, data: Any) = apply { writes.set(ref, data, false) }
    fun set(ref: DocumentReference, data: Any, options: SetOptions) = apply { writes.set(ref, data, true) }
    fun update(ref: DocumentReference, fields: Map<String, Any?>) = apply { writes.update(ref, fields) }
    fun delete(ref: DocumentReference) = apply { writes.delete(ref) }

    /**
     * The commit is finished by the time this returns and the task comes back already complete,
     * where Firestore commits asynchronously.
     */
    fun commit(): Task<Void> = try {
        writes.commit()
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class Transaction internal constructor(private val db: FirebaseFirestore) {
    internal val writes = Writes(db)

    fun interface Function<T> {
        fun apply(transaction: Transaction): T
    }

    /**
     * Reads here see the transaction's own pending writes and may follow them, where Firestore
     * requires every read to come before any write.
     */
    fun get(ref: DocumentReference) = DocumentSnapshot(ref, writes.current(ref.path))
    fun set(ref: DocumentReference, data: Any) = apply { writes.set(ref, data, false) }
    fun set(ref: DocumentReference, data: Any, options: SetOptions) = apply { writes.set(ref, data, true) }
    fun update(ref: DocumentReference, fields: Map<String, Any?>) = apply { writes.update(ref, fields) }
    fun update(ref: DocumentReference, field: String, value: Any?, vararg more: Any?) = update(ref, pairs(field, value, more))
    fun delete(ref: DocumentReference) = apply { writes.delete(ref) }
}

internal fun pairs(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> =
    linkedMapOf(field to value).apply { more.toList().chunked(2).forEach { put(it[0] as String, it[1]) } }

class DocumentReference internal constructor(val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')
    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(name: String) = CollectionReference(firestore, "$path/$name")

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)
    /**
     * The source is ignored, so every read, CACHE included, comes from the store, where Firestore
     * reads only its local cache for CACHE.
     */
    fun get(source: Source): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, firestore.store[path]))

    fun set(data: Any): Task<Void> = firestore.batch().set(this, data).commit()
    fun set(data: Any, options: SetOptions): Task<Void> = firestore.batch().set(this, data, options).commit()
    fun update(fields: Map<String, Any?>): Task<Void> = firestore.batch().update(this, fields).commit()
    fun update(field: String, value: Any?, vararg more: Any?): Task<Void> = update(pairs(field, value, more))
    fun delete(): Task<Void> = firestore.batch().delete(this).commit()

    /**
     * The listener runs after every write to any document of this database, not only when this
     * document changes as in Firestore.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val call = { listener.onEvent(DocumentSnapshot(this, firestore.store[path]), null) }
        return firestore.listen(call)
    }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
}

internal fun FirebaseFirestore.listen(call: () -> Unit): ListenerRegistration {
    listeners.add(call)
    Handler(Looper.getMainLooper()).post { if (call in listeners) call() }
    return ListenerRegistration { listeners.remove(call) }
}

open class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val fields: Map<String, Any?>?) {
    val id: String get() = reference.id
    val data: Map<String, Any?>? get() = fields
    val metadata = SnapshotMetadata()

    fun exists() = fields != null
    /**
     * A field stored as null counts as absent here, while Firestore's contains is true for a field
     * that is present with a null value.
     */
    fun contains(field: String) = get(field) != null

    fun get(field: String): Any? = if (field == FieldPath.ID) id else field.split('.').fold(fields as Any?) { v, p -> (v as? Map<*, *>)?.get(p) }
    fun get(field: FieldPath): Any? = get(field.name)
    fun getString(field: String) = get(field) as String?
    fun getLong(field: String) = (get(field) as Number?)?.toLong()
    fun getDouble(field: String) = (get(field) as Number?)?.toDouble()
    fun getBoolean(field: String) = get(field) as Boolean?

    open fun <T> toObject(type: Class<T>): T? = fields?.let { FirebaseFirestore.gson.fromJson(FirebaseFirestore.gson.toJsonTree(it), type) }
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, fields: Map<String, Any?>) : DocumentSnapshot(reference, fields) {
    override fun <T> toObject(type: Class<T>): T = super.toObject(type)!!
}

class QuerySnapshot internal constructor(val query: Query, val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    val isEmpty: Boolean get() = documents.isEmpty()
    val metadata = SnapshotMetadata()

    fun size() = documents.size
    fun <T> toObjects(type: Class<T>): List<T> = documents.map { it.toObject(type) }
    override fun iterator() = documents.iterator()
}

open class Query internal constructor(
    val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(DocumentSnapshot) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long = -1,
    private val start: List<Any?>? = null,
    private val end: List<Any?>? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun copy(
        filters: List<(DocumentSnapshot) -> Boolean> = this.filters, orders: List<Pair<String, Direction>> = this.orders,
        limit: Long = this.limit, start: List<Any?>? = this.start, end: List<Any?>? = this.end,
    ) = Query(firestore, collectionPath, filters, orders, limit, start, end)

    private fun where(field: String, test: (Any?) -> Boolean) = copy(filters = filters + { doc: DocumentSnapshot -> test(doc.get(field)) })

    fun whereEqualTo(field: String, value: Any?) = FirebaseFirestore.normalize(value).let { v -> where(field) { it == v } }
    fun whereEqualTo(field: FieldPath, value: Any?) = whereEqualTo(field.name, value)
    fun whereNotEqualTo(field: String, value: Any?) = FirebaseFirestore.normalize(value).let { v -> where(field) { it != null && it != v } }
    /**
     * Range filters compare across types by rank, so a boolean counts as below any number here,
     * while Firestore's range filters match only values of the same type as the given value.
     */
    fun whereLessThan(field: String, value: Any) = where(field) { it != null && compare(it, value) < 0 }
    fun whereLessThanOrEqualTo(field: String, value: Any) = where(field) { it != null && compare(it, value) <= 0 }
    fun whereGreaterThan(field: String, value: Any) = where(field) { it != null && compare(it, value) > 0 }
    fun whereGreaterThanOrEqualTo(field: String, value: Any) = where(field) { it != null && compare(it, value) >= 0 }
    fun whereArrayContains(field: String, value: Any) = FirebaseFirestore.normalize(value).let { v -> where(field) { (it as? List<*>)?.contains(v) == true } }
    fun whereArrayContainsAny(field: String, values: List<Any?>) = FirebaseFirestore.normalize(values).let { v -> where(field) { a -> (a as? List<*>)?.any { it in v as List<*> } == true } }
    fun whereIn(field: String, values: List<Any?>) = FirebaseFirestore.normalize(values).let { v -> where(field) { it in v as List<*> } }
    fun whereIn(field: FieldPath, values: List<Any?>) = whereIn(field.name, values)
    fun whereNotIn(field: String, values: List<Any?>) = FirebaseFirestore.normalize(values).let { v -> where(field) { it != null && it !in v as List<*> } }

    fun orderBy(field: String) = orderBy(field, Direction.ASCENDING)
    fun orderBy(field: String, direction: Direction) = copy(orders = orders + (field to direction))
    fun limit(limit: Long) = copy(limit = limit)

    fun startAfter(snapshot: DocumentSnapshot) = copy(start = cursor(snapshot))
    fun startAfter(vararg values: Any?) = copy(start = values.map { FirebaseFirestore.normalize(it) })
    fun endAt(vararg values: Any?) = copy(end = values.map { FirebaseFirestore.normalize(it) })

    private fun cursor(doc: DocumentSnapshot) = orders.map { doc.get(it.first) } + doc.id

    /** Firestore's order: the orderBy fields, then the document id; documents without an ordered field are left out. */
    private fun sortKey(a: DocumentSnapshot, b: DocumentSnapshot): Int {
        for ((field, dir) in orders) {
            val c = compare(a.get(field), b.get(field))
            if (c != 0) return if (dir == Direction.DESCENDING) -c else c
        }
        return a.id.compareTo(b.id)
    }

    private fun cursorCompare(doc: DocumentSnapshot, values: List<Any?>): Int {
        val docValues = cursor(doc)
        for (i in values.indices) {
            val c = compare(docValues[i], values[i])
            if (c != 0) return if (i < orders.size && orders[i].second == Direction.DESCENDING) -c else c
        }
        return 0
    }

    internal fun run(): QuerySnapshot {
        val prefix = "$collectionPath/"
        var docs = synchronized(firestore.store) {
            firestore.store.filterKeys { it.startsWith(prefix) && !it.substring(prefix.length).contains('/') }
                .map { (path, data) -> QueryDocumentSnapshot(DocumentReference(firestore, path), data) }
        }
        docs = docs.filter { d -> filters.all { it(d) } && orders.all { d.get(it.first) != null } }.sortedWith(::sortKey)
        start?.let { s -> docs = docs.filter { cursorCompare(it, s) > 0 } }
        end?.let { e -> docs = docs.filter { cursorCompare(it, e) <= 0 } }
        if (limit >= 0) docs = docs.take(limit.toInt())
        return QuerySnapshot(this, docs)
    }

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)
    fun get(source: Source): Task<QuerySnapshot> = try {
        Tasks.forResult(run())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen { listener.onEvent(run(), null) }

    companion object {
        /** Firestore's order of values: null, booleans, numbers, strings, then other types by their text. */
        internal fun compare(a: Any?, b: Any?): Int {
            // Lists and maps compare by their text here, where Firestore compares arrays and maps
            // element by element.
            fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is String -> 3; else -> 4 }
            val (ra, rb) = rank(a) to rank(b)
            if (ra != rb) return ra.compareTo(rb)
            return when (a) {
                null -> 0
                is Boolean -> a.compareTo(b as Boolean)
                is Number -> a.toDouble().compareTo((b as Number).toDouble())
                is String -> a.compareTo(b as String)
                else -> a.toString().compareTo(b.toString())
            }
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) : Query(firestore, path) {
    val id: String get() = path.substringAfterLast('/')

    fun document() = document(UUID.randomUUID().toString().replace("-", "").take(20))
    fun document(id: String) = DocumentReference(firestore, "$path/$id")

    fun add(data: Any): Task<DocumentReference> = document().let { ref -> ref.set(data).continueWith { ref } }
}
