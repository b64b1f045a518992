/*
 * Tracks whether the device has an active connection and announces changes inside the process. One
 * shared instance comes from the synchronized get operator; startListeningForNetworkChanges
 * samples the current state and registers a callback whose onAvailable and onLost both re-read the
 * active network. Only when the connected flag flips is it stored and a local broadcast with the
 * new value sent. stopListeningForNetworkChanges unregisters that same callback object, so it
 * pairs with an earlier start.
 */
package com.app.downloadall.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkRequest

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class InternetReachability(val mAppContext: Context) {
    /**
     * Starts false, so networkConnected reports false before startListeningForNetworkChanges
     * samples the active network.
     */
    private var mNetworkConnected: Boolean? = false
    internal var mNetworkChangeCallback: NetworkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            onNetworkConnectivityChanged()
        }

        override fun onLost(network: Network) {
            onNetworkConnectivityChanged()
        }
    }


    fun startListeningForNetworkChanges(applicationContext: Context) {
        val mConnectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (mConnectivityManager != null) {

            val ni = mConnectivityManager.activeNetworkInfo
            // Connecting counts as connected, so a network still coming up reads as true.
            mNetworkConnected = ni != null && ni.isConnectedOrConnecting
            val builder =
                NetworkRequest.Builder()
            mConnectivityManager.registerNetworkCallback(
                builder.build(),
                mNetworkChangeCallback
            )
        }
    }


    fun stopListeningForNetworkChanges(applicationContext: Context) {
        val mConnectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkChangeCallback)
        }
    }

    fun networkConnected(): Boolean? {
        return mNetworkConnected
    }


    private fun onNetworkConnectivityChanged() {
        val mConnectivityManager =
            mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (mConnectivityManager != null) {
            val ni = mConnectivityManager.activeNetworkInfo
            val isConnected = ni != null && ni.isConnectedOrConnecting
            // Comparing with the stored flag suppresses repeat broadcasts: for example,
            // onAvailable for a second network while already connected sends nothing.
            if (isConnected != mNetworkConnected) {
                mNetworkConnected = isConnected

                val intent = Intent(
                    GPR_REACHABILITY_CHANGED_EVENT
                )
                intent.putExtra(
                    GPR_REACHABILITY_INTERNET_CONNECTED,
                    mNetworkConnected!!
                )
                // Listeners register for GPR_REACHABILITY_CHANGED_EVENT with LocalBroadcastManager
                // and read the boolean extra GPR_REACHABILITY_INTERNET_CONNECTED.
                LocalBroadcastManager.getInstance(
                    mAppContext
                ).sendBroadcast(intent)
            }
        }
    }

    companion object {


        var GPR_REACHABILITY_CHANGED_EVENT = "gpr_reachability_changed"


        var GPR_REACHABILITY_INTERNET_CONNECTED = "internet_connected"


        private var sReachability: InternetReachability? = null

        @Synchronized
        operator fun get(context: Context): InternetReachability {
            if (sReachability == null) {
                // The application context is kept, so the singleton holds no Activity; later calls
                // ignore their context argument.
                sReachability = InternetReachability(context.applicationContext)
            }

            return sReachability as InternetReachability
        }
    }


}
