/*
 * No-argument callback for EditorFragment. Kind 0 shows the premium dialog. Any other kind resets
 * dateHelper.state to 0, passes the current overlay view to a dispatcher call and restarts the
 * merge manager's media player from position 0.
 */
package app.camera.ui

import app.dispatch3.TaggedDispatcher

class VoidActionHandler(
    val owner: EditorFragment,
    val kind: Int,
) : Function0<Unit> {

    override fun invoke() {
        val owner = owner
        when (kind) {
            0 -> {
                owner.showPremiumDialog(0, true)
            }
            else -> {
                owner.getDataViewModel().dateHelper.state = 0
                // A null overlay view or null player skips only its own step.
                owner.overlayManager.currentView?.let {
                    com.facebook.appevents.m.n(it, TaggedDispatcher(21))
                }
                owner.mergeManager.mediaPlayer?.let { mediaPlayer ->
                    mediaPlayer.seekTo(0)
                    mediaPlayer.start()
                }
            }
        }
    }
}
