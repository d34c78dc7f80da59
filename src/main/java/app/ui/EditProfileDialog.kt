/*
 * Lets the user edit their social profile in a full-screen dialog fragment. Name, bio, email, the
 * private flag and the avatar are filled from the "user" argument and written back when a
 * non-delete toolbar item is tapped. A PreferenceActionEvent with code 14, received only between
 * onStart and onStop, opens the system image picker, and onImageResult turns the picked picture
 * into a JPEG temp file whose path is kept in tempImagePath. Saving locks the inputs, uploads that
 * file first if there is one, then saveProfile writes the fields. ProfileUpdateCallback receives
 * the write result and calls hideProgressAndEnableInputs, which unlocks everything again.
 */
package app.ui

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import app.data.Analytics
import app.intro.DispatchingLambda
import events.PreferenceActionEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import social.FileUploadCallback
import social.SocialImageUploader
import whitelist.ClickListenerWrapper
import app.databinding.ExploreBinding
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.Source as EventCategory
import app.premium.SocialBadgeController
import app.di.AppComponent
import app.social.feed.BaseDialogFragment
import shared.UserUpdateListener
import mobi.cylerix.photoweather.R
import app.social.tasks.TaskCompletionHandler
import app.callbacks.CallbackHandler
import app.work.LoadingDialog
import com.bumptech.glide.Glide
import com.google.firebase.firestore.FirebaseFirestore
import mobi.cylerix.photoweather.features.social.model.SocialUser
import java.io.File
import java.io.FileOutputStream

class EditProfileDialog : BaseDialogFragment() {

    /**
     * Holds the views found in onCreateView and is set back to null in onDestroyView, so every
     * later access goes through a null-safe call and saveProfile gives up early when it is null.
     */
    var binding: ExploreBinding? = null
    /**
     * Set from the "user" argument in onCreateView; after a successful write ProfileUpdateCallback
     * copies the saved values onto this same object, and saveProfile compares its displayName to
     * decide the write path.
     */
    lateinit var user: SocialUser
    /**
     * Assigned in inject together with analyticsCenter; both are lateinit, so uploadTempImage and
     * saveProfile depend on inject having run first.
     */
    lateinit var userManagerRepository: SocialBadgeController
    /**
     * Created only when the fragment has an activity while its view is built; it is shown when a
     * save starts and finished by hideProgressAndEnableInputs.
     */
    var progressDialog: LoadingDialog? = null
    /**
     * Read by ProfileUpdateCallback after a successful save; when it is null, no listener is told
     * about the new values.
     */
    var profileUpdateListener: UserUpdateListener? = null
    var imagePickerLauncher: ActivityResultLauncher<Intent>? = null
    lateinit var analyticsCenter: Marker
    /**
     * Guards the save item: while it is true, further taps start nothing, so only one save runs at
     * a time.
     */
    var isSaving: Boolean = false
    /**
     * Absolute path of the last picked avatar written by onImageResult; when it is non-null, a
     * save uploads this file before writing, and onDismiss deletes the file.
     */
    var tempImagePath: String? = null

    companion object {
        fun newInstance(user: SocialUser): EditProfileDialog {
            val fragment = EditProfileDialog()
            val args = Bundle()
            // The user goes into the arguments under "user", the key onCreateView reads, so it is
            // restored when the system recreates the fragment.
            args.putParcelable("user", user)
            fragment.arguments = args
            return fragment
        }
    }

    override fun inject(component: AppComponent) {
        // The provider results are cast, so a provider that returns a different type throws
        // ClassCastException here.
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
        analyticsCenter = component.markerProvider.get() as Marker
    }

