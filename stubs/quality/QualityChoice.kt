// Stand-in for CameraX's QualitySelector (renamed in this code as quality.QualityChoice): CameraX isn't served.
package quality

import video.QualityFallback
import video.VideoQuality

class QualityChoice(val qualities: List<VideoQuality>, val fallback: QualityFallback)
