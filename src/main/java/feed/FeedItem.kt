package feed

import com.google.firebase.firestore.DocumentSnapshot

/** One row of a paged social list: a document, or none for the placeholder row a signed-out list starts with. */
class FeedItem(val document: DocumentSnapshot? = null) {
    val id: String? get() = document?.id
    /** 1 for the placeholder row (the log-in row of a signed-out list), 0 for a document. */
    val type: Int get() = if (document == null) 1 else 0
}
