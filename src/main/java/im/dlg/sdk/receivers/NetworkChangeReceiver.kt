/*
 * Works out the device's current connection kind and pushes it to the messenger whenever the
 * system reports a connectivity or idle-mode change. register builds the intent filter and
 * attaches a new receiver to the given context. On Lollipop and later it also hooks a network
 * callback that rebroadcasts a private action, so this same receiver runs again. onReceive ignores
 * the intent's contents and recomputes the state through resolveConnection, which checks idle
 * mode, then the active network, then the other networks, and maps the first connected one through
 * toConnectionType.
 */
package im.dlg.sdk.receivers

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import android.os.PowerManager
import im.dlg.core.network.NetworkType
import im.dlg.runtime.Logger2
import im.dlg.sdk.util.Messengers

/**
 * Holds no state: every broadcast triggers a fresh lookup, so repeated or out-of-order intents all
 * yield the current answer.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    /**
     * Neither the action nor the extras are read, so any registered action leads to the same full
     * recomputation and one onNetworkStateChanged call, even when the type has not changed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val connectionType = resolveConnection(context)
        Logger2.log("NetworkInfo", "state: $connectionType")
        Messengers.messenger().onNetworkStateChanged(connectionType)
    }

    /**
     * The order of checks decides the result: idle mode wins over a live network, and the active
     * network wins over the others. The scan runs only when the active network is missing or not
     * connected, and NO_CONNECTION is returned when nothing qualifies.
     */
    private fun resolveConnection(context: Context): NetworkType {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // In Doze the device is reported offline even if a network is still up; isDeviceIdleMode
        // exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode) {
            Logger2.log("NetworkInfo", "device is idle")
            return NetworkType.NO_CONNECTION
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo = connectivityManager.activeNetworkInfo
        // isConnectedOrConnecting lets a network that is still coming up count, so a connecting
        // Wi-Fi reports WI_FI rather than NO_CONNECTION.
        if (networkInfo != null &&
                networkInfo.isConnectedOrConnecting) {
            Logger2.log("NetworkInfo", "active network: $networkInfo")
            return toConnectionType(networkInfo)
        }
        // Falls back to any other network that is connected or connecting; the first such network
        // in allNetworks order decides the type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val networks: Array<Network> = connectivityManager.allNetworks
            for (network in networks) {
                Logger2.log("NetworkInfo", "$network: $networkInfo")
                networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                    return toConnectionType(networkInfo)
                }
            }
        } else {
            // Before Lollipop only the two legacy types are queried, mobile first, so a device
            // with both up reports MOBILE.
            val mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            Logger2.log("NetworkInfo", "TYPE_MOBILE: $mobileNetworkInfo")
            if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting) {
                return toConnectionType(mobileNetworkInfo)
            }
            val wiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            Logger2.log("NetworkInfo", "TYPE_WIFI: $wiFiNetworkInfo")
            if (wiFiNetworkInfo != null && wiFiNetworkInfo.isConnectedOrConnecting) {
                return toConnectionType(wiFiNetworkInfo)
            }
        }
        return NetworkType.NO_CONNECTION
    }

    /**
     * Example: TYPE_ETHERNET maps to WI_FI, TYPE_MOBILE maps to MOBILE, and any other type value
     * maps to UNKNOWN.
     */
    private fun toConnectionType(networkInfo: NetworkInfo): NetworkType {
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIMAX,
            ConnectivityManager.TYPE_ETHERNET,
            ConnectivityManager.TYPE_WIFI ->
                // WiMAX and Ethernet are treated as Wi-Fi
                NetworkType.WI_FI
            ConnectivityManager.TYPE_MOBILE ->
                NetworkType.MOBILE
            else ->
                NetworkType.UNKNOWN
        }
    }

    companion object {

        /**
         * Creates and registers a new receiver on every call; the caller must keep the returned
         * instance to pass it to unregisterReceiver later.
         */
        @JvmStatic
        fun register(context: Context): NetworkChangeReceiver {
            val intentFilter = IntentFilter()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                registerCallback(context)
                // The custom action lets the network callback below reach this receiver, so it is
                // added only where that callback is registered.
                intentFilter.addAction("DLG_CONNECTIVITY_LOLLIPOP_CHANGED")
            }
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Idle-mode changes are listened for because resolveConnection treats Doze as
                // offline.
                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }

            val receiver = NetworkChangeReceiver()
            context.registerReceiver(receiver, intentFilter)
            return receiver
        }

        /**
         * Availability, loss and unavailability events are turned into a broadcast of the custom
         * action instead of being handled here, so all state work stays in onReceive. The callback
         * object is not kept in any field.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun registerCallback(context: Context) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {

                override fun onLost(network: Network) {
                    val intent = Intent("DLG_CONNECTIVITY_LOLLIPOP_CHANGED")
                    context.sendBroadcast(intent)
                }

                override fun onUnavailable() {
                    val intent = Intent("DLG_CONNECTIVITY_LOLLIPOP_CHANGED")
                    context.sendBroadcast(intent)
                }

                override fun onAvailable(network: Network) {
                    val intent = Intent("DLG_CONNECTIVITY_LOLLIPOP_CHANGED")
                    context.sendBroadcast(intent)
                }
            })
        }
    }
}
