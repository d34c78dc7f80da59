package app.events

/** The home screen's sign-in / sign-out item: signs in when nobody is signed in, else asks to confirm signing out. */
class SocialLoginEvent
