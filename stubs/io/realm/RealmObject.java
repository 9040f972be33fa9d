// Stand-in for Realm Java's io.realm.RealmObject (Realm is not served in runnable form here).
// An object read from the stand-in store is a copy bound to the Realm that read it and to its row;
// changing it changes nothing stored until it is saved again with copyToRealmOrUpdate.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;
    transient Object rowKey;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.deleteRow(getClass(), rowKey);
    }

    public final boolean isValid() {
        return realm == null || (!realm.isClosed() && realm.hasRow(getClass(), rowKey));
    }

    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }
}
