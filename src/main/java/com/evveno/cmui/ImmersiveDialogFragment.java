/*
 * Base class that shows a dialog window without disturbing the host activity's system UI state.
 * The window starts out not focusable. Each show variant then runs pending transactions and copies
 * the activity decor view's system UI visibility flags onto the dialog's decor view. Only after
 * that does it clear the not-focusable flag so the dialog can take input.
 */
package com.evveno.cmui;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

/**
 * 沉浸式弹窗
 */
public class ImmersiveDialogFragment extends BaseDialog {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Keeps the window from taking focus while it is added, until showImmersive has copied the
        // activity's flags and cleared this one.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
        showImmersive(fragmentManager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        showImmersive(getFragmentManager());
        return result;
    }

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        super.showAllowingStateLoss(manager, tag);
        showImmersive(manager);
    }

    private void showImmersive(FragmentManager fragmentManager) {
        // show only commits a transaction; running it now creates the dialog, which would
        // otherwise still be null below.
        fragmentManager.executePendingTransactions();
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
