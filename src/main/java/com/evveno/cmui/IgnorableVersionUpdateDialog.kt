/*
 * Shows an optional-update prompt with an ignore button and an update button, each handing this
 * dialog to the listener. Like the other update dialogs, it uses the shared dimension resources
 * and refuses back and outside cancellation. It inflates its layout only while its root or text
 * view is still null. Neither click handler closes the dialog itself, so the listener must dismiss
 * it.
 */
package com.evveno.cmui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

class IgnorableVersionUpdateDialog : ImmersiveDialogFragment() {


    /**
     * This is null until newInstance or setOnclickListener sets it. While it is null, both click
     * paths do nothing.
     */
    private var mOnclickListener: OnclickListener? = null
    private var mRootView: View? = null
    private var mTextView: TextView? = null

    companion object {

        fun newInstance(onclickListener: OnclickListener): IgnorableVersionUpdateDialog {
            val ignorableVersionUpdateDialog = IgnorableVersionUpdateDialog()
            ignorableVersionUpdateDialog.setOnclickListener(onclickListener)
            return ignorableVersionUpdateDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (context != null) {
            mWidth = resources.getDimensionPixelSize(R.dimen.cmui_dialog_with)
            mHeight = resources.getDimensionPixelSize(R.dimen.cmui_dialog_height)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (mRootView == null || mTextView == null) {
            mRootView = inflater.inflate(R.layout.fragment_dialog_sure_not, container, false)
            mTextView = mRootView!!.findViewById<TextView>(R.id.tv_dialog_content)
            // The listener's methods are bound by button id, not by position: btn_dialog_not
            // drives leftClick and btn_dialog_sure drives rightClick.
            val ignoreButton = mRootView!!.findViewById<Button>(R.id.btn_dialog_not)
            ignoreButton.text = "暂不更新"
            val updateButton = mRootView!!.findViewById<Button>(R.id.btn_dialog_sure)
            updateButton.text = "更新"
            updateButton.setOnClickListener {  makeSureClick() }
            ignoreButton.setOnClickListener {  cancelClick() }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTextView!!.text = "检测到有新版本!"
        // Because cancel is disabled, choosing to skip must go through leftClick; the back key
        // cannot be used for it.
        setCancelable(false)
    }


    fun setOnclickListener(onclickListener: OnclickListener) {
        mOnclickListener = onclickListener
    }


    private fun makeSureClick() {
        mOnclickListener?.rightClick(this)
    }


    private fun cancelClick() {
        mOnclickListener?.leftClick(this)
    }

    interface OnclickListener {
        fun leftClick(myDialog: IgnorableVersionUpdateDialog)
        fun rightClick(myDialog: IgnorableVersionUpdateDialog)
    }
}
