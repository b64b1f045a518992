/*
 * Robolectric checks of single parts, each used directly: SharedPref saves, reads back and clears
 * a string set; DbHelper returns history in the order added; UrlModel survives a Parcel; the
 * permission rationale dialog lists the permissions; ProgressDialog shows its layout; and Pager
 * builds pages with their own searchable lists. Most tests need only the application context, and
 * those that show dialogs launch HomeActivity.
 */
package com.app.downloadall

import android.Manifest
import android.content.DialogInterface
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.TestApp.idle
import com.app.downloadall.TestApp.launch
import com.app.downloadall.adapter.Pager
import com.app.downloadall.adapter.RecyclerAdapter
import com.app.downloadall.fragment.ProgressDialog
import com.app.downloadall.model.UrlModel
import com.app.downloadall.model.WebModel
import com.app.downloadall.runtimePermission.DialogRationaleListener
import com.app.downloadall.util.DbHelper
import com.app.downloadall.util.SharedPref
import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonce
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun sharedPrefKeepsAndClearsAStringSet() {
        SharedPref.setSharedPreferences(context, setOf("a.com", "b.com"), SharedPref.USER_HISTORY)
        assertEquals(setOf("a.com", "b.com"), SharedPref.getSharedPreferences(context, SharedPref.USER_HISTORY))
        SharedPref.clearSharedPreferences(context)
        // After clearing, the read gives null rather than an empty set.
        assertNull(SharedPref.getSharedPreferences(context, SharedPref.USER_HISTORY))
    }

    @Test
    fun dbHelperListsHistoryInTheOrderAdded() {
        val pages = listOf(WebModel("A", "https://a.com", ""), WebModel("B", "https://b.com", ""))
        // Each insert uses a new helper on the same database, so a third helper sees both rows,
        // compared in order with WebModel's equals.
        pages.forEach { DbHelper(context).addHistory(it) }
        assertEquals(pages, DbHelper(context).getHistory())
    }

    @Test
    fun urlModelTravelsThroughAParcel() {
        val model = UrlModel("https://a.com/x.jpg", "x.jpg", "image", "jpg", true)
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so it must be rewound before createFromParcel
        // can read from the start.
        parcel.setDataPosition(0)
        assertEquals(model, UrlModel.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun rationaleDialogNamesThePermissionsAndOnlyRequestAgainUsesTheNonce() {
        val activity = launch()
        var used = 0
        // The nonce only counts its use calls, so the test can see which button requests again.
        val nonce = object : PermissionNonce { override fun use() { used++ } }
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
        // The dialog is opened twice, answered No and then Yes; the message ends with the
        // permissions joined by ", ", and only Yes must use the nonce, giving used == 1.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            DialogRationaleListener(activity).onPermissionsShouldShowRationale(permissions, nonce)
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text
                .endsWith("android.permission.CAMERA, android.permission.READ_CONTACTS"))
            dialog.getButton(button).performClick()
            idle()
        }
        assertEquals(1, used)
    }

    @Test
    fun progressDialogShowsItsLayout() {
        val activity = launch()
        val progress = ProgressDialog()
        // idle lets the fragment transaction commit, which creates and shows the dialog.
        progress.show(activity.supportFragmentManager, "wait")
        idle()
        assertTrue(progress.dialog!!.isShowing)
        assertNotNull(progress.dialog!!.findViewById<TextView>(R.id.tv_wait))
    }

    /**
     * Two names contain "cat", and two entries are images and one is a video; the counts below
     * rest on this.
     */
    private val animals = arrayListOf(
        UrlModel("https://a.com/cat.jpg", "cat.jpg", "image", "jpg", false),
        UrlModel("https://a.com/dog.jpg", "dog.jpg", "image", "jpg", false),
        UrlModel("https://a.com/cat.mp4", "cat.mp4", "video", "mp4", false))

    private fun shown(page: Any) = (page as View).findViewById<RecyclerView>(R.id.recycler).adapter as RecyclerAdapter

    @Test
    fun pagerPageListsTheEntriesAndSearchFiltersThemByName() {
        val activity = launch()
        // instantiateItem returns the page view; all three entries are listed, and typing "cat"
        // leaves cat.jpg and cat.mp4.
        val page = Pager(activity, animals, activity) { _, _ -> }.instantiateItem(FrameLayout(activity), 0) as View
        assertEquals(3, shown(page).itemCount)
        page.findViewById<EditText>(R.id.et_search).setText("cat")
        assertEquals(2, shown(page).itemCount)
    }

    @Test
    fun pagerPagesKeepTheirOwnListsAndLeaveTheContainerWhenDestroyed() {
        val activity = launch()
        val pager = Pager(activity, animals, activity) { _, _ -> }
        val container = FrameLayout(activity)
        pager.tabChanged("Photos")
        val first = pager.instantiateItem(container, 0) as View
        val second = pager.instantiateItem(container, 1)
        // Filtering page 0 must leave page 1 at three rows, which shows each page has its own
        // adapter and list.
        assertEquals(listOf(3, 3), listOf(shown(first).itemCount, shown(second).itemCount))
        first.findViewById<EditText>(R.id.et_search).setText("cat")
        assertEquals(listOf(2, 3), listOf(shown(first).itemCount, shown(second).itemCount))

        pager.tabChanged("Videos")
        // A page made after tabChanged("Videos") must list only cat.mp4.
        assertEquals(listOf("cat.mp4"), shown(pager.instantiateItem(container, 2)).list.map { it.name })

        pager.destroyItem(container, 0, first)
        // -1 means the page view is no longer a child of the container.
        assertEquals(-1, container.indexOfChild(first))
    }
}
