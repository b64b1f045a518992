/*
 * Robolectric tests of the browser screen: how the address bar turns text into a URL, link
 * following, the back key, and the download button that fetches a page's files. Each test starts
 * two loopback HTTP servers, StandInServer at the address published in the api.url property and a
 * site serving a gallery page, and stops both and clears the property afterwards.
 */
package com.app.downloadall

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.TestApp.controller
import com.app.downloadall.TestApp.idle
import com.app.downloadall.TestApp.launch
import com.app.downloadall.TestApp.openBrowser
import com.app.downloadall.TestApp.page
import com.app.downloadall.TestApp.screen
import com.app.downloadall.TestApp.search
import com.app.downloadall.TestApp.waitFor
import com.app.downloadall.fragment.AllFileFragment
import com.app.downloadall.fragment.PhotoFileFragment
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: HttpServer
    private lateinit var site: HttpServer

    @Before
    fun startServers() {
        TestApp.retrofitCallsBackOnMainThread()
        // Port 0 lets the system pick a free port; the real one is read back from server.address.
        server = StandInServer.start(0, folder.root)
        System.setProperty("api.url", "http://127.0.0.1:${server.address.port}/")
        site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        site.createContext("/gallery.html") {
            // The page links five files (cat.jpg, /pics/dog.png, clip.mp4, song.mp3,
            // docs/guide.pdf) in relative and root-relative forms, plus /about, which the download
            // test expects to be left out.
            val page = """<html><head><title>Gallery</title></head><body>
                <img src="cat.jpg"><img src="/pics/dog.png">
                <video src="clip.mp4"></video><audio><source src="song.mp3"></audio>
                <a href="docs/guide.pdf">guide</a><a href="/about">about</a></body></html>""".toByteArray()
            it.sendResponseHeaders(200, page.size.toLong())
            it.responseBody.use { body -> body.write(page) }
        }
        site.start()
    }

    @After
    fun stopServers() {
        server.stop(0)
        site.stop(0)
        // Clearing the property keeps a later test from reaching a server that is already stopped.
        System.clearProperty("api.url")
    }

    private fun webView(activity: android.app.Activity) = activity.findViewById<WebView>(R.id.webView)

    /** A WebView hands the keys its page leaves to the view's OnKeyListener; Robolectric's has no page. */
    private fun pressBack(web: WebView) {
        // getListenerInfo and mOnKeyListener are hidden framework members, so this reflection
        // throws if the Android jar renames them.
        val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(web)
        val listener = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info)
        (listener as View.OnKeyListener).onKey(web, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun addressBarLinksAndBack() {
        val activity = launch()
        openBrowser(activity, "example.com")
        val address = activity.findViewById<EditText>(R.id.et_url)
        search(address, "https://example.org/news")
        assertEquals("https://example.org/news", shadowOf(webView(activity)).lastLoadedUrl)
        search(address, "example.net")
        assertEquals("https://example.net", shadowOf(webView(activity)).lastLoadedUrl)
        search(address, "red pandas")
        assertEquals("https://www.google.com/search?q=red%20pandas", shadowOf(webView(activity)).lastLoadedUrl)

        // Calling the client directly stands for a tapped link; the address bar must follow to the
        // new URL.
        shadowOf(webView(activity)).webViewClient.shouldOverrideUrlLoading(webView(activity), "https://example.org/next")
        assertEquals("https://example.org/next", address.text.toString())

        // With history, back goes back inside the WebView and the browser stays open; without
        // history, back leaves for the home screen.
        shadowOf(webView(activity)).setCanGoBack(true)
        pressBack(webView(activity))
        assertEquals(1, shadowOf(webView(activity)).goBackInvocations)
        assertEquals(R.id.tabSwitcher, screen(activity))
        shadowOf(webView(activity)).setCanGoBack(false)
        pressBack(webView(activity))
        idle()
        assertEquals(R.id.homeFragment, screen(activity))
    }

    @Test
    fun downloadButtonFetchesThePageFilesIntoTheFilesScreen() {
        val activity = launch()
        openBrowser(activity, "example.com")
        search(activity.findViewById(R.id.et_url), "http://127.0.0.1:${site.address.port}/gallery.html")
        activity.findViewById<View>(R.id.btn_download).performClick()
        // The wait dialog must already be showing right after the click, before any answer
        // arrives.
        val wait = ShadowDialog.getLatestDialog()
        assertTrue(wait.isShowing)

        // The fetch answers on another thread, so the test polls until navigation reaches the
        // files screen.
        waitFor { screen(activity) == R.id.fileFragment }
        assertFalse(wait.isShowing)
        idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("All", "Photos", "Videos", "Audio", "Documents", "Other"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        fun listed(type: Class<*>) = page(activity, type).findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount
        // All five file links are listed; Photos holds just cat.jpg and dog.png.
        assertEquals(5, listed(AllFileFragment::class.java))
        assertEquals(2, listed(PhotoFileFragment::class.java))
    }

    @Test
    fun failedFetchClosesTheDialogAndStays() {
        val activity = launch()
        openBrowser(activity, "example.com")
        // With the API server stopped the fetch fails; the dialog must close and the browser must
        // stay open.
        server.stop(0)
        activity.findViewById<View>(R.id.btn_download).performClick()
        val wait = ShadowDialog.getLatestDialog()
        waitFor { !wait.isShowing }
        assertEquals(R.id.tabSwitcher, screen(activity))

        // The screen turns while the server holds its answer; the answer then finds the page gone.
        val answer = CountDownLatch(1)
        // The handler blocks on the latch, so the answer can only arrive after the activity has
        // been recreated.
        site.createContext("/held/") {
            answer.await()
            it.sendResponseHeaders(200, 2)
            it.responseBody.use { body -> body.write("[]".toByteArray()) }
        }
        System.setProperty("api.url", "http://127.0.0.1:${site.address.port}/held/")
        val controller = controller()
        openBrowser(controller.get(), "example.com")
        controller.get().findViewById<View>(R.id.btn_download).performClick()
        val held = ShadowDialog.getLatestDialog()
        // Recreating before countDown fixes the order: the screen that sent the request is gone
        // when the empty list "[]" comes back.
        controller.recreate()
        answer.countDown()
        waitFor { !held.isShowing }
        assertEquals(R.id.tabSwitcher, screen(controller.get()))
    }
}
