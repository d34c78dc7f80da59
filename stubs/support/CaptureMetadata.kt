// Stand-in for CameraX's ImageCapture.Metadata (renamed in this code as support.CaptureMetadata): CameraX isn't served.
package support

class CaptureMetadata(val version: Int, var mirrored: Boolean)
