/*
 * Shows a full-screen dialog with confirm, cancel and close buttons. Confirm hands the dialog
 * itself to a listener the caller supplies, while cancel and close only dismiss it. The root view
 * is inflated once and kept, and the button handlers are rebound on every onCreateView.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**2屏多边讲话的窗口
 */

public class Designated2ScreenDialog extends ImmersiveDialogFragment{

    private Button mConfirmButton;

    private Button mCancelButton;

    private Button mClose;

    private OnclickListener mOnclickListener;

    private View mRootView;

    /**
     * The listener lives only in a field, not in the arguments, so an instance built without this
     * factory or setOnclickListener has none, and its confirm button does nothing.
     */
    public static Designated2ScreenDialog newInstance(OnclickListener listener){
        Designated2ScreenDialog dialog = new Designated2ScreenDialog();
        dialog.setOnclickListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen size goes into the inherited width and height fields only while a
        // context is attached.
        if (getContext()!=null){
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView reuses the cached view and only rebinds the handlers.
        if (mRootView==null){
            mRootView = inflater.inflate(R.layout.fragment_designated_speech_2,container,false);
            mConfirmButton = mRootView.findViewById(R.id.btn_confirm);
            mCancelButton = mRootView.findViewById(R.id.btn_cancel);
            mClose = mRootView.findViewById(R.id.btn_close);
            initListener();
        }else {
            initListener();
        }
        return mRootView;
    }


    private void initListener() {
        mConfirmButton.setOnClickListener(view -> makeSureClick());
        // Dismissing with state loss allowed avoids the exception a plain dismiss throws when the
        // click lands after the host has saved its state.
        mCancelButton.setOnClickListener(view -> dismissAllowingStateLoss());
        mClose.setOnClickListener(view -> dismissAllowingStateLoss());
    }


    public void setOnclickListener(OnclickListener onclickListener){
        this.mOnclickListener = onclickListener;
    }

    void makeSureClick() {
        if (mOnclickListener!=null){
            mOnclickListener.onConfirmClick(this);
        }
    }

    public interface OnclickListener{
        void onConfirmClick(Designated2ScreenDialog dialog);
    }

}
