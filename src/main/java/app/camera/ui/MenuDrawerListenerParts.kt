package app.camera.ui

// Moved aside from MenuDrawerListener.kt: the older main screen's case (app/ui/MainFragment, left out). This file
// stays out of the build (build/left-out.txt).

            else -> {
                val baseActivity = owner as MainFragment
                baseActivity.drawerListener?.let { (binding as CallbackRegistry).drawerLayout.s(it) }
                Apptentive.canShowMessageCenter(DeviceInfoReporter(baseActivity))
            }
