/*
 * Hosts the app's navigation drawer and sends taps on its header entries to a NavController,
 * choosing each navigation action from the current destination. onCreate sets things up in a fixed
 * order: layout, drawer, storage permission request, header views, click listeners, download
 * directory, and billing client. Billing connects asynchronously and, on success, queries product
 * details into sku. The donate button reads sku to launch a purchase flow; until the query
 * returns, the button only closes the drawer.
 */
package com.app.downloadall.activity

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.app.downloadall.R
import com.app.downloadall.inheritedClasses.BaseActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textview.MaterialTextView
import java.io.File

/**
 * Also acts as the purchases listener that setupBillingClient registers with the billing client.
 */
class HomeActivity : BaseActivity(), PurchasesUpdatedListener {
    private lateinit var drawer_layout: DrawerLayout
    private lateinit var mt_browser: MaterialTextView
    private lateinit var mt_file: MaterialTextView
    private lateinit var mt_download: MaterialTextView
    private lateinit var mt_setting: MaterialTextView
    private lateinit var btnDonate: MaterialButton
    private lateinit var billingClient: BillingClient
    /**
     * Product ids sent to the details query in loadAllSKUs; the list holds a single id.
     */
    private val skuList: List<String> = listOf("testinapp")
    /**
     * Null until loadAllSKUs gets an OK, non-empty result, so the donate handler returns early
     * until then.
     */
    private var sku: SkuDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        init()
        // This must be assigned before any click handler runs, because each handler calls
        // closeDrawer.
        drawer_layout = findViewById(R.id.drawer_layout)

        // The request does not block, so createDirectory below runs before the user answers the
        // prompt.
        permissions()
        // initNav must come before clickLisntner, because the listeners are set on the lateinit
        // views it assigns; swapping the two calls would throw
        // UninitializedPropertyAccessException.
        initNav()
        clickLisntner()
        createDirectory()
        setupBillingClient()
    }

    /**
     * Gravity.START targets the drawer attached to the start edge, so it works in both
     * left-to-right and right-to-left layouts.
     */
    fun closeDrawer() {
        drawer_layout.closeDrawer(Gravity.START)
    }

    fun openDrawer() {
        drawer_layout.openDrawer(Gravity.START)
    }

    private fun permissions() {
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The request code 101 comes back in the permission result callback with the user's
        // answers.
        ActivityCompat.requestPermissions(
            this, PERMISSIONS, 101
        )
    }

    private fun initNav() {
        // The entries live in the NavigationView's first header view, not in the activity layout,
        // so they are looked up through that header.
        val headerView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        mt_browser = headerView.findViewById(R.id.mt_browser)
        mt_file = headerView.findViewById(R.id.mt_file)
        mt_download = headerView.findViewById(R.id.mt_folder)
        mt_setting = headerView.findViewById(R.id.mt_setting)
        btnDonate = headerView.findViewById(R.id.btnDonate)
    }

    private fun clickLisntner() {
        // The controller is fetched once and captured by every listener; currentDestination is
        // read when a click happens.
        val navController: NavController = Navigation.findNavController(this, R.id.nav_host_fragment)
        mt_browser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Browser only navigates from homeFragment, passing "data" as an empty string to
                // the tab switcher; on any destination not listed, the drawer stays open.
                if (navController.currentDestination!!.id == R.id.homeFragment) {
                    val bundle = Bundle()
                    bundle.putString("data", "")
                    navController.navigate(R.id.action_homeFragment_to_tabSwitcher, bundle)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.fileFragment) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.tabSwitcher) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.settingFragment) {
                    closeDrawer()
                }
            }
        })
        // The file entry never navigates; it only closes the drawer on the listed destinations.
        mt_file.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (navController.currentDestination!!.id == R.id.homeFragment) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.fileFragment) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.tabSwitcher) {
                    closeDrawer()
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.settingFragment) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.fileFragment) {
                    closeDrawer()
                }
            }
        })
        mt_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The current destination's label is logged at error level on every click.
                Log.e("TAG", navController.currentDestination!!.label.toString())


                // Each source destination needs its own action id, so the action is picked per
                // source; for example, from settingFragment the action is
                // action_settingFragment_to_downloadFragment, and from downloadFragment the drawer
                // just closes.
                if (navController.currentDestination!!.id == R.id.homeFragment) {
                    navController.navigate(R.id.action_homeFragment_to_downloadFragment2)
                    closeDrawer();
                } else if (navController.currentDestination!!.id == R.id.fileFragment) {
                    navController.navigate(R.id.action_fileFragment_to_downloadFragment)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.tabSwitcher) {
                    navController.navigate(R.id.action_tabSwitcher_to_downloadFragment2)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.settingFragment) {
                    navController.navigate(R.id.action_settingFragment_to_downloadFragment)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.downloadFragment) {
                    closeDrawer()
                }
            }
        })

        mt_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // settingFragment itself is not matched, so tapping this entry there leaves the
                // drawer open; downloadFilesFragment has its own route.
                if (navController.currentDestination!!.id == R.id.homeFragment) {
                    navController.navigate(R.id.action_homeFragment_to_settingFragment)
                    closeDrawer();
                } else if (navController.currentDestination!!.id == R.id.fileFragment) {
                    navController.navigate(R.id.action_fileFragment_to_settingFragment)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.tabSwitcher) {
                    navController.navigate(R.id.action_tabSwitcher_to_settingFragment)
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.downloadFragment) {
                    closeDrawer()
                } else if (navController.currentDestination!!.id == R.id.downloadFilesFragment) {
                    navController.navigate(R.id.action_downloadFilesFragment_to_settingFragment)
                    closeDrawer()
                }
            }
        })
        btnDonate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Closing first means the drawer shuts even when no product details are available.
                closeDrawer()
                // The product details may not have been loaded yet
                val skuDetails = sku ?: return
                // The outcome of the flow is delivered to onPurchasesUpdated.
                val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                billingClient.launchBillingFlow(this@HomeActivity, params)
            }
        })
    }


    private fun setupBillingClient() {
        // The library needs enablePendingPurchases before build, and setListener(this) routes
        // purchase updates to this activity.
        billingClient =
            BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        // The connection completes asynchronously, and only an OK setup result leads to loading
        // product details.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        loadAllSKUs()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Guarded by isReady so the query is never sent on a client that is not connected.
     */
    private fun loadAllSKUs() = if (billingClient.isReady) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // The result arrives later in a callback; any response code other than OK leaves sku
        // unchanged.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (!skuDetailsList!!.isEmpty()) {
                    // Each entry overwrites the previous one, so sku ends up as the last entry in
                    // the list; with one id in skuList, that entry is the only product.
                    for (skuDetail in skuDetailsList) {
                        sku = skuDetail
                    }
                }
            }
        }
    } else {
        // Nothing retries the load, so in this case sku stays null.
        println("Billing Client not ready")
    }

    fun createDirectory() {
        // The path is the public Downloads directory with "/GetAllFiles" appended, giving a folder
        // such as Download/GetAllFiles.
        val f =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GetAllFiles").toURI())
        // mkdirs also creates any missing parent directories, and the existence check skips the
        // call on later launches.
        if (!f.exists()) {
            f.mkdirs()
        }
    }

    /**
     * Receives the results of purchase flows launched from the donate button.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

}
