package events

/** An action needs a signed-in social user. */
class LoginRequiredEvent
