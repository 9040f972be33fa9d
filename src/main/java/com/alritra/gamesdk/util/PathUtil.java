package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Shared data folders on external storage, where the older SDK versions kept their databases so
 * several games can share them.
 */
public class PathUtil {

    /**
     * Only the folder name is fixed here; the parent is the external storage root, so every game
     * using this class lands in the same folder.
     */
    private static final String ROOT = "alritra";

    /**
     * {external storage}/alritra, or the app's files folder when external storage is not mounted.
     */
    public static String getDefaultDataDir(Context context) {
        // Unmounted external storage falls back to the app-private files folder, which other games
        // cannot share.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getFilesDir().getAbsolutePath();
        }
        return new File(Environment.getExternalStorageDirectory(), ROOT).getAbsolutePath();
    }

    /**
     * {default data dir}/{appId}.
     */
    public static String getDataDirForApp(Context context, String appId) {
        // appId is joined unchecked; an empty one yields the root plus a trailing separator.
        return getDefaultDataDir(context) + File.separator + appId;
    }
}
