/*
 * Answers connectivity broadcasts by reading the active network's state and pushing the resulting
 * connected flag into the shared NetworkChangeLiveData instance.
 */
package es.torsator.pidetaxi.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkChangeReceiver : BroadcastReceiver() {

    private val networkChangeLiveData by lazy { NetworkChangeLiveData.instance }


    override fun onReceive(contex: Context?, intent: Intent?) {
        val connectivityManager =
            contex?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A missing active network counts as disconnected, because null == true is false.
        val isConnected: Boolean = activeNetwork?.isConnected == true
        networkChangeLiveData.update(isConnected)
    }
}
