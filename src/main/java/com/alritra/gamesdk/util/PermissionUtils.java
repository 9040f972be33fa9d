package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

/**
 * Answers whether the app holds permissions.
 */
public class PermissionUtils {

    /**
     * True when every permission is granted to this process; otherwise deniedTip (if any) is shown
     * as a toast and false is returned.
     */
    public static boolean hasPermissions(Context context, String[] permissions, String deniedTip) {
        // A null context or array counts as not granted, and no toast is shown.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // Stops at the first refusal, so the tip shows at most once per call. An empty array
            // returns true.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(deniedTip)) {
                    ToastUtil.show(deniedTip);
                }
                return false;
            }
        }
        return true;
    }
}
