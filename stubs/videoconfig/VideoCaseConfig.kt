// Stand-in for CameraX's VideoCaptureConfig (renamed in this code): CameraX isn't served.
package videoconfig

import cameraimpl.FrozenConfig

class VideoCaseConfig(val config: FrozenConfig)
