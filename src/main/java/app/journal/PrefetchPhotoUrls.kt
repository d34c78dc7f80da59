/*
 * Collects DateValueF labels whose media MediaStoreHelper reports missing and walks them in
 * batches of 999 on the IO dispatcher. It then calls TabSelectedListener on the main thread.
 */
package app.journal

import kotlinx.coroutines.Dispatchers
import android.net.Uri
import app.data.AnyMediaExists
import app.media.store.MediaStoreHelper
import datemodel.DateValueF
import kotlinx.coroutines.withContext

suspend fun prefetchPhotoUrls(owner: PlacesFragment) {
    run {
        // Leaving run early skips only the batch step; the main-thread call below still runs.
        val adapter = owner.adapter ?: return@run
        val items = adapter.items ?: return@run
        val uris = items.filterIsInstance<DateValueF>()
            .filter { val label = it.label ?: return@filter false; !MediaStoreHelper.isMediaExists(Uri.parse(label)) }
            .mapNotNull { it.label }

        uris.chunked(999).forEach { batch ->
            val repo = owner.repository
            withContext(Dispatchers.IO) { app.data.AnyMediaExists(repo) }
        }
    }

    withContext(Dispatchers.Main) { owner.TabSelectedListener() }
}
