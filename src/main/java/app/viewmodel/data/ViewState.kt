package app.viewmodel.data

import support.MigrationEvent

/** What the migration screen shows: the states and steps that the migration view model posts to its statusLiveData. */
sealed class ViewState : MigrationEvent

object Ready : ViewState()
object PermissionNeeded : ViewState()
object PermissionRequiredEvent : ViewState()
object Started : ViewState()
object Loading : ViewState()
class Progress(val current: Int, val total: Int) : ViewState()
object Finished : ViewState()
object Error : ViewState()
