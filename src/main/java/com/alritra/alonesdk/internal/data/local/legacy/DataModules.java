/*
 * Realm module that LegacyRealmManager uses for the alritra.realm configuration.
 */
package com.alritra.alonesdk.internal.data.local.legacy;

import io.realm.annotations.RealmModule;

@RealmModule
class DataModules {
}
