/*
 * Robolectric tests of the contact form reached through the drawer's settings screen. Empty fields
 * are refused one at a time with a toast, a complete form is posted to StandInServer at the
 * contact.url address, and the test reads what it stored in messages.txt. An unreachable server
 * must produce "Please try again later", and a request still open while the activity is recreated
 * must still close its wait dialog.
 */
package com.app.downloadall

import android.view.View
import android.widget.EditText
import com.app.downloadall.TestApp.controller
import com.app.downloadall.TestApp.drawer
import com.app.downloadall.TestApp.idle
import com.app.downloadall.TestApp.launch
import com.app.downloadall.TestApp.waitFor
import com.app.downloadall.activity.HomeActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ContactTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: HttpServer
    /**
     * A getter is needed because TemporaryFolder creates its root only when the rule runs, and
     * getRoot throws if called while the class is being constructed.
     */
    private val messages get() = File(folder.root, "messages.txt")

    @Before
    fun startServer() {
        TestApp.retrofitCallsBackOnMainThread()
        server = StandInServer.start(0, folder.root)
        System.setProperty("contact.url", "http://127.0.0.1:${server.address.port}/getallfilesweb/")
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("contact.url")
    }

    private fun contactForm(activity: HomeActivity = launch()): HomeActivity {
        drawer(activity, R.id.mt_setting)
        activity.findViewById<View>(R.id.llcontact).performClick()
        idle()
        return activity
    }

    private fun submit(activity: HomeActivity) {
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        idle()
    }

    @Test
    fun emptyFieldsAreRefusedAndAFullFormReachesTheServer() {
        val activity = contactForm()
        // Each round submits before filling its field, so the toast names the first field still
        // empty: all empty gives "Enter name", after the name "Enter email", after the email
        // "Enter message".
        for ((field, value, refusal) in listOf(
            Triple(R.id.mt_editText, "Ann", "Enter name"),
            Triple(R.id.mt_email, "ann@example.com", "Enter email"),
            Triple(R.id.mt_message, "Thanks for the app", "Enter message"))) {
            submit(activity)
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
            activity.findViewById<EditText>(field).setText(value)
        }
        assertFalse(messages.exists())

        submit(activity)
        waitFor { ShadowToast.getTextOfLatestToast().startsWith("Thank you Ann") }
        assertTrue(messages.readText().contains("Ann <ann@example.com>\nThanks for the app"))
    }

    @Test
    fun anUnreachableServerSaysTryAgainLater() {
        server.stop(0)
        fun fill(activity: HomeActivity) = activity.apply {
            findViewById<EditText>(R.id.mt_editText).setText("Ann")
            findViewById<EditText>(R.id.mt_email).setText("ann@example.com")
            findViewById<EditText>(R.id.mt_message).setText("Hello")
        }
        submit(fill(contactForm()))
        waitFor { ShadowToast.getTextOfLatestToast() == "Please try again later" }

        // The screen turns while a request is out; its failure then finds the form gone.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        System.setProperty("contact.url", "http://127.0.0.1:${silent.localPort}/getallfilesweb/")
        val controller = controller()
        fill(contactForm(controller.get())).findViewById<View>(R.id.btnSubmit).performClick()
        val wait = ShadowDialog.getLatestDialog()
        controller.recreate()
        // Accepting and closing drops the connection, so the failure reaches a form that no longer
        // exists, and its wait dialog must still close.
        silent.accept().close()
        silent.close()
        waitFor { !wait.isShowing }
    }
}
