/*
 * Realm migration used for api.realm; its migrate leaves the schema untouched for any pair of
 * versions.
 */
package com.alritra.alonesdk.internal.data.local;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Realm数据库的数据迁移类
 */
public class AloneLoginMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
