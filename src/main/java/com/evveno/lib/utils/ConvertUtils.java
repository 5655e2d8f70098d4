/*
 * Converts dp to whole pixels by the screen density, rounding half up: 10dp at density 1.5 gives
 * 15px.
 */
package com.evveno.lib.utils;

import android.content.Context;

/**
 * 单位转换工具
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
