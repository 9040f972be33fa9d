// Stand-in for Realm Java's io.realm.RealmResults (Realm is not served in runnable form here).
// Holds the query's matches as copies, in query order; usable while its Realm is open.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        // A snapshot, unlike Realm's live-updating results.
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return rows.get(location);
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return rows.size();
    }

    public boolean load() {
        return true;
    }
}
