/*
 * Tracks whether an internet-capable, validated network exists and reports changes to registered
 * callbacks. On resume it reads the active network's state and registers itself with
 * ConnectivityManager for internet-capable networks. On pause it unregisters. The system callbacks
 * onAvailable, onCapabilitiesChanged and onLost set available and call notifyCallbacks.
 * notifyCallbacks holds lock while iterating, and add and remove take the same lock, so the list
 * cannot change mid-loop.
 */
package app.location

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class NetworkMonitor(context: Context) : ConnectivityManager.NetworkCallback(),LifecycleEventObserver {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val callbacks = ArrayList<NetworkChangeCallback>()
    var available = false
    private val lock = Object()

    /**
     * Returns false for a null network or missing capabilities. Otherwise it requires both the
     * INTERNET and VALIDATED capabilities.
     */
    fun isValidNetwork(network: Network?): Boolean {
        network?.let {
            val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
            return networkCapabilities?.let{
                            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        }?:false
        }?:run {
            return false
        }
    }

    override  fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                println("MyNetworkManager.onResume")
                // Sets the initial state before registering, without notifying callbacks.
                available = isValidNetwork(connectivityManager.activeNetwork)
                var requestBuilder = NetworkRequest.Builder()
                requestBuilder = requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // Only INTERNET is requested, so onAvailable below can set available before
                // validation. onCapabilitiesChanged then applies the full check.
                connectivityManager.registerNetworkCallback(requestBuilder.build(), this )
            }
            Lifecycle.Event.ON_PAUSE-> {
                connectivityManager.unregisterNetworkCallback(this)
            }
            else -> {}
        }
    }

    fun notifyCallbacks() {
        synchronized(lock) {
            for (callback in callbacks) {
                if (available) callback.onAvailable() else callback.onLost()
            }
        }
    }

    /**
     * Duplicates are allowed here, so a callback added twice is notified twice. remove drops only
     * the first occurrence.
     */
    fun addCallback(callback: NetworkChangeCallback) {
        synchronized(lock) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: NetworkChangeCallback) {
        synchronized(lock) {
            callbacks.remove(callback)
        }
    }

    override fun onAvailable(network: Network) {
        println("MyNetworkManager.onAvailable")
        available = true
        notifyCallbacks()
    }

    /**
     * Notifies only on a transition. For example, losing VALIDATED while available sets false and
     * notifies, while repeated unchanged capabilities do nothing.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val newState = isValidNetwork(network)
        if (available && !newState) {
            println("MyNetworkManager.onCapabilitiesChanges available=false")
            available = false
            notifyCallbacks()
        } else if (!available && newState) {
            println("MyNetworkManager.onCapabilitiesChanges available=true")
            available = true
            notifyCallbacks()
        }
    }

    /**
     * Any lost network clears available and notifies, without rechecking other networks.
     */
    override fun onLost(network: Network) {
        println("MyNetworkManager.onLost")
        available = false
        notifyCallbacks()
    }
}
