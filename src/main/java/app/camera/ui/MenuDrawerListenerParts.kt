package app.camera.ui

// Moved aside from MenuDrawerListener.kt: the older main screen's case (app/ui/MainFragment, left out) and the
// what's-new hand-off to the home view model (homeViewModel().onWhatsNewOpened(), not written). This file stays out of
// the build (build/left-out.txt).

            else -> {
                val baseActivity = owner as MainFragment
                baseActivity.drawerListener?.let { (binding as CallbackRegistry).drawerLayout.s(it) }
                Apptentive.canShowMessageCenter(DeviceInfoReporter(baseActivity))
            }

// case 1
                // The view model is told only after the badge is hidden and the key stored.
                baseActivity.homeViewModel().onWhatsNewOpened()
