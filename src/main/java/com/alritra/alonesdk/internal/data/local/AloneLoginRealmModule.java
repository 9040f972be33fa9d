/*
 * Realm module that LegacyRealmManager passes when it configures api.realm.
 */
package com.alritra.alonesdk.internal.data.local;

import io.realm.annotations.RealmModule;

@RealmModule
public class AloneLoginRealmModule {
}
