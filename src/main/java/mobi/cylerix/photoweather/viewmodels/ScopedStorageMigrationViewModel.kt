/*
 * Lets the UI start and follow a storage migration. startMigration posts a Started event, creates
 * a MigrationTask and runs the migration job on the IO dispatcher. dispatchEvent handles each
 * event on the main thread, and onCleared cancels the task when the ViewModel goes away.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.retrofit.MultiCallbackAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.data.MediaRepository
import app.viewmodel.data.Started
import support.EventDispatchJob
import support.MigrationEvent
import support.RunMigrationJob
import tasks.MigrationTask

/*
   UI accessible instance to manage and follow migrations
 */
class ScopedStorageMigrationViewModel(application: Application, val repository: MediaRepository) : AndroidViewModel(application) {

    var migrationTask: MigrationTask? = null

    var started = false

    val stateCallback = MultiCallbackAdapter(
        this, 25
    )
    val statusLiveData = MutableLiveData<Any>()

    fun dispatchEvent(migrationEvent: MigrationEvent) {
        viewModelScope.launch(Dispatchers.Main, block = EventDispatchJob(this, migrationEvent, null))
    }

    override fun onCleared() {
        super.onCleared()
        if (started) {
            val task = migrationTask
            if (task != null) {
                // Cancel the migration unless it has already been cancelled.
                val cancelled = synchronized(task) { task.cancelled }
                if (!cancelled) {
                    task.cancel()
                }
            }
        }
    }

    companion object {
        @JvmField
        var migrationStarted = false

        @JvmStatic
        fun startMigration(model: ScopedStorageMigrationViewModel) {
            // Only a model whose started flag is false gets a new task and job; otherwise the call
            // does nothing.
            if (!model.started) {
                model.dispatchEvent(Started)
                model.migrationTask = MigrationTask()
                model.viewModelScope.launch(Dispatchers.IO, block = RunMigrationJob(model, true, true, null))
            }
        }
    }
}
