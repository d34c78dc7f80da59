package app.ui

// Moved aside from EditProfileDialog: picking and uploading a new profile picture. It waits on the picker's result
// contract and handler (ActivityLauncher, ActivityResultHandler), ClickAction's pick case, the permission event and
// MultiCallback's upload case, which are not written.

import android.app.Activity
import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.actions.ClickAction
import app.activity.result.ActivityLauncher
import app.bus.EventSubscriber
import app.events.PreferenceActionEvent
import app.io.CloseableUtils
import app.launchers.ActivityResultHandler
import app.shared.MultiCallback
import social.SocialImageUploader

// onStart/onStop (the registration serves only the picker's event):
    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, matching the unregister call there.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


// onCreateView:
        // Register image picker launcher
        imagePickerLauncher = registerForActivityResult(
            androidx.fragment.app.e0(7),
            ActivityResultHandler(this, 14)
        )

        // Set avatar click listener
        val pickAction = ClickAction(this, 9)
        avatarView.setOnClickListener(ClickListenerWrapper(pickAction))


    override fun onImageResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only request 14 with RESULT_OK and a non-null bundle is handled; anything else is
        // ignored.
        if (requestCode == 14 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            val bitmap = data.getParcelable<Bitmap>("bitmap")
            bitmap?.let { bmp ->
                try {
                    var scaledBitmap: Bitmap = bmp
                    if (Math.min(bmp.width / 256, bmp.height / 256) >= 0) {
                        // The bitmap is stretched to 256×256 without keeping its aspect ratio.
                        scaledBitmap = Bitmap.createScaledBitmap(bmp, 256, 256, false)
                    }
                    val tempFile = File.createTempFile(
                        "profile_",
                        ".jpg",
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requireContext().noBackupFilesDir
                        } else {
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        }
                    )
                    val output = FileOutputStream(tempFile)
                    // The stream is closed on both paths. On failure it is closed with the error
                    // attached before rethrowing; otherwise it is closed normally after compress.
                    try {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
                    } catch (e: Throwable) {
                        CloseableUtils.closeFinally(output, e)
                        throw e
                    }
                    CloseableUtils.closeFinally(output, null)
                    scaledBitmap.recycle()
                    // This is set only after the file has been written. If this pick fails, an
                    // earlier path stays in place.
                    tempImagePath = tempFile.absolutePath
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The preview uses whatever path is current, which may be an earlier pick when this
            // one failed.
            tempImagePath?.let { path ->
                val avatarView = binding?.avatarView as ImageView?
                if (avatarView != null) {
                    (Glide
                        .with(requireContext())
                        .load(path)
                        .c() as RequestBuilder<*>)
                        .into(avatarView)
                }
            }
        }
    }


    @EventSubscriber
    fun onEvent(event: PreferenceActionEvent) {
        when (event.kind) {
            // Kind 14 opens the picker; other kinds are ignored.
            14 -> launchImagePicker()
            else -> return
        }
    }

    fun launchImagePicker() {
        val launcher = imagePickerLauncher
        // The launcher is null until onCreateView registers it, and in that case nothing happens.
        if (launcher != null) {
            try {
                // This is thrown when no activity can handle the request. The user gets a toast
                // through the application context instead.
                launcher.launch(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            } catch (e: ActivityNotFoundException) {
                val root = binding?.root as ConstraintLayout?
                root?.context?.applicationContext?.let {
                    Toast.makeText(it, 2131951927, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun uploadTempImage() {
        val imagePath = tempImagePath
        // Nothing is uploaded when no image was picked.
        if (imagePath != null) {
            val imageFile = File(imagePath)
            val context = requireContext()
            val imageUploader = SocialImageUploader(context)
            val id = user.id
            val name = imageFile.name
            val userState = userManagerRepository.userState
            imageUploader.uploadImage(
                imageFile,
                id,
                name,
                userState?.value as SocialUser?,
                MultiCallback(this, false, imageFile, 23)
            )
        }
    }

