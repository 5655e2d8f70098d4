/*
 * Checks, under Robolectric, how the screen-picking dialogs and the plain message dialogs respond
 * to button clicks. Each test shows its dialogs on one FragmentActivity through show, which runs
 * the queued fragment transaction and returns the dialog's view. The test then clicks buttons by
 * id and reads checked state, enabled state, the latest toast and the values handed to the
 * dialogs' callbacks. The Switch dialogs must hold exactly two picks, the Designated dialogs one
 * pick that is not the main classroom, and every dialog must show again after it is dismissed.
 */
package com.evveno.cmui

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The cmui dialogs: the pick rules of the remote-control dialogs and the dialog library.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * One activity per test instance hosts every dialog; setup() takes it through create, start
     * and resume, so fragments can be added to it.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The screen buttons in order, so choices[n - 1] is the button for screen n; for a 4-screen
     * dialog choices[3] is btn_4, the last one.
     */
    private val choices = listOf(R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
            R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10)

    /**
     * Builds count classrooms with ids c0 upward and marks only the one at index main as main;
     * classrooms(4, 1) gives c0 to c3 with c1 main, and an index out of range marks none.
     */
    private fun classrooms(count: Int, main: Int) = ArrayList((0 until count).map { index ->
        ClassroomEntity().apply { clsClassroomId = "c$index"; isMain = index == main }
    })

    /**
     * Adding the fragment is queued on the main looper, so idling it is what creates the dialog's
     * view; the !! fails the test if no view was built.
     */
    private fun <T : ImmersiveDialogFragment> show(dialog: T): View {
        dialog.showAllowingStateLoss(host.supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.view!!
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Fails the test with ClassCastException if the view with that id is not Checkable.
     */
    private fun View.checked(id: Int) = (findViewById<View>(id) as Checkable).isChecked
    private fun View.confirmEnabled() = findViewById<View>(R.id.btn_confirm).isEnabled

    @Test
    fun switchDialogsPickExactlyTwoScreens() {
        // Shared by all four callbacks; the expected list differs for each count, so a confirm
        // that did not call back would leave the previous value and fail.
        var command: List<String>? = null
        val dialogs = listOf(
                4 to Switch4ScreenDialog.newInstance(classrooms(4, 0)) { _, c -> command = c },
                6 to Switch6ScreenDialog.newInstance(classrooms(6, 0)) { _, c -> command = c },
                8 to Switch8ScreenDialog.newInstance(classrooms(8, 0)) { _, c -> command = c },
                10 to Switch10ScreenDialog.newInstance(classrooms(10, 0)) { _, c -> command = c })
        // Trace for count 4: btn_1 alone leaves confirm off, adding btn_4 turns it on, btn_2 as a
        // third pick stays unchecked with a toast, dropping btn_1 turns confirm off again, and
        // btn_2 with btn_4 sends ["1", "3"], the zero-based positions of the picks in button
        // order.
        for ((count, dialog) in dialogs) {
            val view = show(dialog)
            val last = choices[count - 1]
            view.click(R.id.btn_1)
            assertFalse(view.confirmEnabled())
            view.click(last)
            assertTrue(view.confirmEnabled())
            // Clearing toasts here means the check below sees only the toast from the refused
            // third pick.
            ShadowToast.reset()
            view.click(R.id.btn_2)
            assertFalse("$count: a third pick is refused", view.checked(R.id.btn_2))
            assertEquals("请先取消选择1个画面", ShadowToast.getTextOfLatestToast())
            view.click(R.id.btn_1)
            assertFalse("$count: one picked", view.confirmEnabled())
            view.click(R.id.btn_2)
            view.click(R.id.btn_confirm)
            assertEquals(listOf("1", (count - 1).toString()), command)
            dialog.dismissAllowingStateLoss()
        }
    }

    @Test
    fun designatedDialogsPickOneClassroomButNotTheMainOne() {
        var command: String? = null
        val dialogs = listOf(
                4 to Designated4ScreenDialog.newInstance(classrooms(4, 1)) { _, c -> command = c },
                6 to Designated6ScreenDialog.newInstance(classrooms(6, 1)) { _, c -> command = c },
                8 to Designated8ScreenDialog.newInstance(classrooms(8, 1)) { _, c -> command = c },
                10 to Designated10ScreenDialog.newInstance(classrooms(10, 1)) { _, c -> command = c })
        // With classrooms(count, 1), c1 sits on btn_2, so btn_2 must be disabled and carry the
        // main label. Picking btn_1 and then the last button must uncheck btn_1. For count 6,
        // confirm sends "5".
        for ((count, dialog) in dialogs) {
            val view = show(dialog)
            val main = view.findViewById<TextView>(R.id.btn_2)
            assertFalse(main.isEnabled)
            assertEquals("主讲教室", main.text.toString())
            assertEquals("接收教室", view.findViewById<TextView>(R.id.btn_1).text.toString())
            assertFalse(view.confirmEnabled())
            view.click(R.id.btn_1)
            view.click(choices[count - 1])
            assertFalse("$count: one at a time", view.checked(R.id.btn_1))
            assertTrue(view.confirmEnabled())
            view.click(R.id.btn_confirm)
            assertEquals((count - 1).toString(), command)
            dialog.dismissAllowingStateLoss()
        }
    }

    @Test
    fun cancelAndCloseOnlyDismiss() {
        // Counts callback calls across all three dialogs; only the confirm click may add one.
        var confirmed = 0
        for (button in listOf(R.id.btn_cancel, R.id.btn_close, R.id.btn_confirm)) {
            // A fresh dialog per button, since cancel and close are expected to remove theirs.
            val dialog = Designated2ScreenDialog.newInstance { confirmed++ }
            show(dialog).click(button)
            // Runs the queued dismiss transaction before isAdded is read.
            shadowOf(Looper.getMainLooper()).idle()
            // Cancel and close must leave the dialog removed, while confirm must leave it added,
            // so this dialog reports confirm without dismissing itself.
            assertEquals(button != R.id.btn_confirm, !dialog.isAdded)
        }
        assertEquals(1, confirmed)
    }

    @Test
    fun confirmAndPositiveNegativeDialogsReportTheirButtons() {
        // Clicks are recorded in order, so the final check also proves that each button fired its
        // own callback once: MyConfirmDialog's sure button, then MyPNDialog's not button as
        // leftClick and its sure button as rightClick.
        val clicks = ArrayList<String>()
        val confirm = show(MyConfirmDialog.newInstance("课堂已结束") { clicks.add("confirm") })
        assertEquals("课堂已结束", confirm.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        confirm.click(R.id.btn_dialog_sure)
        val pn = show(MyPNDialog.newInstance("是否退出?", object : MyPNDialog.OnclickListener {
            override fun rightClick(dialog: MyPNDialog) { clicks.add("right") }
            override fun leftClick(dialog: MyPNDialog) { clicks.add("left") }
        }))
        assertEquals("是否退出?", pn.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        pn.click(R.id.btn_dialog_not)
        pn.click(R.id.btn_dialog_sure)
        assertEquals(listOf("confirm", "left", "right"), clicks)
    }

    @Test
    fun aDismissedDialogCanBeShownAgain() {
        // One dialog of each type, most with a null listener, since only showing and dismissing
        // are exercised.
        val dialogs = listOf(MyConfirmDialog.newInstance("课堂已结束", null), MyPNDialog.newInstance("是否退出?", null),
                Designated2ScreenDialog.newInstance(null), Designated4ScreenDialog.newInstance(classrooms(4, 1), null),
                Designated6ScreenDialog.newInstance(classrooms(6, 1), null), Designated8ScreenDialog.newInstance(classrooms(8, 1), null),
                Designated10ScreenDialog.newInstance(classrooms(10, 1), null), Switch4ScreenDialog.newInstance(classrooms(4, 0), null),
                Switch6ScreenDialog.newInstance(classrooms(6, 0), null), Switch8ScreenDialog.newInstance(classrooms(8, 0), null),
                Switch10ScreenDialog.newInstance(classrooms(10, 0), null),
                CheckUpdateFailedDialog.newInstance(object : CheckUpdateFailedDialog.OnclickListener {
                    override fun onConfirmClick(myDialog: CheckUpdateFailedDialog) {}
                }),
                ForceUpdateVersionDialog.newInstance(object : ForceUpdateVersionDialog.OnclickListener {
                    override fun onConfirmClick(myDialog: ForceUpdateVersionDialog) {}
                }),
                IgnorableVersionUpdateDialog.newInstance(object : IgnorableVersionUpdateDialog.OnclickListener {
                    override fun leftClick(myDialog: IgnorableVersionUpdateDialog) {}
                    override fun rightClick(myDialog: IgnorableVersionUpdateDialog) {}
                }))
        for (dialog in dialogs) {
            show(dialog)
            dialog.dismissAllowingStateLoss()
            // Lets the dismiss transaction run, so the dialog is removed before it is shown a
            // second time.
            shadowOf(Looper.getMainLooper()).idle()
            // The class name is the failure message, so a failing dialog is named in the report.
            assertTrue(dialog.javaClass.simpleName, show(dialog).isShown)
        }
    }
}
