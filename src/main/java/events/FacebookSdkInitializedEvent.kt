package events

/** Posted (sticky) once the Facebook SDK is ready, so the Facebook sign-in button can be enabled. */
class FacebookSdkInitializedEvent
