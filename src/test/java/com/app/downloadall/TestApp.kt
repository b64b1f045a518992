package com.app.downloadall

import android.app.DownloadManager
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.activity.HomeActivity
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the tests do as a user: launch the app, tap, type and wait, all through the app's own views. */
object TestApp {
    fun launch(): HomeActivity = controller().get()

    /** The launched app's controller, for tests that turn or close the screen. */
    fun controller() = Robolectric.buildActivity(HomeActivity::class.java).setup()

    fun nav(activity: HomeActivity): NavController = Navigation.findNavController(activity, R.id.nav_host_fragment)

    fun screen(activity: HomeActivity): Int = nav(activity).currentDestination!!.id

    fun fragment(activity: HomeActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** A tab's page on the files screen. */
    fun page(activity: HomeActivity, type: Class<*>): View =
        fragment(activity).childFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    /** Runs what is due on the main looper, frames (layout) included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun search(field: TextView, text: String) {
        field.text = text
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /** Taps an entry of the drawer's header. */
    fun drawer(activity: HomeActivity, id: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(id).performClick()
        idle()
    }

    fun openBrowser(activity: HomeActivity, text: String) = search(activity.findViewById(R.id.mt_editText), text)

    fun row(recycler: RecyclerView, position: Int): View {
        idle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun getAllFiles() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GetAllFiles")

    /** Destinations of every download the app queued. */
    fun queued(context: Context): List<String> {
        val manager = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        return (0..manager.requestCount.toLong()).mapNotNull { manager.getRequest(it) }
            .map { File(shadowOf(it).destination.path!!).path }
    }

    fun bundle(vararg pairs: Pair<String, java.io.Serializable>) = Bundle().apply { pairs.forEach { putSerializable(it.first, it.second) } }

    /** Idles the main looper until the app has done what is awaited (a server's answer, say). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * On a phone Retrofit calls back on the main thread; it decides so from the VM's name, which
     * under Robolectric is the JVM's. Let it see the phone's before its first use.
     */
    fun retrofitCallsBackOnMainThread() {
        val name = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, TestApp::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", name)
        }
    }
}
