/*
 * Launches HomeActivity under Robolectric and checks four things: it opens on the home
 * destination, its last permission request uses code 101, a GetAllFiles folder exists under
 * Downloads, and the ll_interntConnected view is gone. A second test checks that every field of
 * the drawerlayout and cardview R classes matches the same-named field in the app's R classes.
 */
package com.app.downloadall

import android.os.Environment
import android.view.View
import androidx.navigation.Navigation
import com.app.downloadall.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensOnHomeScreen() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(R.id.homeFragment, nav.currentDestination!!.id)
        assertEquals(101, shadowOf(activity).lastRequestedPermission.requestCode)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GetAllFiles")
        assertTrue(dir.isDirectory)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_interntConnected).visibility)
    }

    @Test
    fun handKeptRClassesHoldTheLinkedIds() {
        for (lib in listOf(androidx.drawerlayout.R::class.java, androidx.cardview.R::class.java)) {
            for (type in lib.declaredClasses) {
                // Class.forName throws if the app's R has no nested class of the same name, which
                // fails the test.
                val app = Class.forName("com.app.downloadall.R$" + type.simpleName)
                for (field in type.declaredFields) {
                    // getField throws NoSuchFieldException when the app's class lacks the field,
                    // so a missing id also fails the test.
                    val expected = app.getField(field.name).get(null)
                    val actual = field.get(null)
                    // Array fields are compared by content, because assertEquals on two arrays
                    // compares identity.
                    if (actual is IntArray) assertTrue(field.name, (expected as IntArray).contentEquals(actual))
                    else assertEquals(field.name, expected, actual)
                }
            }
        }
    }
}
