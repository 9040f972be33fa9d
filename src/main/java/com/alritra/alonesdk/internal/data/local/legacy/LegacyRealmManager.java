/*
 * Sets up the login databases in a directory chosen by app id. init picks that directory, or the
 * app's internal files directory when it is unusable. It then makes api.realm the default Realm
 * configuration and opens it, and finally builds, but does not open, a configuration for
 * alritra.realm. getAlritraRealm returns null until init has run, and close releases only the
 * instance that init opened.
 */
package com.alritra.alonesdk.internal.data.local.legacy;

import android.content.Context;

import com.alritra.alonesdk.internal.data.local.AloneLoginMigration;
import com.alritra.alonesdk.internal.data.local.AloneLoginRealmModule;
import com.alritra.gamesdk.StringKeys;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.PathUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;

public class LegacyRealmManager {
    private static LegacyRealmManager instance;

    private RealmConfiguration alritraRealmConfig;
    private Realm apiRealm = null;


    private LegacyRealmManager() {
    }

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static LegacyRealmManager getInstance() {
        if (instance == null) {
            instance = new LegacyRealmManager();
        }
        return instance;
    }

    //兼容旧版本：api.realm和tuyoo.realm的位置
    private String resolveDataDir(Context context) {
        if (context == null) {
            return null;
        }

        String appId = context.getString(StringKeys.ConfigIds.ty_appId);
        String dir;
        // An app id of "9999" uses PathUtil's default data directory; any other id gets a
        // directory specific to that app id.
        if ("9999".equals(appId)) {
            dir = PathUtil.getDefaultDataDir(context);
        } else {
            dir = PathUtil.getDataDirForApp(context, appId);
        }
        return dir;
    }

    public void init(Context context) {
        String dataDirPath = resolveDataDir(context);
        File file = new File(dataDirPath);
        File parent;
        // A missing path or a non-directory counts the same as one without read or write access.
        if (!file.exists() || !file.isDirectory() || !file.canWrite() || !file.canRead()) {
            //当遇到不可读写权限，就使用内置存储路径
            parent = context.getFilesDir();
        } else {
            parent = file;
        }

        Logger.log("shared db path : " + parent.getAbsolutePath());

        //配置Realm环境
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(parent)
                .name("api.realm")
                .schemaVersion(0L)
                .modules(new AloneLoginRealmModule())
                .migration(new AloneLoginMigration())
                .build());
        // getDefaultInstance opens api.realm with the configuration just set as default.
        try {
            apiRealm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException exception) {
            //需要迁移时，删除api.realm后重新打开
            exception.printStackTrace();
            // Deleting the file discards every row stored in api.realm; the second open recreates
            // it empty, and any exception it throws propagates out of init.
            File oldApiRealmFile = new File(parent, "api.realm");
            oldApiRealmFile.delete();
            apiRealm = Realm.getDefaultInstance();
        }

        // Only the configuration for alritra.realm is built here; callers open it through
        // getAlritraRealm.
        alritraRealmConfig = new RealmConfiguration.Builder(parent)
                .name("alritra.realm")
                .schemaVersion(0L)
                .modules(new DataModules())
                .migration(new LegacyMigration())
                .build();
    }

    public RealmConfiguration getAlritraRealm() {
        return alritraRealmConfig;
    }

    /**
     * Does nothing before init or after an earlier close, because of the null and isClosed checks.
     */
    public void close() {
        if (apiRealm != null && !apiRealm.isClosed()) {
            apiRealm.close();
        }
    }

}
