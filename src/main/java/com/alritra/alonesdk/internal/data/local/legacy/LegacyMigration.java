/*
 * Migration for the legacy alritra.realm configuration; migrate does nothing for any pair of
 * versions.
 */
package com.alritra.alonesdk.internal.data.local.legacy;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

class LegacyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
