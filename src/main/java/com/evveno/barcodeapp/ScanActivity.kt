/*
 * Runs a QR-only camera scan and acts on what it reads. A matching http link opens PlayerActivity
 * with the text as its "url" extra and closes this screen. Anything else shows an error dialog,
 * and its confirm button restarts scanning. The camera starts in onResume and stops in onPause.
 * Both back paths leave through start2MainActivity.
 */
package com.evveno.barcodeapp

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import com.evveno.cmui.MyConfirmDialog
import com.evveno.cmui.ToolbarActivity
import com.evveno.lib.utils.UIUtils
import com.evveno.playerlibrary.PlayerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.CustomZXingScannerView
import timber.log.Timber

class ScanActivity : ToolbarActivity(), CustomZXingScannerView.ResultHandler {



    companion object {
        private const val TAG = "ScanActivity"
    }

    private var mCustomZXingScannerView: CustomZXingScannerView? = null

    private var mMyDialog: MyConfirmDialog? = null

    override fun getLayoutView(): Int {
        return R.layout.activity_scan
    }

    override fun extend() {
        super.extend()
        mCustomZXingScannerView = findViewById<CustomZXingScannerView>(R.id.zxing_scanner_view)
        // Only QR_CODE is enabled here, and handleResult checks the format again before accepting
        // a result.
        val list = ArrayList<BarcodeFormat>()
        list.add(BarcodeFormat.QR_CODE)
        mCustomZXingScannerView!!.setFormats(list)

        findViewById<ImageView>(R.id.go_back).setOnClickListener{ _ ->
            start2MainActivity()
        }
    }

    override fun onBack() {
        start2MainActivity()
    }

    override fun onResume() { //必须的
        super.onResume()
        mCustomZXingScannerView!!.setResultHandler(this)
        mCustomZXingScannerView!!.startCamera()
        // A dialog under the "mydialog" tag means a bad scan is still waiting for confirmation. In
        // that case the preview stays paused until its confirm button resumes it.
        val fragment = supportFragmentManager.findFragmentByTag("mydialog")
        if (fragment == null) {
            resumeCameraPreview()
        }
    }

    override fun onPause() {  //必须的
        super.onPause()
        mCustomZXingScannerView!!.stopCamera()
        mMyDialog?.dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMyDialog?.dismissAllowingStateLoss()
    }

    override fun handleResult(rawResult: Result) { //必须的
        Timber.d(rawResult.text)
        Timber.d(rawResult.barcodeFormat.toString())
        // All four checks must pass. For example, QR text starting with "https" and containing the
        // path is accepted. Because startsWith is case-sensitive, text starting with "HTTP" fails
        // and shows the dialog.
        if (!TextUtils.isEmpty(rawResult.text) &&
                "QR_CODE" == rawResult.barcodeFormat.toString() &&
                rawResult.text.startsWith("http") &&
                rawResult.text.contains("pad/remote/control/yunnan.do")) {
            val intent = Intent(this@ScanActivity, PlayerActivity::class.java)
            intent.putExtra("url", rawResult.text)
            startActivity(intent)
            finish()
            UIUtils.addExitTranAnim(this@ScanActivity)
        } else {
            showDialog()
        }
    }



    private fun showDialog() {
        val transaction = supportFragmentManager.beginTransaction()
        mMyDialog = MyConfirmDialog
                .newInstance(getString(R.string.scan_error_string), object : MyConfirmDialog.OnclickListener {
                    override fun onConfirmClick(dialog: MyConfirmDialog) {
                        dialog.dismissAllowingStateLoss()
                        // Passing this activity back as the handler re-arms scanning only after
                        // the user has dismissed the error.
                        resumeCameraPreview()
                    }
                })
        transaction.add(mMyDialog!!, "mydialog")
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss()
    }

    private fun resumeCameraPreview() {
        mCustomZXingScannerView!!.resumeCameraPreview(this)
    }


    private fun start2MainActivity() {
        val intent = Intent()
        intent.action = "com.evveno.classroom.assistant.MainActivity"
        // Checking resolveActivity first avoids an ActivityNotFoundException when nothing handles
        // this action. exit() runs either way.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
        exit()
    }
}
