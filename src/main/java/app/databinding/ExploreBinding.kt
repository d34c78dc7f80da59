package app.databinding

/** The views of layout/edit_profile.xml that the profile editor (EditProfileDialog) keeps. */
class ExploreBinding {
    var root: Any? = null
    var textView: Any? = null
    var bioField: Any? = null
    var nameField: Any? = null
    var emailField: Any? = null
    var avatarView: Any? = null
    var progressBar: Any? = null
    var privateSwitch: Any? = null
}
