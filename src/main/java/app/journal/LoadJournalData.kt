package app.journal

import Pb.V_2
import app.data.LoadAllMediaDetails
import datemodel.DatedItem
import kotlinx.coroutines.withContext

suspend fun loadJournalData(host: PlacesFragment): List<DatedItem> {
    val repo = host.repository
    val entries = withContext(V_2.b) { app.data.LoadAllMediaDetails() }
    // Entries load under V_2.b, then the list is built under V_2.a.
    return withContext(V_2.a) { buildJournalEntries(entries, host) }
}
