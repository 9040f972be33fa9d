// Stand-in for Realm Java's io.realm.Sort (Realm is not served in runnable form here).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
