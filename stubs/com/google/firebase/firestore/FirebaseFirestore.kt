// Stand-in for com.google.firebase:firebase-firestore, which is not served here and whose server
// can't be had: an in-memory store for the default FirebaseApp, with only the members the app calls,
// and collection(path).add(map) to put documents in as the shop would write them.
package com.google.firebase.firestore

import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor(private val app: FirebaseApp) {
    private val collections = HashMap<String, CollectionReference>()

    fun collection(path: String) = collections.getOrPut(path) { CollectionReference() }

    companion object {
        private var instance: FirebaseFirestore? = null

        // Needs the default FirebaseApp, as the real one; a new app gets a new store
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            val app = FirebaseApp.getInstance()
            if (instance?.app !== app) instance = FirebaseFirestore(app)
            return instance!!
        }
    }
}

open class Query internal constructor(
    private val source: CollectionReference?,
    private val field: String? = null,
    private val direction: Direction = Direction.ASCENDING,
    private val limit: Long = Int.MAX_VALUE.toLong()
) {
    enum class Direction { ASCENDING, DESCENDING }

    private val collection get() = source ?: this as CollectionReference

    fun orderBy(field: String, direction: Direction) = Query(collection, field, direction, limit)

    fun limit(limit: Long) = Query(collection, field, direction, limit)

    // The current result at once, then again after every add to the collection
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val update = { listener.onEvent(QuerySnapshot(run()), null) }
        collection.listeners += update
        update()
        return ListenerRegistration { collection.listeners -= update }
    }

    // Leaves out documents that lack the ordered field; mixed types sort by type, as in Firestore
    private fun run(): List<DocumentSnapshot> {
        var docs: List<Map<String, Any?>> = collection.documents
        if (field != null) {
            val types = listOf(Boolean::class, Number::class, Timestamp::class, String::class)
            // Within one type only Timestamps are compared, so numbers or strings keep their
            // insertion order, unlike Firestore, which orders them by value.
            val order = compareBy<Map<String, Any?>>({ doc -> types.indexOfFirst { it.isInstance(doc[field]) } },
                { it[field] as? Timestamp })
            docs = docs.filter { it.containsKey(field) }
                .sortedWith(if (direction == Direction.DESCENDING) order.reversed() else order)
        }
        return docs.take(limit.toInt()).map(::DocumentSnapshot)
    }
}

class CollectionReference internal constructor() : Query(null) {
    internal val documents = ArrayList<Map<String, Any?>>()
    internal val listeners = ArrayList<() -> Unit>()

    fun add(data: Map<String, Any?>) {
        documents += HashMap(data)
        // Listeners run at once, on the caller's thread, and `add` returns nothing, unlike
        // Firestore, whose `add` returns a Task and whose snapshots arrive asynchronously.
        listeners.forEach { it() }
    }
}

fun interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty get() = documents.isEmpty()
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>) {
    fun getString(field: String) = data[field] as? String

    fun get(field: String) = data[field]
}

class FirebaseFirestoreException : Exception()
