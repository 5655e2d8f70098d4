/*
 * A launch screen that asks a remote service for the current app version when the user taps a
 * button, then either opens the scanner or offers or forces an APK download and install. A tap
 * shows a progress dialog and calls getUpdateSSL. On a network error that method hands off to
 * getUpdate, and an error there shows a failure dialog whose confirm button starts getUpdateSSL
 * again. A matching version asks for camera permission and opens ScanActivity; a different version
 * leads through an update dialog to startDownload. The downloaded file is kept in mFile so
 * installApp can run either at once or after the unknown-sources settings screen returns, and
 * onDestroy cancels both pending requests.
 */
package com.evveno.classroom.assistant

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evveno.barcodeapp.ScanActivity
import com.evveno.cmui.CheckUpdateFailedDialog
import com.evveno.cmui.ForceUpdateVersionDialog
import com.evveno.cmui.IgnorableVersionUpdateDialog
import com.evveno.cmui.ImmersiveDialogFragment
import com.evveno.cmui.ToolbarActivity
import com.evveno.lib.utils.IntentUtils
import com.evveno.lib.utils.ToastUtil
import com.evveno.request.library.HttpManager
import com.evveno.rx.permissions.RxPermissions
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.functions.Consumer

import java.io.File
import java.io.Reader
import java.util.concurrent.TimeUnit

class MainActivity : ToolbarActivity() {

    /**
     * Built only while this field is null, so the first accepted tap creates it; cancel()
     * elsewhere does not reset it, only onDestroy does.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Holds whichever version request ran last, since getUpdateSSL and getUpdate both overwrite
     * it; onDestroy cancels it.
     */
    private var mGetVersion: Request? = null
    /**
     * Set only when a download finishes without error, and read by installApp, including the later
     * call from onActivityResult.
     */
    internal var mFile: File? = null
    /**
     * Handle of the APK download, cancelled in onDestroy.
     */
    internal var mRequest: Request? = null

    companion object {
        /**
         * Passed to startActivityForResult in startUnknownAppSources and matched in
         * onActivityResult to resume the install.
         */
        const val REQUEST_CODE_UNKNOWN_APP_SOURCES = 10086
    }

    @SuppressLint("CheckResult")
    override fun extend() {
        setVersionName()
        // throttleFirst drops taps within 500 ms of an accepted one: taps at 0, 200 and 700 ms
        // start checks only at 0 and 700 ms.
        RxView.clicks(findViewById<ImageView>(R.id.iv_btn)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (mProgressDialog == null) {
                try {
                    mProgressDialog = ProgressDialog(this@MainActivity)
                    mProgressDialog?.apply {
                        setCancelable(false)
                        setMessage("检测更新中,请稍后...")
                        isIndeterminate = true
                        show()
                    }
                } catch (e: Exception) {
                    //弹框失败不影响检测更新
                }

            }
            getUpdateSSL()
        }
    }

    /**
     * First attempt of the check. On error it leaves the progress dialog showing and calls
     * getUpdate, so the dialog stays up across the second request.
     */
    private fun getUpdateSSL() {
        mGetVersion = HttpManager.getInstance().httpGet(
                "https://mobile.update-service.example/app/version/getAndroidPhoneCurrentVersionInfo.do",
                listOf("applicationId" to "8"),
                UpdateVersion.Deserializer()) { result, error ->
            if (error != null) {
                getUpdate()
            } else {
                mProgressDialog?.cancel()
                result?.let {
                    // A null result or any result value other than "success" ends in the failure
                    // dialog.
                    if ("success" == it.result) {
                        // Plain string equality on versionName, so any difference counts as an
                        // update, whichever side is newer: local "1.2.0" against remote "1.1.9"
                        // still shows an update dialog.
                        if (getVersionName() == it.version) {
                            startActivity()
                        } else {
                            // Only the exact value "Y" forces the update; any other value gives
                            // the skippable dialog.
                            if ("Y" == it.upgrade_ind) {
                                //强制更新
                                showForceUpdateVersionDialog(it.appPad)
                            } else {
                                //非强制更新
                                showIgnorableVersionUpdateDialog(it.appPad)
                            }
                        }
                    } else {
                        showCheckUpdateFailedDialog()
                    }
                } ?: showCheckUpdateFailedDialog()
            }
        }
    }