    fun isFullscreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SocialLoginDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The animation style is applied to the dialog's window; if the window is null, nothing is
        // set.
        dialog.window?.attributes?.windowAnimations = R.style.EditProfileAnimation
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.edit_profile, container, false)

        // Fails on the first required child view that the layout lacks
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each required child is looked up and cast; a null result calls missingView, which throws
        // with the resource name, so a layout that lacks any of these ids fails here instead of
        // later.
        val textView = view.findViewById<View>(R.id.editProfileTitle) as TextView? ?: missingView(R.id.editProfileTitle)
        val bioField = view.findViewById<View>(R.id.bioInput) as EditText? ?: missingView(R.id.bioInput)
        val nameField = view.findViewById<View>(R.id.nameInput) as EditText? ?: missingView(R.id.nameInput)
        val emailField = view.findViewById<View>(R.id.emailInput2) as EditText? ?: missingView(R.id.emailInput2)
        // The labels are only checked for presence; their views are not kept.
        view.findViewById<View>(R.id.nameLabel) as TextView? ?: missingView(R.id.nameLabel)
        view.findViewById<View>(R.id.bioLabel) as TextView? ?: missingView(R.id.bioLabel)
        view.findViewById<View>(R.id.emailLabel) as TextView? ?: missingView(R.id.emailLabel)
        view.findViewById<View>(R.id.privateLabel) as TextView? ?: missingView(R.id.privateLabel)
        view.findViewById<View>(R.id.privateHint) as TextView? ?: missingView(R.id.privateHint)
        val avatarView = view.findViewById<View>(R.id.avatar) as ImageView? ?: missingView(R.id.avatar)
        val progressBar = view.findViewById<View>(R.id.profileProgress) as ProgressBar? ?: missingView(R.id.profileProgress)
        val privateSwitch = view.findViewById<View>(R.id.privateSwitch) as SwitchCompat? ?: missingView(R.id.privateSwitch)
        val toolbar = view.findViewById<View>(R.id.editProfileToolbar) as Toolbar? ?: missingView(R.id.editProfileToolbar)

        // The cast requires the layout's top element to be a ConstraintLayout, otherwise
        // ClassCastException is thrown.
        val root = view as ConstraintLayout
        // Only the views that later methods use are placed in the binding.
        val exploreBinding = ExploreBinding()
        exploreBinding.root = root
        exploreBinding.textView = textView
        exploreBinding.bioField = bioField
        exploreBinding.nameField = nameField
        exploreBinding.emailField = emailField
        exploreBinding.avatarView = avatarView
        exploreBinding.progressBar = progressBar
        exploreBinding.privateSwitch = privateSwitch
        binding = exploreBinding

        // Extract user from arguments
        val args = arguments
        // A missing argument throws IllegalArgumentException, so the dialog must be created
        // through newInstance.
        val extractedUser = args?.getParcelable<SocialUser>("user")
        if (extractedUser != null) {
            user = extractedUser
        } else {
            throw IllegalArgumentException("Cannot edit null user")
        }

        // Progress dialog is bound to the hosting activity
        val activity = activity
        if (activity != null) {
            progressDialog = LoadingDialog(activity)
        }

        val context = root.context

        // Setup toolbar close icon
        val closeIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
        closeIcon?.let { drawable ->
            val tintedDrawable = drawable.mutate()
            // mutate above gives this drawable its own state, so the tint does not spread to other
            // users of the shared system icon.
            tintedDrawable.setTint(ContextCompat.getColor(context, R.color.color_text_accent))
            toolbar.navigationIcon = tintedDrawable
        }

        // Setup click listeners
        toolbar.setNavigationOnClickListener { dismiss() }
        // Any item other than deleteAccount counts as save; returning true marks the click as
        // handled.
        toolbar.setOnMenuItemClickListener {
            // Delete account: ClickHandler 0's confirmation, whose button unlocks after a countdown.
            if (it.itemId == R.id.deleteAccount) ClickHandler(0, context, this).onClick(null, 0)
            // Save: the inputs stay locked while the edit is written; hideProgressAndEnableInputs frees them.
            else if (!isSaving) {
                isSaving = true
                progressBar.visibility = View.VISIBLE
                progressDialog?.show()
                avatarView.isEnabled = false
                nameField.isEnabled = false
                bioField.isEnabled = false
                emailField.isEnabled = false
                // With a picked picture, the photo URL comes from the upload callback; otherwise
                // the current photoUrl is written back unchanged.
                if (tempImagePath != null) uploadTempImage() else saveProfile(user.photoUrl)
            }
            true
        }

        // Register image picker launcher
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // The picked picture, decoded, is the "bitmap" of the result that onImageResult reads.
            val bitmap = result.data?.data?.let { uri -> root.context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }
            // Request code 14 is the one onImageResult checks. A cancelled pick, or a result with
            // no data or a null decode, gives a non-OK code or a null bundle, and both are ignored
            // there.
            onImageResult(14, result.resultCode, bitmap?.let { bundleOf("bitmap" to it) })
        }

        // Set avatar click listener
        val pickAction = DispatchingLambda(this, 9)
        avatarView.setOnClickListener(ClickListenerWrapper(pickAction))

        // Load avatar image
        if (user.photoUrl.isNullOrBlank()) {
            Glide.with(context)
                .load(R.drawable.profile_default_avatar)
                .into(avatarView)
        } else {
            Glide.with(context)
                .load(user.photoUrl)
                .circleCrop()
                .into(avatarView)
        }

        // Populate fields
        nameField.setText(user.displayName)
        bioField.setText(user.bio)
        emailField.setText(user.email)

        // Setup color and switch tracking
        val colorStateList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.onboarding_background)
        )

        // The listener is set before isChecked, so a private user starts with the tinted thumb;
        // unchecking restores the default tint.
        privateSwitch.setOnCheckedChangeListener { _, checked ->
            privateSwitch.thumbTintList = if (checked) colorStateList else null
        }

        privateSwitch.isChecked = user.`private`

        return root
    }

    override fun onDestroyView() {
        // After this, a save result that arrives once the view is gone finds a null binding and
        // skips the view updates.
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The picked JPEG is deleted whenever the dialog closes, whether or not it was saved.
        tempImagePath?.let { File(it).delete() }
        super.onDismiss(dialog)
    }

    fun onImageResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only code 14 with RESULT_OK and a bundle is handled; any other result leaves
        // tempImagePath and the avatar as they are.
        if (requestCode == 14 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            val bitmap = data.getParcelable<Bitmap>("bitmap")
            bitmap?.let { bmp ->
                try {
                    var scaledBitmap: Bitmap = bmp
                    if (Math.min(bmp.width / 256, bmp.height / 256) >= 0) {
                        // With filter false, createScaledBitmap squeezes the picture to 256 by 256
                        // without keeping its aspect ratio.
                        scaledBitmap = Bitmap.createScaledBitmap(bmp, 256, 256, false)
                    }
                    // On Android 10 and later the file goes to the app's no-backup directory; on
                    // earlier versions it goes to the shared Pictures directory.
                    val tempFile = File.createTempFile(
                        "profile_",
                        ".jpg",
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requireContext().noBackupFilesDir
                        } else {
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        }
                    )
                    // The stream is closed on both paths.
                    FileOutputStream(tempFile).use { output ->
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
                    }
                    scaledBitmap.recycle()
                    // The old temp file is deleted only after the new one has been written, so a
                    // failed write keeps the previous pick.
                    tempImagePath?.let { File(it).delete() }
                    tempImagePath = tempFile.absolutePath
                } catch (e: Exception) {
                    // Failures are only logged; tempImagePath then still points at the earlier
                    // file, if there was one.
                    e.printStackTrace()
                }
            }

            // Previews whatever path is current, which after a failed write is the earlier pick;
            // without a binding the preview is skipped.
            tempImagePath?.let { path ->
                val avatarView = binding?.avatarView as ImageView?
                if (avatarView != null) {
                    Glide
                        .with(requireContext())
                        .load(path)
                        .circleCrop()
                        .into(avatarView)
                }
            }
        }
    }


    /**
     * EventBus delivers this only while the dialog is registered between onStart and onStop; code
     * 14 opens the picker and every other code is ignored.
     */
    @Subscribe
    fun onEvent(event: PreferenceActionEvent) {
        when (event.code) {
            14 -> launchImagePicker()
            else -> return
        }
    }

    fun launchImagePicker() {
        // The launcher is registered in onCreateView; before that, this call does nothing.
        val launcher = imagePickerLauncher
        if (launcher != null) {
            try {
                launcher.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
            } catch (e: ActivityNotFoundException) {
                val root = binding?.root as ConstraintLayout?
                root?.context?.applicationContext?.let {
                    Toast.makeText(it, R.string.error_starting_activity, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The save item calls this only when tempImagePath is set; the file is sent under the user's
     * id with its own file name.
     */
    fun uploadTempImage() {
        val imagePath = tempImagePath
        if (imagePath != null) {
            val imageFile = File(imagePath)
            val context = requireContext()
            val imageUploader = SocialImageUploader(context)
            val id = user.id
            val name = imageFile.name
            // The account user comes from userManagerRepository and is passed as null when no
            // current user is set.
            imageUploader.upload(
                imageFile,
                id,
                name,
                userManagerRepository.currentUser?.user,
                object : FileUploadCallback {
                    // The uploaded picture's URL is saved with the other fields.
                    override fun onSuccess(imageUrl: String, imgInternalId: String, imgDeleteKey: String) = saveProfile(imageUrl)

                    // A failed upload unlocks the inputs but keeps tempImagePath, so the next save
                    // tries the upload again.
                    override fun onFailure(e: Throwable?) {
                        hideProgressAndEnableInputs()
                        Toast.makeText(context.applicationContext, R.string.social_picture_upload_failed, Toast.LENGTH_LONG).show()
                    }
                }
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Because registration lasts only while the dialog is started, code 14 events sent while
        // it is stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun saveProfile(photoUrl: String?) {
        // With the view gone, the save is abandoned and the inputs and isSaving are reset.
        if (binding == null) return hideProgressAndEnableInputs()
        (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, "social_profile_edit_confirm")

        val displayNameField = (binding?.nameField as EditText?)?.text.toString()
        val bioField = (binding?.bioField as EditText?)?.text.toString()
        val emailField = (binding?.emailField as EditText?)?.text.toString()
        val privateField = (binding?.privateSwitch as SwitchCompat?)?.isChecked == true

        // searchName holds the display name lowercased, for example "Sky Fan" becomes "sky fan";
        // lastEditTimestamp is the device clock in milliseconds.
        val profileData = mapOf(
            Pair("displayName", displayNameField),
            Pair("searchName", displayNameField.lowercase()),
            Pair("photoUrl", photoUrl),
            Pair("bio", bioField),
            Pair("email", emailField),
            Pair("private", privateField),
            Pair("lastUsedAppVersion", "com.example.app 6.4.41"),
            Pair("lastEditTimestamp", System.currentTimeMillis())
        )

        // Both write paths share one callback; it holds the values so they are copied onto user
        // only after the write succeeds.
        val onComplete = ProfileUpdateCallback(
            host = this,
            displayName = displayNameField,
            photoUrl = photoUrl,
            bio = bioField,
            email = emailField,
            isPrivate = privateField
        )

        // A displayName that differs from the stored one sends the write through a transaction on
        // the "social" Firebase app; an unchanged name updates the user document directly.
        val usernameChanged = user.displayName != displayNameField

        if (usernameChanged) {
            val firestore = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social"))
            @Suppress("UNCHECKED_CAST")
            (firestore.runTransaction(CallbackHandler(7, this, displayNameField)) as com.google.android.gms.tasks.Task<Any>)
                .addOnCompleteListener(TaskCompletionHandler(this, profileData, onComplete, 6))
        } else {
            // The write event is logged only on this direct-update path, and only while the
            // fragment still has a context.
            Analytics.users()
                .document(user.id)
                .update(profileData)
                .addOnCompleteListener(TaskCompleteListener(onComplete, 1))

            val context = context
            if (context != null) {
                Analytics.logEvent(
                    context,
                    "social_db_write_user_edit_profile",
                    EventCategory.DEFAULT,
                    1
                )
            }
        }
    }

    /**
     * ProfileUpdateCallback calls this on success and failure alike. isSaving is cleared here.
     */
    fun hideProgressAndEnableInputs() {
        (binding?.progressBar as ProgressBar?)?.visibility = View.GONE
        progressDialog?.finish()
        isSaving = false
        (binding?.avatarView as ImageView?)?.isEnabled = true
        (binding?.nameField as EditText?)?.isEnabled = true
        (binding?.bioField as EditText?)?.isEnabled = true
        (binding?.emailField as EditText?)?.isEnabled = true
    }
}
