package com.evveno.classroom.assistant

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.evveno.barcodeapp.ScanActivity
import com.evveno.startStandIn
import com.evveno.waitUntil
import com.evveno.writeFile
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/**
 * The update check and the download and install, against the update-service stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val versionPath = "app/version/getAndroidPhoneCurrentVersionInfo.do"
    private lateinit var server: StandInServer
    private lateinit var folder: File
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Defaults describe a successful check with no forced upgrade that points at the served
     * app.apk.
     */
    private fun serve(version: String, upgradeInd: String = "N", result: String = "success", apk: String = "app.apk") {
        val started = startStandIn(mapOf("app.apk" to "apk bytes"))
        server = started.first
        folder = started.second
        writeVersion(version, upgradeInd, result, apk)
    }

    private fun writeVersion(version: String, upgradeInd: String = "N", result: String = "success", apk: String = "app.apk") {
        // Rewriting the file changes the answer to later checks without restarting the server.
        writeFile(folder, versionPath, """{"result":"$result","upgrade_ind":"$upgradeInd","version":"$version",
            "appPad":"http://127.0.0.1:${server.httpPort}/$apk","applicationId":"8"}""")
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own external storage. */
    @Before
    fun clearFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        // Some tests never start a server, so stopping is guarded.
        if (this::server.isInitialized) server.stop()
    }

    private fun checkUpdate(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.iv_btn).performClick()
        // The click must show a dialog at once, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        return activity
    }

    private fun dialog(activity: MainActivity, tag: String): View {
        // Polls until the tagged dialog fragment exists, then returns its content view.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    }

    /** A newer version that must be installed: its dialog's 更新 starts the download. */
    private fun updateForced(apk: String = "app.apk", storageGranted: Boolean = true): MainActivity {
        serve("1.0.0.6", "Y", apk = apk)
        // With storage granted, the permission request answers true at once and the download
        // starts; otherwise a system request is made.
        if (storageGranted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = checkUpdate()
        dialog(activity, "ForceUpdateVersionDialog").findViewById<View>(R.id.btn_dialog_sure).performClick()
        return activity
    }

    private fun startedActivity(): Intent {
        // Peeks first, so waiting does not consume the intent that the caller then takes.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun sameVersionGoesOnToTheScanner() {
        // The same version the app shows, so no update dialog appears and the scanner opens.
        serve("1.0.0.5")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = checkUpdate()
        assertEquals(ScanActivity::class.java.name, startedActivity().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forcedUpdateDownloadsAndOpensTheInstaller() {
        // Allowed installs let the download go straight to the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = updateForced()
        val installer = startedActivity()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The downloaded file is exposed through the app's FileProvider under its download path.
        assertEquals("content://com.evveno.classroom.assistant.fileprovider/download/classroom_assistant.apk",
                installer.data.toString())
        val progress = activity.findViewById<TextView>(R.id.tv_progress)
        assertEquals("正在下载更新 100%", progress.text.toString())
        // Progress reaches 100%, then the progress view is hidden once the download completes.
        assertEquals(View.GONE, progress.visibility)
        assertEquals("apk bytes", activity.mFile!!.readText())
    }

    @Test
    fun installsAfterUnknownSourcesAreAllowed() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val activity = updateForced()
        // Waiting for mFile makes sure the download finished, so the latest dialog is the
        // unknown-sources prompt.
        waitUntil { activity.mFile != null }
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:com.evveno.classroom.assistant", settings.intent.data.toString())
        // Returning OK from the settings screen lets the pending install go ahead.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(Intent.ACTION_VIEW, startedActivity().action)
    }

    @Test
    fun ignorableUpdateCanBeSkippedToTheScanner() {
        // A newer version without the forced flag gets the ignorable dialog, whose 暂不更新 button
        // moves on to the scanner.
        serve("1.0.0.6", "N")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = checkUpdate()
        val view = dialog(activity, "IgnorableVersionUpdateDialog")
        assertEquals("暂不更新", view.findViewById<TextView>(R.id.btn_dialog_not).text.toString())
        view.findViewById<View>(R.id.btn_dialog_not).performClick()
        assertEquals(ScanActivity::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun failedCheckIsShownAndRetried() {
        // A "fail" result opens the check-failed dialog; the answer is rewritten to success before
        // 重新检测 is pressed.
        serve("1.0.0.5", result = "fail")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = checkUpdate()
        val view = dialog(activity, "CheckUpdateFailedDialog")
        assertEquals("重新检测", view.findViewById<TextView>(R.id.btn_dialog_sure).text.toString())
        writeVersion("1.0.0.5")
        view.findViewById<View>(R.id.btn_dialog_sure).performClick()
        assertEquals(ScanActivity::class.java.name, startedActivity().component!!.className)
    }

    @Test
    fun unreachableServiceShowsTheCheckFailedDialog() {
        serve("1.0.0.5")
        // With the version file gone, the check gets no version answer.
        File(folder, versionPath).delete()
        val activity = checkUpdate()
        dialog(activity, "CheckUpdateFailedDialog")
        // The dialog shown by checkUpdate is closed by the time the failure dialog appears.
        assertFalse(ShadowDialog.getShownDialogs().first().isShowing)
    }

    @Test
    fun refusedStoragePermissionShowsTheSettingsDialog() {
        val activity = updateForced(storageGranted = false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // Feeding a denial back makes the permission Observable emit false, which leads to the
        // settings prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("未授予存储权限,导致下载更新功能无法使用", message.text.toString())
    }

    @Test
    fun failedDownloadShowsAToast() {
        // missing.apk is not served, so the download fails.
        updateForced(apk = "missing.apk")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("下载更新失败,请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backIsIgnoredWhileTheProgressShows() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // While the progress view is visible, back is swallowed; once it is gone, back finishes
        // the activity.
        activity.findViewById<View>(R.id.tv_progress).visibility = View.VISIBLE
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.tv_progress).visibility = View.GONE
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
