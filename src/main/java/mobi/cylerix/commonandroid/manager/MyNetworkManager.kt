/*
 * Tracks whether any network is connected or connecting and reports changes to registered
 * NetworkCallback objects. On resume it samples the active network and registers itself for the
 * connectivity-change broadcast. Each broadcast re-reads the active network and notifies callbacks
 * only when the connected flag flips, and on pause the receiver is unregistered.
 */
package mobi.cylerix.commonandroid.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class MyNetworkManager(val context: Context) : BroadcastReceiver(), LifecycleObserver {

	interface NetworkCallback {
		fun onAvailable(networkInfo: NetworkInfo?)
		fun onLosing(networkInfo: NetworkInfo?)
	}

	/**
	 * Abstract because onLosing is left for subclasses to implement.
	 */
	abstract class EmptyNetworkCallback : NetworkCallback {
		override fun onAvailable(networkInfo: NetworkInfo?) {}
	}

	private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	private val callbacks: MutableList<NetworkCallback> = ArrayList()
	var connected = false

	fun notifyCallbacks(networkInfo: NetworkInfo?) {
		callbacks.forEach { if (connected) it.onAvailable(networkInfo) else it.onLosing(networkInfo) }
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	fun onPause() {
		println("MyNetworkManager.onPause")
		try {
			// unregisterReceiver throws IllegalArgumentException when this receiver is not
			// registered, for example on a pause with no earlier resume; that case is only
			// printed.
			context.unregisterReceiver(this)
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
		}
	}

	override fun onReceive(context: Context, intent: Intent) {
		println("MyNetworkManager.onReceive: intent.action = ${intent.action}")
		if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
			val networkInfo = connectivityManager.activeNetworkInfo
			val available = networkInfo != null && networkInfo.isConnectedOrConnecting
			println("MyNetworkManager.onReceive: available = $available")
			// Only transitions notify, so repeated broadcasts reporting the same state are
			// ignored.
			if (available && !connected) {
				println("MyNetworkManager.onAvailable")
				connected = true
				notifyCallbacks(networkInfo)
			} else if (!available && connected) {
				println("MyNetworkManager.onLosing")
				connected = false
				notifyCallbacks(networkInfo)
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onResume() {
		println("MyNetworkManager.onResume")
		val networkInfo = connectivityManager.activeNetworkInfo
		// connected is reset here without notifying, so a change that happened while paused
		// produces no callback.
		connected = networkInfo != null && networkInfo.isConnectedOrConnecting
		val filter = IntentFilter()
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
		context.registerReceiver(this, filter)
	}

}
