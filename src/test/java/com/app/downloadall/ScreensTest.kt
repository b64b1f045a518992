/*
 * Robolectric tests of navigation in HomeActivity: home search, the drawer's Downloads and
 * Settings entries from several screens, opening and closing the drawer, the settings subpages,
 * the offline banner and the visited-pages list on home. Screens are reached through the nav
 * controller or the drawer helpers, and loaded reads the last URL the browser WebView was asked to
 * load.
 */
package com.app.downloadall

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.webkit.WebView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.TestApp.bundle
import com.app.downloadall.TestApp.controller
import com.app.downloadall.TestApp.drawer
import com.app.downloadall.TestApp.idle
import com.app.downloadall.TestApp.launch
import com.app.downloadall.TestApp.nav
import com.app.downloadall.TestApp.openBrowser
import com.app.downloadall.TestApp.row
import com.app.downloadall.TestApp.screen
import com.app.downloadall.activity.HomeActivity
import com.app.downloadall.model.UrlModel
import com.app.downloadall.util.InternetReachability
import com.codemybrainsout.ratingdialog.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun loaded(activity: HomeActivity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun homeSearchOpensASiteOrAWebSearch() {
        val activity = launch()
        openBrowser(activity, "example.com")
        assertEquals(R.id.tabSwitcher, screen(activity))
        assertEquals("https://example.com", loaded(activity))

        for ((text, url) in listOf(
            "http://example.com" to "http://example.com",
            "red pandas" to "https://www.google.com/search?q=red%20pandas")) {
            nav(activity).popBackStack()
            idle()
            openBrowser(activity, text)
            assertEquals(url, loaded(activity))
        }
    }

    @Test
    fun drawerReachesDownloadsAndSettingsFromEachScreen() {
        val site = bundle("data" to "example.com")
        val files = bundle("data" to arrayListOf<UrlModel>(), "site" to "site")
        // Five starting points: home, the browser, an empty files screen, settings, and a
        // downloaded folder opened from the Downloads list.
        val starts = listOf<(HomeActivity) -> Unit>(
            {},
            { nav(it).navigate(R.id.action_homeFragment_to_tabSwitcher, site) },
            {
                nav(it).navigate(R.id.action_homeFragment_to_tabSwitcher, site)
                nav(it).navigate(R.id.action_tabSwitcher_to_downloadFragment, files)
            },
            { nav(it).navigate(R.id.action_homeFragment_to_settingFragment) },
            {
                // The folder gives the Downloads list a row 0 to open.
                File(TestApp.getAllFiles(), "site").mkdirs()
                drawer(it, R.id.mt_folder)
                row(it.findViewById(R.id.recycler_folder), 0).performClick()
            })
        for (start in starts) {
            val activity = launch()
            start(activity)
            idle()
            val from = screen(activity)
            // Starting inside a folder skips the Downloads round trip; every other start must go
            // there and return on back.
            if (from != R.id.downloadFilesFragment) {
                drawer(activity, R.id.mt_folder)
                // Back returning to the starting screen shows the drawer pushes Downloads onto the
                // back stack instead of replacing the current screen.
                assertEquals(R.id.downloadFragment, screen(activity))
                nav(activity).popBackStack()
                idle()
                assertEquals(from, screen(activity))
            }
            drawer(activity, R.id.mt_setting)
            assertEquals(R.id.settingFragment, screen(activity))
        }
    }

    /** The drawer slides as frames are drawn, which Robolectric does not do: run its frames' scroll step. */
    private fun isDrawerOpen(drawerLayout: DrawerLayout): Boolean {
        // isDrawerOpen is true only once the drawer has fully settled, so three rounds of draining
        // the looper and stepping the scroll carry the slide to its end.
        repeat(3) {
            idle()
            drawerLayout.computeScroll()
        }
        return drawerLayout.isDrawerOpen(GravityCompat.START)
    }

    @Test
    fun menuOpensTheDrawerAndDonateClosesItWithoutAStore() {
        val activity = launch()
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.findViewById<View>(R.id.img_menu).performClick()
        assertTrue(isDrawerOpen(drawerLayout))

        // With no store to open, Donate must close the drawer and leave the home screen showing.
        drawer(activity, R.id.btnDonate)
        assertFalse(isDrawerOpen(drawerLayout))
        assertEquals(R.id.homeFragment, screen(activity))
    }

    @Test
    fun drawerBrowserOpensAnEmptyBrowser() {
        val activity = launch()
        drawer(activity, R.id.mt_browser)
        assertEquals(R.id.tabSwitcher, screen(activity))
    }

    @Test
    fun settingsOpenPrivacyContactAndRating() {
        val activity = launch()
        drawer(activity, R.id.mt_setting)
        activity.findViewById<View>(R.id.llprivacy).performClick()
        idle()
        assertEquals(R.id.privacyFragment, screen(activity))
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.tv_privacy).text.contains("Downloads/GetAllFiles"))

        activity.onBackPressed()
        idle()
        activity.findViewById<View>(R.id.llcontact).performClick()
        idle()
        assertEquals(R.id.contactFragment, screen(activity))

        activity.onBackPressed()
        idle()
        activity.findViewById<View>(R.id.llrate).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is RatingDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun bannerFollowsTheNetwork() {
        val controller = controller()
        val activity = controller.get()
        val banner = activity.findViewById<View>(R.id.ll_interntConnected)
        // Network state is set on the manager reached through InternetReachability's mAppContext,
        // while the registered callbacks are read from the activity's manager.
        val state = InternetReachability[activity].mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callbacks = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks
        val network = state.activeNetwork!!

        // No active network plus onLost must show the banner.
        shadowOf(state).setActiveNetworkInfo(null)
        callbacks.forEach { it.onLost(network) }
        idle()
        assertEquals(View.VISIBLE, banner.visibility)

        // A connected Wi-Fi network plus onAvailable must hide it again.
        shadowOf(state).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        callbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(View.GONE, banner.visibility)

        // A closed screen no longer hears the network.
        controller.pause().stop().destroy()
        shadowOf(state).setActiveNetworkInfo(null)
        callbacks.forEach { it.onLost(network) }
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun finishedPagesAreListedOnHomeAndReopenInTheBrowser() {
        val activity = launch()
        openBrowser(activity, "example.com")
        shadowOf(activity.findViewById<WebView>(R.id.webView)).performSuccessfulPageLoadClientCallbacks()
        TestApp.search(activity.findViewById(R.id.et_url), "https://example.org/")
        nav(activity).popBackStack()
        idle()

        val history = activity.findViewById<RecyclerView>(R.id.history_fragment)
        assertEquals(1, history.adapter!!.itemCount)
        row(history, 0).performClick()
        idle()
        assertEquals(R.id.tabSwitcher, screen(activity))
        assertEquals("https://example.org/", loaded(activity))
    }
}
