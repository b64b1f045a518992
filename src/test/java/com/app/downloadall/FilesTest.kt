/*
 * Robolectric tests of the files screen and the downloads screen. filesScreen opens the tabbed
 * list with a given set of UrlModel entries and site name "site", and queued reports the target
 * paths, expected under getAllFiles()/site. The cases check that ticks follow sorted rows, how
 * names containing ".." are handled, that select-all after a hand tick adds nothing twice, and
 * that folders and files are deleted only after Yes.
 */
package com.app.downloadall

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.downloadall.TestApp.bundle
import com.app.downloadall.TestApp.drawer
import com.app.downloadall.TestApp.getAllFiles
import com.app.downloadall.TestApp.idle
import com.app.downloadall.TestApp.launch
import com.app.downloadall.TestApp.nav
import com.app.downloadall.TestApp.page
import com.app.downloadall.TestApp.queued
import com.app.downloadall.TestApp.row
import com.app.downloadall.TestApp.screen
import com.app.downloadall.activity.HomeActivity
import com.app.downloadall.fragment.AllFileFragment
import com.app.downloadall.fragment.VideoFileFragment
import com.app.downloadall.model.UrlModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    /** The files screen as BrowserFragment opens it with a fetched list. */
    private fun filesScreen(vararg files: UrlModel): HomeActivity {
        val activity = launch()
        // The files screen action starts from the browser screen, so the test passes through it
        // just as the app does.
        nav(activity).navigate(R.id.action_homeFragment_to_tabSwitcher, bundle("data" to "example.com"))
        nav(activity).navigate(R.id.action_tabSwitcher_to_downloadFragment,
            bundle("data" to arrayListOf(*files), "site" to "site"))
        idle()
        return activity
    }

    /**
     * The extension is whatever follows the first dot: "b.jpg" gives "jpg" and "clip.mp4" gives
     * "mp4".
     */
    private fun file(name: String, type: String) = UrlModel("https://example.com/$name", name, type, name.substringAfter('.'), false)

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        row(list, it).findViewById<TextView>(R.id.mt_foldername).text.toString()
    }

    private fun answer(button: Int) {
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun tickingTheFirstRowAfterSortingQueuesThatFile() {
        val activity = filesScreen(file("b.jpg", "image"), file("a.jpg", "image"), file("c.mp3", "audio"))
        val all = page(activity, AllFileFragment::class.java)
        all.findViewById<View>(R.id.img_sort).performClick()
        row(all.findViewById(R.id.recycler), 0).findViewById<CheckBox>(R.id.checkbox).performClick()
        all.findViewById<View>(R.id.btn_download).performClick()

        assertEquals(listOf(File(getAllFiles(), "site/a.jpg").path), queued(activity))
    }

    @Test
    fun allTabQueuesNamesInsideGetAllFilesAndRefusesOneThatLeavesIt() {
        // The fragment's first checkbox is the select-all box. The expected list keeps
        // "site/../x.jpg" unnormalised; it resolves to getAllFiles()/x.jpg, still inside, while
        // "../../y.jpg" would climb above getAllFiles() and is left out.
        val activity = filesScreen(file("a.jpg", "image"), file("../x.jpg", "image"), file("../../y.jpg", "image"))
        val all = page(activity, AllFileFragment::class.java)
        all.findViewById<CheckBox>(R.id.checkbox).performClick()
        all.findViewById<View>(R.id.btn_download).performClick()

        assertEquals(listOf(File(getAllFiles(), "site/a.jpg").path, File(getAllFiles(), "site/../x.jpg").path), queued(activity))
    }

    @Test
    fun selectAllAfterAHandTickQueuesEachFileOnceAndNothingOutsideTheFolder() {
        val activity = filesScreen(file("a.jpg", "image"), file("clip.mp4", "video"), file("../x.mp4", "video"))
        // Page 2 is the Videos tab, following the All, Photos, Videos order.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        val videos = page(activity, VideoFileFragment::class.java)
        // clip.mp4 is ticked by hand, then select-all is pressed; the single expected path shows
        // clip.mp4 queued once and "../x.mp4" not queued.
        row(videos.findViewById(R.id.recycler), 0).findViewById<CheckBox>(R.id.checkbox).performClick()
        videos.findViewById<CheckBox>(R.id.checkbox).performClick()
        videos.findViewById<View>(R.id.btn_download).performClick()

        assertEquals(listOf(File(getAllFiles(), "site/clip.mp4").path), queued(activity))
    }

    @Test
    fun downloadsScreenListsOpensAndDeletesFolders() {
        val activity = launch()
        for (name in listOf("docs", "full", "photos")) {
            File(getAllFiles(), name).mkdirs()
            File(getAllFiles(), "$name/$name.txt").writeText(name)
        }
        drawer(activity, R.id.mt_folder)
        val folders = activity.findViewById<RecyclerView>(R.id.recycler_folder)
        // Compared as sets, because the test does not fix the order of the listing.
        assertEquals(setOf("docs", "full", "photos"), names(folders).toSet())

        row(folders, names(folders).indexOf("full")).performClick()
        idle()
        assertEquals(R.id.downloadFilesFragment, screen(activity))
        assertEquals(listOf("full.txt"), names(activity.findViewById(R.id.recycler_folder)))
        activity.onBackPressed()
        idle()

        // The first row's folder goes with its file; the row that followed it then opens its own
        // folder.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_folder)
        // The first two names are taken in display order so the check still holds whichever folder
        // is listed first.
        val (first, second) = names(list)
        row(list, 0).findViewById<View>(R.id.img_delete).performClick()
        idle()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Deleted !", ShadowToast.getTextOfLatestToast())
        assertFalse(File(getAllFiles(), first).exists())
        assertEquals(setOf("docs", "full", "photos") - first, names(list).toSet())

        // Row 0 now holds the folder that used to be second, and opening it must list that
        // folder's own file.
        row(list, 0).performClick()
        idle()
        assertEquals(listOf("$second.txt"), names(activity.findViewById(R.id.recycler_folder)))
    }

    @Test
    fun folderFilesAreDeletedOnlyAfterYes() {
        val activity = launch()
        val photos = listOf(File(getAllFiles(), "site/a.jpg"), File(getAllFiles(), "site/b.jpg"))
        photos[0].parentFile!!.mkdirs()
        photos.forEach { it.writeText("jpg") }
        drawer(activity, R.id.mt_folder)
        row(activity.findViewById(R.id.recycler_folder), 0).performClick()
        idle()
        val files = activity.findViewById<RecyclerView>(R.id.recycler_folder)

        row(files, 0).findViewById<View>(R.id.img_delete).performClick()
        idle()
        // No must leave both files on disk.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(photos.all { it.exists() })

        // After the first row goes, the row that followed it deletes its own file.
        for (left in listOf(1, 0)) {
            row(files, 0).findViewById<View>(R.id.img_delete).performClick()
            idle()
            answer(DialogInterface.BUTTON_POSITIVE)
            assertEquals(left, photos.count { it.exists() })
            assertEquals(left, files.adapter!!.itemCount)
        }
    }
}
