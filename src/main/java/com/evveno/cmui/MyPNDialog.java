/*
 * Fixed-size message dialog with two buttons, each reported to a two-method callback: the sure
 * button calls rightClick and the other button calls leftClick. As in the single-button dialog,
 * the message is read from the arguments in onCreate and set in onViewCreated. The dialog is made
 * non-cancelable. Neither button dismisses the dialog, so the callback must close it.
 */
package com.evveno.cmui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evveno.lib.utils.ConvertUtils;

/**
 * 确定/取消弹窗
 */
public class MyPNDialog extends ImmersiveDialogFragment {

    public static final String ARG_CONTENT = "content";
    private TextView mTextView;
    private String mContent="";
    private OnclickListener mOnclickListener;
    private View mRootView;

    /**
     * rightClick is tied to the sure button and leftClick to the cancel button; both receive this
     * dialog so the handler can dismiss it.
     */
    public interface OnclickListener{
        void rightClick(MyPNDialog dialog);
        void leftClick(MyPNDialog dialog);
    }

    public static MyPNDialog newInstance(String msg, OnclickListener onclickListener){
        MyPNDialog dialog = new MyPNDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTENT,msg);
        dialog.setArguments(bundle);
        dialog.setOnclickListener(onclickListener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same fixed 355 by 260 dp size as the single-button dialog, converted to pixels.
        mWidth = ConvertUtils.dp2px(getContext(), 355.0F);
        mHeight = ConvertUtils.dp2px(getContext(), 260.0F);
        // Without arguments, mContent stays empty; the listener is not in the bundle and comes
        // only from newInstance or setOnclickListener.
        if (getArguments() != null) {
            mContent = getArguments().getString(ARG_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two buttons are kept only as locals and are reached only through the listeners set
        // here, which a reused root keeps.
        if (mRootView == null || mTextView==null) {
            mRootView = inflater.inflate(R.layout.fragment_dialog_sure_not, container, false);
            mTextView = mRootView.findViewById(R.id.tv_dialog_content);
            Button cancelButton = mRootView.findViewById(R.id.btn_dialog_not);
            Button sureButton = mRootView.findViewById(R.id.btn_dialog_sure);
            sureButton.setOnClickListener(v->makeSureClick());
            cancelButton.setOnClickListener(v->cancelClick());
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mTextView is set, and after onCreate, so mContent holds the
        // argument text.
        mTextView.setText(mContent);
        // Back presses and outside touches no longer close the dialog; only code, normally one of
        // the callbacks, can dismiss it.
        setCancelable(false);
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * 点击确定
     */
    /*package*/ void makeSureClick(){
        // Ignored when no listener is set; the dialog stays open either way.
        if (mOnclickListener != null) {
            mOnclickListener.rightClick(this);
        }
    }

    /**
     * 点击取消
     */
    /*package*/ void cancelClick(){
        // Same as confirm: with no listener, a cancel press does nothing and the dialog stays
        // shown.
        if (mOnclickListener != null) {
            mOnclickListener.leftClick(this);
        }
    }
}
