// Stand-in for CameraX's ImageCapture.OutputFileOptions (renamed in this code as core.OutputFileOptions): CameraX isn't served.
package core

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import support.CaptureMetadata

class OutputFileOptions(
    val contentResolver: ContentResolver,
    val saveCollection: Uri,
    val contentValues: ContentValues,
    val metadata: CaptureMetadata,
    val kind: Int
)
