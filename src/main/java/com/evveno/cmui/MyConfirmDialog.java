/*
 * Fixed-size message dialog with a single confirm button. The message travels in the arguments:
 * onCreate reads it and onViewCreated shows it. The dialog is made non-cancelable, so back presses
 * and outside touches do not close it. The confirm button calls the callback but does not dismiss.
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
 * 点击确定即可使用的弹窗
 */
public class MyConfirmDialog extends ImmersiveDialogFragment {

    public static final String ARG_CONTENT = "content";
    private TextView mTextView;
    private Button mSureButton;
    private String mContent="";
    private OnclickListener mOnclickListener;
    private View mRootView;

    public interface OnclickListener{
        void onConfirmClick(MyConfirmDialog dialog);
    }

    public static MyConfirmDialog newInstance(String msg, OnclickListener onclickListener){
        MyConfirmDialog dialog = new MyConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTENT,msg);
        dialog.setArguments(bundle);
        dialog.setOnclickListener(onclickListener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed size of 355 by 260 dp, converted to pixels with ConvertUtils for this context.
        mWidth = ConvertUtils.dp2px(getContext(), 355.0F);
        mHeight = ConvertUtils.dp2px(getContext(), 260.0F);
        // Without arguments, mContent keeps its empty default.
        if (getArguments() != null) {
            mContent = getArguments().getString(ARG_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds when either the root or the text view is missing; the confirm listener is
        // attached only on this branch, and a reused root keeps the one it already has.
        if (mRootView == null || mTextView==null) {
            mRootView = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
            mTextView = mRootView.findViewById(R.id.tv_dialog_content);
            mSureButton = mRootView.findViewById(R.id.btn_dialog_sure);
            mSureButton.setOnClickListener(v->makeSureClick());
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is set here because mTextView exists only after onCreateView, while mContent
        // was read earlier in onCreate.
        mTextView.setText(mContent);
        // Back presses and outside touches no longer dismiss, so closing is left to the callback
        // or the caller.
        setCancelable(false);
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * 点击确定
     */
    /*package*/ void makeSureClick(){
        // With no listener set, a confirm press has no effect.
        if (mOnclickListener != null) {
            mOnclickListener.onConfirmClick(this);
        }
    }
}
