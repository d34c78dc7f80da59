/*
 * Inflates a screen with one button that asks for location access. The fragment listens on the
 * default EventBus only while started, and when the event for code 112 arrives it posts a
 * ModeEvent for the camera.
 */
package screens

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import events.CaptureMode
import events.ModeEvent
import events.PreferenceActionEvent
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * MainFragment's first page while the app may not read the location: asks for it (request code
 * 112, which the activity turns into a PreferenceActionEvent once granted), then shows the camera.
 */
class LocationPermissionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_location_permission, container, false)
        view.findViewById<View>(R.id.allow_location).setOnClickListener {
            // Both fine and coarse location are asked for; the result goes to the activity's
            // permission callback, not to this fragment.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 112)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the pair balanced, so the
        // fragment is never registered twice; an event posted while it is stopped is missed.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PreferenceActionEvent) {
        // Events with any other code are ignored, and ThreadMode.MAIN runs this handler on the
        // main thread wherever the event was posted.
        if (event.code == 112) EventBus.getDefault().post(ModeEvent(CaptureMode.CAMERA, false))
    }
}
