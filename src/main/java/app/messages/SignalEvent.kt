package app.messages

/** Posted when the home drawer has closed (id 25). */
class SignalEvent(val id: Int)
