/*
 * Shows a photo full screen in a DraggableBitmapView with cancel and apply buttons. onCreateView
 * checks every required child view and keeps them in a NavigationArgs held in binding. It then
 * loads the image, either straight from the "bitmap" argument or by decoding the "uri" argument
 * and turning it by its EXIF orientation. The buttons get listeners bound to this fragment, and
 * onDestroyView releases the view's bitmaps before clearing binding.
 */
package app.ui

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.viewbinding.ViewBindings
import ee.FullscreenDialogFragment
import app.handlers.ClickValueRetriever
import app.shared.NavigationArgs
import app.ui.fragments.ClickHandler
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.DraggableBitmapView

class PhotoPreviewDialogFragment : FullscreenDialogFragment() {

    companion object

    /**
     * Set only once every required view is found in onCreateView, and cleared in onDestroyView.
     */
    var binding: NavigationArgs? = null

    override
    fun isLightTheme() = false

    override
    /**
     * Takes the dialog the base class builds and sets a BackKeyListener, bound to this fragment,
     * as its key listener.
     */
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply { setOnKeyListener (BackKeyListener(this@PhotoPreviewDialogFragment, 1)) }

    override
    fun onCreateView( inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle? ): View {
        val view: View = inflater.inflate(2131558552, parent, false)
        // On the first missing view, id holds its resource id
        var id = 2131362126
        // Each lookup leaves the run block on null, so the throw after the block runs only for a
        // failed lookup, and id then names that view; success returns from inside the block.
        run {
            val bitmapView = ViewBindings.findChildViewById<DraggableBitmapView>(view, id) ?: return@run
            id = 2131362168
            val cancelButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = 2131362199
            val applyButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = 2131363412
            // This text view must exist but is not kept.
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run

            val root = view as ConstraintLayout
            val f = NavigationArgs(root, bitmapView, cancelButton, applyButton)
            binding = f

            // A "bitmap" argument wins and the "uri" path runs only without it; with neither
            // argument the view gets no bitmap.
            val photoPreviewBitmap: Bitmap? = getArguments()?.getParcelable<Bitmap> ( "bitmap" ) ?:
            getArguments()?.getParcelable<Uri> ( "uri" )?.let { uri: Uri ->
                try {
                    var angle = 0f
                    // The EXIF reader consumes this stream, so the decode below opens a second
                    // one; a null stream leaves angle at 0.
                    root.context.contentResolver.openInputStream(uri)?.use {
                        val orientation = ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                        // Mirrored orientations take the angle of their rotated partner, e.g.
                        // TRANSVERSE gives 90; a missing tag reads as 1 and gives 0.
                        angle = (when(orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90,  ExifInterface.ORIENTATION_TRANSVERSE -> 90
                            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE -> 270
                            else -> 0
                        }).toFloat()
                    }

                    root.context.contentResolver.openInputStream(uri)?.use {
                        BitmapFactory.decodeStream(it)?.let { decoded ->
                            val matrix = Matrix()
                            matrix.postRotate( angle )
                            // A 90 or 270 turn swaps the sides, e.g. a 4000x3000 decode becomes
                            // 3000x4000; a stream that cannot be decoded yields null.
                            Bitmap.createBitmap( decoded, 0, 0, decoded.width, decoded.height, matrix, true )
                        }
                    }
                } catch ( e: Exception ) {
                    // Any failure, such as an unreadable uri, is printed and yields null, so the
                    // dialog opens without an image.
                    e.printStackTrace()
                    null
                }
            }

            photoPreviewBitmap?.let {
                (f.bitmapView as DraggableBitmapView).setBitmap(it)
            }

            (f.cancelButton as Button).setOnClickListener( ClickHandler(this, 12) )
            (f.applyButton as Button).setOnClickListener( ClickValueRetriever(14, f, this) )

            return f.root as ConstraintLayout
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // Recycles and nulls both of the view's bitmaps before binding is dropped.
        binding?.let { f -> (f.bitmapView as DraggableBitmapView?)?.run { currentBitmap?.recycle() ; currentBitmap = null ; originalBitmap?.recycle() ; originalBitmap = null } }
        binding = null
        super.onDestroyView()
    }
}
