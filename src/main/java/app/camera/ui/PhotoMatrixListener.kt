package app.camera.ui

import android.graphics.RectF
import com.github.chrisbanes.photoview.OnMatrixChangedListener
import databinding.FragmentMainBinding

/** Told where the editor's photo is drawn after each change; the overlays over it are drawn again. */
class PhotoMatrixListener(private val binding: FragmentMainBinding) : OnMatrixChangedListener {
    override fun onMatrixChanged(rect: RectF) {
        binding.flOverlays.invalidate()
    }
}
