// Stand-in for Realm Java's io.realm.RealmQuery (Realm is not served in runnable form here).
// Conditions name the model class's fields; matching reads those fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        // The results are a snapshot taken at this call. Realm's RealmResults are live and update
        // as the data changes.
        return new RealmResults<>(realm, realm.select(clazz, fields, values));
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        final boolean ascending = sortOrder != Sort.DESCENDING;
        List<E> rows = realm.select(clazz, fields, values);
        // stable: rows with equal values keep the store's order
        Collections.sort(rows, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Comparable va = (Comparable) Realm.read(field, a);
                Comparable vb = (Comparable) Realm.read(field, b);
                int c;
                if (va == null || vb == null) {
                    c = va == vb ? 0 : (va == null ? -1 : 1);
                } else {
                    c = va.compareTo(vb);
                }
                return ascending ? c : -c;
            }
        });
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        List<E> rows = realm.select(clazz, fields, values);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
