/*
 * Launches the app the way a launcher would, by resolving the manifest's launch intent. It checks
 * that the application class is NApplication, the started activity is MainActivity, and the screen
 * shows the expected version label. collectTexts walks the visible view tree depth-first,
 * gathering non-empty TextView texts, which are printed for reading in the test output.
 */
package com.evveno.classroom.assistant

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app starts from the manifest's launcher intent; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsVersionName() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        println("${app.javaClass.simpleName} started ${activityClass.simpleName}, which shows: $texts")
        assertTrue(app is NApplication)
        assertEquals(MainActivity::class.java, activityClass)
        assertEquals("版本号:1.0.0.5", activity.findViewById<TextView>(R.id.tv_version_name).text.toString())
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }
}
