/*
 * Decides whether the measurement API can be used on this device. obtainManager reads the
 * AdServices extension version, but only on SDK 30 or higher, and wraps the
 * SystemMeasurementService in a MeasurementClient when that version is 5 or more. In every other
 * case it returns null, so callers must handle that.
 */
package app.measurement

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.InputEvent
import app.adservices.AdServicesInfo
import app.futures.CameraFutureSource
import app.measurement.client.MeasurementClient
import app.measurement.system.SystemMeasurementService

abstract class MeasurementManager {
    abstract fun registerSource(attributionSource: Uri, event: InputEvent?): CameraFutureSource
    companion object {
        @JvmStatic
        fun obtainManager(context: Context): MeasurementManagerImpl? {
            val sdkInt = Build.VERSION.SDK_INT

            // Logs 0 below SDK 30, where AdServicesInfo.version() is never called.
            Log.d("MeasurementManager", "AdServicesInfo.version=" + (if (sdkInt >= 30) AdServicesInfo.version() else 0))
            var extensionVersion = 0
            if (Build.VERSION.SDK_INT >= 30) {
                extensionVersion = AdServicesInfo.version()
            }
            var measurementManager: MeasurementClient? = null
            // The measurement API needs AdServices extension version 5 or newer
            if (extensionVersion >= 5) {
                // For example, extension version 4 on SDK 33 skips this branch and obtainManager
                // returns null.
                val systemService: SystemMeasurementService = context.getSystemService(SystemMeasurementService::class.java)
                measurementManager = MeasurementClient(systemService)
            }
            if (measurementManager != null) {
                return MeasurementManagerImpl(measurementManager)
            }
            return null
        }
    }
}
