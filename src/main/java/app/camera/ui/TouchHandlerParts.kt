// TouchHandler's CameraFragment (1) and EditorFragment (other) cases, moved aside: only CameraFragment5 adds a
// TouchHandler (kind 0, as in the first commit); CameraFragment and EditorFragment build and add none. This file
// stays out of the build (build/left-out.txt).
package app.camera.ui

/*
            1 -> {
                val fragment = owner as CameraFragment
        val binding = source as CameraBinding
        // Same early exits as kind 0. Here the text editor gets continuation mode 3 instead of 2.
        val overlayView = fragment.overlayManager.currentView ?: return
        val textContainer = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.getNavigation().onStickerTouched(false)
            return
        }
        if (Preconditions2.isPointInside(textContainer, event.rawX.toInt(), event.rawY.toInt())) {
            val overlayView2 = fragment.overlayManager.currentView
            val originalOverlay = m.g(overlayView2)
            val args = Bundle()
            m.n(overlayView2, ConfigContinuation(args, originalOverlay, fragment, 3))
            fragment.getNavigation().showTextEditor(args)
            val analyticsRegistry = fragment.analytics as AnalyticsRegistry
            analyticsRegistry.getAnalytics("firebase")?.accept(null, "enter_text_editor")
            return
        }
        val cameraView = binding.cameraView as CameraView
        // Only in-bounds touches reach the checks below, so neither exception is thrown from this
        // path.
        if (event.x < 0.0f || event.x > cameraView.width.toFloat() || event.y < 0.0f || event.y > cameraView.height.toFloat()) return
        val x = event.x
        val y = event.y
        if (x < 0.0f || x > cameraView.width) throw IllegalArgumentException("x should be >= 0 and <= getWidth()")
        if (y < 0.0f || y > cameraView.height) throw IllegalArgumentException("y should be >= 0 and <= getHeight()")
        // The point stays in view pixels. MeasureLog derives the focus coordinates from it and the
        // view size.
        val bounds = Dimensions(cameraView.width, cameraView.height)
        val point = PointF(x, y)
        val coords = MeasureLog.fromPoint(bounds, point)
        cameraView.q.R(null, coords, point)
            }
            else -> {
                val fragment = owner as EditorFragment
        val binding = source as AdContainerBinding
        val overlayView = fragment.overlayManager.currentView ?: return
        val overlayTextView = overlayView.findViewById<View>(R.id.overlay_text) ?: return
        val stickerViews = fragment.stickerManager.findViewsAt(event.rawX, event.rawY)
        if (stickerViews.isNotEmpty()) {
            fragment.getNavigation().onStickerTouched(false)
            return
        }
        if (Preconditions2.isPointInside(overlayTextView, event.rawX.toInt(), event.rawY.toInt())) {
            // The editor opens its text editor directly, with no args bundle or analytics event.
            fragment.openTextEditor()
            return
        }
        val dynamicLogo = binding.dynamicLogo as DynamicLogo
        if (Preconditions2.isPointInside(dynamicLogo, event.rawX.toInt(), event.rawY.toInt())) {
            val dialog: DialogFragment
            // The dialog is shown only while the fragment is added and its state is not yet saved,
            // because showing it after state is saved throws IllegalStateException.
            if (!fragment.billingRepository.isBillingSupported() && fragment.isAdded() && !fragment.isStateSaved()) {
                // The dialog chosen depends on isAnalyticsSent. The class name is used as each
                // fragment tag.
                if (fragment.billingRepository.isAnalyticsSent) {
                    dialog = ActionDialogFragment.newInstance(0)
                    dialog.show(fragment.getParentFragmentManager(), ActionDialogFragment::class.java.getName())
                } else {
                    dialog = DialogFactory.createShort(0, true)
                    dialog.show(fragment.getParentFragmentManager(), ErrorDialogFragment::class.java.getName())
                }
            }
        }
            }
*/