    /**
     * Same request and result handling as getUpdateSSL, but an error here closes the progress
     * dialog and shows the failure dialog instead of trying again.
     */
    private fun getUpdate() {
        mGetVersion = HttpManager.getInstance().httpGet(
                "https://mobile.update-service.example/app/version/getAndroidPhoneCurrentVersionInfo.do",
                listOf("applicationId" to "8"),
                UpdateVersion.Deserializer()) { result, error ->
            if (error != null) {
                mProgressDialog?.cancel()
                showCheckUpdateFailedDialog()
            } else {
                mProgressDialog?.cancel()
                result?.let {
                    if ("success" == it.result) {
                        if (getVersionName() == it.version) {
                            startActivity()
                        } else {
                            if ("Y" == it.upgrade_ind) {
                                //强制更新
                                showForceUpdateVersionDialog(it.appPad)
                            } else {
                                //非强制更新
                                showIgnorableVersionUpdateDialog(it.appPad)
                            }
                        }
                    } else {
                        showCheckUpdateFailedDialog()
                    }
                } ?: showCheckUpdateFailedDialog()
            }
        }
    }

    /**
     * A network callback can arrive after the activity is gone, so the permission request, which
     * is built on supportFragmentManager, is skipped once that manager is destroyed.
     */
    private fun startActivity() {
        if (supportFragmentManager.isDestroyed) {
            return
        }
        addDisposable(RxPermissions(supportFragmentManager)
                .request(Manifest.permission.CAMERA)
                .subscribe(Consumer {
                    if (it) {
                        //申请的权限全部允许
                        startActivity(Intent(this@MainActivity, ScanActivity::class.java))
                        // Finishing here keeps Back in the scanner from returning to this screen.
                        finish()
                    } else {
                        //只要有一个权限被拒绝，就会执行
                        RxPermissions.showDialog(this, "com.evveno.classroom.assistant",
                                "未授予相机权限,导致扫码功能无法使用")
                    }
                }))
    }

    /**
     * The forced dialog has only a confirm action, and it starts the download; this path never
     * reaches the scanner.
     */
    private fun showForceUpdateVersionDialog(url: String) {
        showDialog(ForceUpdateVersionDialog.newInstance(object : ForceUpdateVersionDialog.OnclickListener {
            override fun onConfirmClick(myDialog: ForceUpdateVersionDialog) {
                myDialog.dismissAllowingStateLoss()
                startDownload(url)
            }
        }), "ForceUpdateVersionDialog")
    }

    private fun showCheckUpdateFailedDialog() {
        showDialog(CheckUpdateFailedDialog.newInstance(object : CheckUpdateFailedDialog.OnclickListener {
            override fun onConfirmClick(myDialog: CheckUpdateFailedDialog) {
                myDialog.dismissAllowingStateLoss()
                // Restarts the whole chain, including the second attempt through getUpdate.
                getUpdateSSL()
            }
        }), "CheckUpdateFailedDialog")
    }

    private fun showIgnorableVersionUpdateDialog(url: String) {
        showDialog(IgnorableVersionUpdateDialog.newInstance(object : IgnorableVersionUpdateDialog.OnclickListener {
            override fun leftClick(myDialog: IgnorableVersionUpdateDialog) {
                myDialog.dismissAllowingStateLoss()
                startActivity()
            }

            override fun rightClick(myDialog: IgnorableVersionUpdateDialog) {
                myDialog.dismissAllowingStateLoss()
                startDownload(url)
            }
        }), "IgnorableVersionUpdateDialog")
    }

