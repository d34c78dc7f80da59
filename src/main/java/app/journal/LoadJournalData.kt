package app.journal

import kotlinx.coroutines.Dispatchers
import app.data.LoadAllMediaDetails
import datemodel.DatedItem
import kotlinx.coroutines.withContext

suspend fun loadJournalData(host: PlacesFragment): List<DatedItem> {
    val repo = host.repository
    val entries = withContext(Dispatchers.IO) { LoadAllMediaDetails(repo)() }
    // Entries load on the IO dispatcher, then the list is built on the default one.
    return withContext(Dispatchers.Default) { buildJournalEntries(entries, host) }
}
