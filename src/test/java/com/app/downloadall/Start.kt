/*
 * Launches whichever activity the manifest marks as the launcher under Robolectric, then prints
 * the app name, that activity's class and the label of the current navigation destination. It then
 * prints an indented tree of the visible views under the navigation host. start finds the activity
 * class from the launch intent and passes the host view to show, which recurses through view
 * groups.
 */
package com.app.downloadall

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric from the manifest's launcher intent and prints what the opened
 * screen shows. Not a test: `mvn -q test -Dtest=Start` runs it (see README).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through to resumed and visible, so the navigation host has
        // set its start destination before it is read.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val screen = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination
        println("${activity.getString(R.string.app_name)}: ${type.simpleName} on the ${screen!!.label} screen")
        show(activity.findViewById(R.id.nav_host_fragment), "  ")
    }

    private fun show(view: View, indent: String) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        // A TextView or any subclass prints its text in quotes, plus its hint when one is set; any
        // other view prints only its class name.
        val text = (view as? TextView)?.let { " \"${it.text}\"" + if (it.hint != null) " (hint: ${it.hint})" else "" } ?: ""
        println(indent + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
