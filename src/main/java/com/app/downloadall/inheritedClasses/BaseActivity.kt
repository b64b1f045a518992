/*
 * Lets subclass activities show or hide a connectivity warning layout. After setting its content
 * view, a subclass calls init, which starts network monitoring, sets the warning from the current
 * state and registers a local receiver that toggles the warning on each reachability broadcast.
 * onDestroy unregisters that receiver.
 */
package com.app.downloadall.inheritedClasses

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.app.downloadall.R
import com.app.downloadall.util.InternetReachability

open class BaseActivity : AppCompatActivity() {
    /**
     * Stays null until init runs, so calling showInternetWarning or hideInternetWarning before
     * init throws at the !! check.
     */
    var interntConnected: LinearLayout? = null

    fun init() {
        interntConnected = findViewById(R.id.ll_interntConnected)
        InternetReachability.get(applicationContext)
            .startListeningForNetworkChanges(applicationContext)
        if (InternetReachability.get(applicationContext).networkConnected()!!) hideInternetWarning() else showInternetWarning()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter(InternetReachability.GPR_REACHABILITY_CHANGED_EVENT)
        )
    }

    // The receiver registered in init is released with the activity.
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    fun showInternetWarning() {
        interntConnected!!.visibility = View.VISIBLE
    }

    fun hideInternetWarning() {
        interntConnected!!.visibility = View.GONE
    }

    /**
     * If the broadcast lacks the connected extra, it falls back to false, so the warning is shown.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val connected =
                intent.getBooleanExtra(InternetReachability.GPR_REACHABILITY_INTERNET_CONNECTED, false)
            if (connected) hideInternetWarning() else showInternetWarning()
        }
    }
}
