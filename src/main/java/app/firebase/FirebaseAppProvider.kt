package app.firebase

import com.google.firebase.FirebaseApp

/** The one place the screens get a FirebaseApp by name ("social" for the social network). */
object FirebaseAppProvider {
    @JvmStatic
    fun getInstance(name: String): FirebaseApp = FirebaseApp.getInstance(name)
}
