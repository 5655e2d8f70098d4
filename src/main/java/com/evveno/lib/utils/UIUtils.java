/*
 * Gives a finishing activity the platform slide transition, entering from the left and leaving to
 * the right.
 */
package com.evveno.lib.utils;

import android.app.Activity;

/**
 * 界面工具
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * 退出动画,在 finish() 之后调用
     */
    public static void addExitTranAnim(Activity activity) {
        // The system only applies this right after finish() or startActivity(), as the Javadoc
        // above says.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
