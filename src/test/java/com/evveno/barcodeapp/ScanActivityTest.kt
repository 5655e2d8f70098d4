/*
 * Robolectric tests for ScanActivity. A QR code drawn into a fake camera frame is decoded by the
 * scanner view; a classroom URL opens PlayerActivity, and other text shows an error dialog.
 * startScanner registers a back camera and grants camera permission. It builds the activity, waits
 * for the scanner to open the camera and get laid out, then runs the preview surface callbacks so
 * the preview is live. showQrCode paints a code inside the scanner's framing rectangle and feeds
 * it as a preview frame. Other tests call handleResult directly to check which schemes, paths and
 * formats are accepted, and that go-back and the back key return to the main screen.
 */
package com.evveno.barcodeapp

import android.Manifest
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.evveno.playerlibrary.PlayerActivity
import com.evveno.waitUntil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.CustomZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The scanner decodes camera frames through the served dm7 scanner and opens the player.
 */
@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * An http URL on the remote-control path, the form handleResult accepts.
     */
    private val classroomUrl = "http://127.0.0.1:8080/pad/remote/control/yunnan.do?id=7"
    private lateinit var activity: ScanActivity
    private lateinit var camera: Camera

    @Before
    fun startScanner() {
        // Without a registered camera the scanner would have nothing to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val scanner = activity.findViewById<CustomZXingScannerView>(R.id.zxing_scanner_view)
        // The camera wrapper is a private field of the library's base view, read by reflection.
        // Polling lets the camera open while the main looper keeps running.
        val wrapper = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        waitUntil { wrapper.get(scanner) != null }
        camera = (wrapper.get(scanner) as CameraWrapper).mCamera
        // Layout must give the scanner a size before the framing rectangle and the preview
        // dimensions mean anything.
        waitUntil { scanner.width > 0 }
        // The preview's surface becomes ready (Robolectric's holder has no Surface of its own).
        val preview = (0 until scanner.childCount).map { scanner.getChildAt(it) }.first { it is SurfaceView } as SurfaceView
        val fake = (shadowOf(preview) as ShadowSurfaceView).fakeSurfaceHolder
        // Delegates every holder call to Robolectric's fake holder except getSurface, which
        // returns a real Surface.
        val holder = object : SurfaceHolder by fake {
            override fun getSurface() = Surface(SurfaceTexture(0))
        }
        // Created, then changed to the preview's size, the order a real surface reports in; this
        // starts the preview asserted below.
        fake.callbacks.forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, 0, preview.width, preview.height) }
        assertTrue(shadowOf(camera).isPreviewing)
    }

    /** A preview frame (NV21) with a QR code of [text] in the part of it that the scanner reads. */
    private fun showQrCode(text: String) {
        val size = camera.parameters.previewSize
        val area = activity.findViewById<CustomZXingScannerView>(R.id.zxing_scanner_view)
                .getFramingRectInPreview(size.width, size.height)
        // The code covers 90% of the framing rectangle's shorter side, leaving a margin: a 600x400
        // area gives a 360-pixel code.
        val side = minOf(area.width(), area.height()) * 9 / 10
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val left = area.centerX() - side / 2
        val top = area.centerY() - side / 2
        // NV21 holds a width*height luminance plane and then half as many chroma bytes, so 640x480
        // gives 460800 bytes. Filling with -1 (0xFF) makes the frame white.
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        for (y in 0 until side) for (x in 0 until side) {
            // Dark modules become 0 (black) in the luminance plane, row by row from the code's
            // top-left corner placed at the area's centre.
            if (code[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
        shadowOf(camera).invokePreviewCallback(frame)
        // Runs whatever the decode queued on the main looper, so the result is handled before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun classroomCodeOpensThePlayer() {
        showQrCode(classroomUrl)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        // The scanned text reaches the player unchanged as the "url" extra, and the scanner
        // finishes.
        assertEquals(classroomUrl, started.getStringExtra("url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherCodeShowsTheErrorAndConfirmResumesThePreview() {
        showQrCode("http://127.0.0.1:8080/other.do")
        // A rejected code stops the preview, shows the "mydialog" error, and the confirm button
        // restarts the preview so a second scan works.
        assertFalse(shadowOf(camera).isPreviewing)
        val dialog = activity.supportFragmentManager.findFragmentByTag("mydialog") as DialogFragment
        assertEquals(activity.getString(R.string.scan_error_string),
                dialog.view!!.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        dialog.view!!.findViewById<View>(R.id.btn_dialog_sure).performClick()
        assertTrue(shadowOf(camera).isPreviewing)
        showQrCode(classroomUrl)
        assertEquals(classroomUrl, shadowOf(activity).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun onlyHttpQrCodesOfTheRemoteControlPathAreAccepted() {
        // Rejected cases are an ftp scheme, a path off the remote-control one, and a non-QR
        // format; an https URL on the path is accepted.
        activity.handleResult(Result("ftp://host/pad/remote/control/yunnan.do", null, null, BarcodeFormat.QR_CODE))
        activity.handleResult(Result("http://host/pad/remote/other.do", null, null, BarcodeFormat.QR_CODE))
        activity.handleResult(Result("http://host/pad/remote/control/yunnan.do", null, null, BarcodeFormat.CODE_128))
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.handleResult(Result("https://host/pad/remote/control/yunnan.do", null, null, BarcodeFormat.QR_CODE))
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun goBackAndBackReturnToTheMainScreen() {
        activity.findViewById<View>(R.id.go_back).performClick()
        // The main screen is reached by its action string, not by class.
        assertEquals("com.evveno.classroom.assistant.MainActivity", shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.isFinishing)
        // A second activity is needed for the back key because the first is already finishing.
        val other = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        other.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("com.evveno.classroom.assistant.MainActivity", shadowOf(other).nextStartedActivity.action)
        assertTrue(other.isFinishing)
    }
}
