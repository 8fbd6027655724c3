package com.zennolix.faceid.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionUtil {

    /** Before API 23 the manifest permission alone grants drawing over other apps. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
