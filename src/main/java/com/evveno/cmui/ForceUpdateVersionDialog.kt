/*
 * Shows the mandatory-update prompt: a fixed-size dialog that cannot be cancelled and has a single
 * update button. newInstance stores the caller's listener. The button routes through makeSureClick
 * to onConfirmClick with this dialog. Whatever happens next, including dismissal, is decided by
 * the caller.
 */
package com.evveno.cmui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * "强制更新"dialog.app必须要更新才可以继续使用app.
 *
 */
class ForceUpdateVersionDialog : ImmersiveDialogFragment() {

    /**
     * This is null until newInstance or setOnclickListener sets it. Until then, a click does
     * nothing.
     */
    private var mOnclickListener: OnclickListener? = null
    private var mRootView: View? = null
    private var mTextView: TextView? = null
    private var mSureButton: Button? = null

    companion object {

        fun newInstance(onclickListener: OnclickListener): ForceUpdateVersionDialog {
            val forceUpdateVersionDialog = ForceUpdateVersionDialog()
            forceUpdateVersionDialog.setOnclickListener(onclickListener)
            return forceUpdateVersionDialog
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
        // Inflation is skipped when both views already exist, so a re-shown instance returns its
        // old root. The message is still written in onViewCreated each time.
        if (mRootView == null || mTextView == null) {
            mRootView = inflater.inflate(R.layout.fragment_dialog_confirm, container, false)
            mTextView = mRootView!!.findViewById<TextView>(R.id.tv_dialog_content)
            mSureButton = mRootView!!.findViewById<Button>(R.id.btn_dialog_sure)
            mSureButton!!.text = "更新"
            mSureButton!!.setOnClickListener { makeSureClick() }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTextView!!.text = "检测到有新版本!"
        // Back presses and outside taps cannot close it, so pressing update is the only way
        // forward.
        setCancelable(false)
    }


    fun setOnclickListener(onclickListener: OnclickListener) {
        mOnclickListener = onclickListener
    }


    internal fun makeSureClick() {
        mOnclickListener?.onConfirmClick(this)
    }


    interface OnclickListener {
        fun onConfirmClick(myDialog: ForceUpdateVersionDialog)
    }

}
