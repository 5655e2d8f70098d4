/*
 * Builds an install intent for a downloaded APK, starts it at once and returns it. The file is
 * handed to the installer as a FileProvider content URI under the given authority, not as a raw
 * file path.
 */
package com.evveno.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intent 工具
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * 用安装程序打开下载的 apk(通过 authority 的 FileProvider),并返回打开它的 Intent
     */
    public static Intent getOpenFileIntent(Context context, File file, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, authority, file),
                "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI. NEW_TASK is required when
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return intent;
    }
}
