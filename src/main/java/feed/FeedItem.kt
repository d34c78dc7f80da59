package feed

import com.google.firebase.firestore.DocumentSnapshot

/** One row of a paged social list: a document, or none for the placeholder row a signed-out list starts with. */
class FeedItem(val document: DocumentSnapshot? = null) {
    val id: String? get() = document?.id
}