    /**
     * The tag lookup keeps a second copy of the same dialog from stacking when callbacks repeat,
     * and commitAllowingStateLoss lets a late network callback add the dialog after the state has
     * been saved.
     */
    private fun showDialog(dialog: ImmersiveDialogFragment, tag: String) {
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(dialog, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Needs storage permission before downloading. While the progress text is visible, onBack
     * ignores Back, so the screen cannot be left mid-download that way.
     */
    private fun startDownload(url: String) {
        addDisposable(RxPermissions(supportFragmentManager)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Consumer {
                    if (it) {
                        //申请的权限全部允许
                        val progressView = findViewById<TextView>(R.id.tv_progress)
                        progressView.visibility = View.VISIBLE
                        mRequest = HttpManager.getInstance().httpDownload(getString(R.string.main_download_file_name), url,
                                ArrayList(),
                                { file, error ->
                                    progressView.visibility = View.GONE
                                    if (error == null) {
                                        mFile = file
                                        // From API 26 the install also needs this app to be
                                        // allowed as an unknown source. If it is not, the user is
                                        // sent to settings. Cancel closes the prompt and leaves
                                        // the downloaded file without installing it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (packageManager.canRequestPackageInstalls()) {
                                                installApp()
                                            } else {
                                                AlertDialog.Builder(this)
                                                        .setMessage(R.string.update_dialog_open_permission_settings)
                                                        .setPositiveButton(getString(R.string.main_confirm)) { _, _ ->
                                                            startUnknownAppSources()
                                                        }
                                                        .setNegativeButton(getString(R.string.main_cancel)) { _, _ ->

                                                        }
                                                        .show()
                                            }
                                        } else {
                                            installApp()
                                        }
                                    } else {
                                        ToastUtil.show(this@MainActivity, getString(R.string.main_download_failed))
                                    }
                                }) {
                            // The progress value is formatted into main_download_progress and
                            // posted to the main thread, since the text view must be updated from
                            // the main thread.
                            runOnUiThread {
                                progressView.text = getString(R.string.main_download_progress, it)
                            }
                        }
                    } else {
                        //只要有一个权限被拒绝，就会执行
                        RxPermissions.showDialog(this, "com.evveno.classroom.assistant",
                                getString(R.string.permission_storage_denied, "下载更新"))
                    }
                }))
    }

    @TargetApi(Build.VERSION_CODES.O)
    internal fun startUnknownAppSources() {
        // The settings URI is built from a string resource formatted with this package name, so
        // the settings screen opens on this app's entry.
        val packageURI = Uri.parse(getString(R.string.main_uri_string, applicationContext.packageName))
        startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), REQUEST_CODE_UNKNOWN_APP_SOURCES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK continues to installApp; any other result code, or another request
            // code, does nothing.
            REQUEST_CODE_UNKNOWN_APP_SOURCES -> if (resultCode == Activity.RESULT_OK) {
                installApp()
            }
            else -> {
            }
        }
    }

    internal fun installApp() {
        // Passes the downloaded file and an authority string formatted with the package name to
        // IntentUtils.getOpenFileIntent.
        IntentUtils.getOpenFileIntent(this@MainActivity, mFile, getString(R.string.main_authority, applicationContext.packageName))
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling both requests stops their callbacks from touching views and dialogs of a
        // destroyed activity.
        mRequest?.tryCancel()
        mGetVersion?.tryCancel()
        mProgressDialog = null
    }

    /**
     * If the package lookup fails, the exception is only printed and the version text stays as the
     * layout set it.
     */
    private fun setVersionName() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val textView = findViewById<TextView>(R.id.tv_version_name)
            textView.text = getString(R.string.main_version_name, packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * From API 28 it reads the long version code through getLongVersionCode; earlier versions use
     * the int versionCode. It falls back to an empty string when the lookup fails.
     */
    private fun getVersionCode(): String {
        var version = ""
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo != null) {
                version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getLongVersionCode(packageInfo)
                } else {
                    packageInfo.versionCode.toString()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * Gives the value that getUpdateSSL and getUpdate compare with the server's version, or an
     * empty string if the lookup fails.
     */
    private fun getVersionName(): String {
        var version = ""
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo != null) {
                version = packageInfo.versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * Keeping the API 28 field access in its own annotated method leaves the caller's SDK check as
     * the only guard.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private fun getLongVersionCode(info: PackageInfo): String {
        return info.longVersionCode.toString()
    }

    override fun onBack() {
        val tvProgress = findViewById<TextView>(R.id.tv_progress)
        // Back is ignored while the download progress text is visible.
        if (tvProgress.visibility == View.GONE) {
            super.onBack()
        }
    }

    /**
     * Gson fills these properties by name, so names such as upgrade_ind and appPad must match the
     * JSON keys exactly.
     */
    data class UpdateVersion(
            val result: String,
            val upgrade_ind: String,
            val applicationName: String,
            val applicationId: String,
            val appPad: String,
            val appPhoneUrl: String,
            val appDescription: String,
            val version: String
    ) {
        class Deserializer : ResponseDeserializable<UpdateVersion> {
            /**
             * A new Gson is created for each response and reads the whole body from the reader.
             */
            override fun deserialize(reader: Reader) = Gson().fromJson(reader, UpdateVersion::class.java)
        }
    }
}
