// Stand-in for Realm Java's io.realm.DynamicRealm (Realm is not served in runnable form here):
// handed to a RealmMigration when a configuration opens its store with a higher schema version.
package io.realm;

public class DynamicRealm {
    private final RealmConfiguration configuration;

    DynamicRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }
}
