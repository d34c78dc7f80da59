package app.signals

/** Posted when the home drawer opens or is being dragged (id 26). */
class SignalTask(val id: Int)
