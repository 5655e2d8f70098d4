/*
 * Base dialog fragment that shows a frameless, transparent dialog sized from the protected mWidth
 * and mHeight fields. onCreate sets both to wrap content and onStart applies them to the window,
 * so subclasses change them after super.onCreate. On resume the dialog window copies the host
 * activity's system UI flags. An optional OnDismiss callback runs after each dismissal, and
 * showAllowingStateLoss adds the fragment with a commit that tolerates state loss.
 */
package com.evveno.cmui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Base dialog for other dialog
 */

public class BaseDialog extends DialogFragment {

    /**
     * Window height and width applied in onStart; they hold WindowManager.LayoutParams constants
     * such as WRAP_CONTENT or MATCH_PARENT.
     */
    protected int mHeight;
    protected int mWidth;
    private OnDismiss mOnDismiss;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.transparent_dialog);
        mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null){
            // Gives the dialog window the activity's visibility flags, so a fullscreen or
            // immersive activity stays that way while the dialog is up; it reads getActivity(), so
            // the fragment must be attached.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Done here rather than in onCreate because the dialog's window only exists once the
        // dialog has been created.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = mWidth;
        attributes.height = mHeight;
        window.setAttributes(attributes);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        super.onDestroyView();
        // Subclasses keep their root view to return it again; it leaves the dismissed dialog's
        // window here, or showing the same instance again would find it still attached.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional and runs only after DialogFragment has finished its own dismiss
        // handling.
        if (mOnDismiss != null) {
            mOnDismiss.onDismiss();
        }
    }

    public void setOnDismiss(OnDismiss onDismiss) {
        this.mOnDismiss = onDismiss;
    }

    public interface OnDismiss {
        void onDismiss();
    }

    /**
     * 显示
     */
    public void showAllowingStateLoss(FragmentManager fm ,String tag){
        // Sets by reflection the two private flags that DialogFragment.show() sets itself, then
        // adds the fragment with commitAllowingStateLoss, so showing after the host has saved its
        // state does not throw.
        try {
            Class<?> dialogFragmentClass =Class.forName("android.support.v4.app.DialogFragment");
            Field dismissed =dialogFragmentClass.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this,false);
            Field shown =dialogFragmentClass.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this,true);
            FragmentTransaction ft =fm.beginTransaction();
            ft.add(this,tag);
            ft.commitAllowingStateLoss();

        } catch (Exception e) {

            // Any reflection failure, such as a missing field, falls back to the regular show(),
            // which commits normally.
            e.printStackTrace();
            this.show(fm,tag);
        }

    }
}
