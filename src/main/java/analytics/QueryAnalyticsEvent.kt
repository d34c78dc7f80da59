package analytics

import com.google.firebase.firestore.Source

/** A paged social query read count documents from source. */
class QueryAnalyticsEvent(val name: String, val source: Source, val count: Int)
