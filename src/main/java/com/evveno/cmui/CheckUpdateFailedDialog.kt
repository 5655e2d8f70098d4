/*
 * Shows a fixed-size, non-cancelable dialog reporting that the update check failed, with one
 * button relabeled for retrying. newInstance stores the caller's listener. A button click goes
 * through makeSureClick to onConfirmClick with this dialog, so dismissing it and retrying are left
 * to the caller. Once both the root and the text view are set, later onCreateView calls reuse
 * them.
 */
package com.evveno.cmui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * "检查更新失败"dialog
 */
class CheckUpdateFailedDialog : ImmersiveDialogFragment() {


    /**
     * This stays null unless it is set through newInstance or setOnclickListener. While it is
     * null, makeSureClick's safe call turns a click into a no-op.
     */
    private var mOnclickListener: OnclickListener? = null
    private var mRootView: View? = null
    private var mTextView: TextView? = null
    private var mSureButton: Button? = null

    companion object {

        fun newInstance(onclickListener: OnclickListener): CheckUpdateFailedDialog {
            val checkUpdateFailedDialog = CheckUpdateFailedDialog()
            checkUpdateFailedDialog.setOnclickListener(onclickListener)
            return checkUpdateFailedDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (context != null) {
            // These dimension resources are the same ones the other update dialogs use, so all
            // three share one size.
            mWidth = resources.getDimensionPixelSize(R.dimen.cmui_dialog_with)
            mHeight = resources.getDimensionPixelSize(R.dimen.cmui_dialog_height)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (mRootView == null || mTextView == null) {
            mRootView = inflater.inflate(R.layout.fragment_dialog_confirm, container, false)
            mTextView = mRootView!!.findViewById<TextView>(R.id.tv_dialog_content)
            mSureButton = mRootView!!.findViewById<Button>(R.id.btn_dialog_sure)
            mSureButton!!.text = "重新检测"
            mSureButton!!.setOnClickListener { makeSureClick() }
        }
        return mRootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTextView!!.text = "新版本检测失败,请稍后重试!"
        // With cancel disabled, back presses and outside taps are ignored, so the button is the
        // only way to act.
        setCancelable(false)
    }


    fun setOnclickListener(onclickListener: OnclickListener) {
        mOnclickListener = onclickListener
    }


    internal fun makeSureClick() {
        mOnclickListener?.onConfirmClick(this)
    }


    interface OnclickListener {
        fun onConfirmClick(myDialog: CheckUpdateFailedDialog)
    }

}
