/*
 * Sends MainActivity an ACTION_SEND intent whose stream is a small red JPEG with an EXIF date,
 * then answers HomeFragment2's dialogs in turn: first the missing-place choice in
 * ResultDialogFragment, then DateTimeEditDialog. Both dialogs and both host fragments are looked
 * up with their class names as tags. Each answer is followed by idle() so that the next dialog
 * exists before it is looked up. The checks end in the editor: its photo URI, the session date
 * taken from the dialog, and the pixels that MainFragment's image view shows.
 */
package app.camera.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import app.callbacks2.ResultDialogFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import ee.DateTimeEditDialog
import launcher.idle
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A photo shared to the app (ACTION_SEND to MainActivity): HomeFragment2 asks about its missing place, the date dialog follows, then the editor shows it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedPhotoIntakeTest {
    @Test
    fun aSharedPhotoWithoutPlaceGoesThroughTheDateDialogIntoTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        // Turns on the preference under key_read_exif_information together with the onboarding
        // flag, and commits both before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true)
            .putBoolean(app.getString(R.string.key_read_exif_information), true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("share${System.nanoTime()}@intake.test", "secret1")
        val file = File(app.cacheDir, "shared.jpg")
        // A 64×48 bitmap filled with pure red and compressed at quality 100. The centre-pixel
        // check at the end relies on this colour.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // saveAttributes() rewrites the file with the DateTime tag only, so the file carries no
        // GPS location.
        ExifInterface(file).apply { setAttribute(ExifInterface.TAG_DATETIME, "2010:01:01 10:00:00"); saveAttributes() }
        // setClass aims the share at MainActivity directly. EXTRA_STREAM carries a file URI, the
        // same string that photoUri is compared with at the end.
        val intent = Intent(Intent.ACTION_SEND).setClass(app, MainActivity::class.java).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        val home = main.childFragmentManager.findFragmentByTag(HomeFragment2::class.java.name) as HomeFragment2

        val choice = home.childFragmentManager.findFragmentByTag(ResultDialogFragment::class.java.name) as ResultDialogFragment
        // Checks the result_positive option, then presses the dialog's own positive button.
        choice.dialog!!.findViewById<RadioButton>(R.id.result_positive).performClick()
        (choice.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val dateDialog = home.childFragmentManager.findFragmentByTag(DateTimeEditDialog::class.java.name) as DateTimeEditDialog
        // Sets the date on the dialog's field directly, skipping the pickers. The session must
        // take exactly this millisecond value, not the EXIF date written into the file.
        dateDialog.selectedDate = 1_500_000_000_000L
        (dateDialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(Uri.fromFile(file).toString(), home.editorViewModel.photoUri)
        assertEquals(1_500_000_000_000L, home.session.getSessionDate().time)
        // GraphicsMode NATIVE makes bitmaps hold real pixels, so the shown image can be sampled.
        val shown = (main.requireView().findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap
        val middle = shown.getPixel(shown.width / 2, shown.height / 2)
        // JPEG compression shifts colours slightly, so the centre pixel is checked against
        // thresholds (red above 200, green and blue below 60) rather than against exact red.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60)
    }
}
