package app.journal

import Pb.V_2
import Ub.o_2
import android.net.Uri
import app.data.AnyMediaExists
import app.media.store.MediaStoreHelper
import datemodel.DateValueF
import kotlinx.coroutines.withContext
import tb.C_2

suspend fun prefetchPhotoUrls(owner: PlacesFragment) {
    run {
        // An early return leaves only run, so the final call still happens without an adapter or
        // items.
        val adapter = owner.adapter ?: return@run
        val items = adapter.items ?: return@run
        // Keeps labels whose media is no longer found; unlabelled items are dropped.
        val uris = C_2.R(items.filterIsInstance<DateValueF>())
            .filter { val label = it.label ?: return@filter false; !MediaStoreHelper.isMediaExists(Uri.parse(label)) }
            .mapNotNull { it.label }

        C_2.X(uris, 999, 999).forEach { batch ->
            val repo = owner.repository
            withContext(V_2.b) { app.data.AnyMediaExists(repo) }
        }
    }

    withContext(o_2.a) { owner.TabSelectedListener() }
}
