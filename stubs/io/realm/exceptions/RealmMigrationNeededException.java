// Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException (Realm is not served in
// runnable form here): what a store opened with a higher schema version and no migration throws.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
