// Stand-in for Realm Java's io.realm.DynamicRealm (Realm is not served in runnable form here):
// the type a RealmMigration is handed; every configuration here is schema version 0, so none runs.
package io.realm;

public class DynamicRealm {
}
