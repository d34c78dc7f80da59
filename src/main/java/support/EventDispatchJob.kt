package support

import kotlinx.coroutines.CoroutineScope
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel
import kotlin.coroutines.Continuation

/** Hands a migration event to the screens that observe the view model's status. */
class EventDispatchJob(
    private val model: ScopedStorageMigrationViewModel,
    private val event: MigrationEvent,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.statusLiveData.value = event
    }
}
