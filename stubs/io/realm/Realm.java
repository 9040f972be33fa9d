// Stand-in for Realm Java's io.realm.Realm (Realm is not served in runnable form here).
// A small working object store with only the members the project calls (plus copyToRealm, the
// real Realm name, for tests to seed the legacy store that only an older app version wrote):
// - data lives in process memory, one store per configuration path (folder + file name), shared by
//   every Realm opened on that configuration, so it survives close() and reopening in the process;
//   opening a store creates its (empty) file as a marker, and a store whose marker file was deleted
//   starts empty again;
// - objects are stored and handed out as copies (by reflection over the model's non-static,
//   non-transient fields); queries match and sort on those fields by name;
// - writes happen inside a transaction on a working copy that commitTransaction publishes and
//   cancelTransaction (or an exception in executeTransaction) drops; one writer per store at a time;
// - copyToRealmOrUpdate replaces the row with the same @PrimaryKey value (inserts otherwise).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    /**
     * The stored data lives only in this process-wide map, keyed by the configuration's canonical
     * path, and is gone when the process ends. Realm keeps its data in the realm file on disk,
     * which this stub creates empty as a marker.
     */
    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> working;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        File file = new File(configuration.getPath());
        synchronized (Realm.class) {
            Store store = STORES.get(configuration.getPath());
            if (store == null || (store.hasFile && !file.exists())) {
                store = new Store(configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
                try {
                    // the store is in memory; the file only marks it (a folder gone since keeps the data)
                    store.hasFile = file.createNewFile() || file.exists();
                } catch (IOException ignored) {
                    store.hasFile = false;
                }
            } else if (store.schemaVersion > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            // Each call builds a separate instance, whereas Realm returns one cached instance per
            // configuration and thread, counting opens that close then counts down.
            return new Realm(configuration, store);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (working != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.writeLock.lock();
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : store.data.entrySet()) {
            copy.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
        }
        working = copy;
    }

    public void commitTransaction() {
        checkIfValid();
        checkInTransaction();
        store.data = working;
        working = null;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkIfValid();
        checkInTransaction();
        working = null;
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return !closed && working != null;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        Field primaryKey = primaryKey(object.getClass());
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return put(object, read(primaryKey, object));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        Field primaryKey = primaryKey(object.getClass());
        Object key;
        if (primaryKey == null) {
            key = new Object();
        } else {
            key = read(primaryKey, object);
            if (table(object.getClass()).containsKey(key)) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
        }
        return put(object, key);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        if (working != null) {
            cancelTransaction();
        }
        closed = true;
    }

    // ---- used by RealmQuery, RealmResults and RealmObject ----

    void checkIfValid() {
        // Only a closed instance is checked here. Realm also throws IllegalStateException when an
        // instance is used from a thread other than the one that opened it.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void deleteRow(Class<?> clazz, Object rowKey) {
        checkIfValid();
        checkInTransaction();
        table(clazz).remove(rowKey);
    }

    boolean hasRow(Class<?> clazz, Object rowKey) {
        LinkedHashMap<Object, RealmObject> rows = tables().get(clazz);
        return rows != null && rows.containsKey(rowKey);
    }

    <E extends RealmObject> List<E> select(Class<E> clazz, List<Field> fields, List<Object> values) {
        checkIfValid();
        List<E> result = new ArrayList<>();
        LinkedHashMap<Object, RealmObject> rows = tables().get(clazz);
        if (rows == null) {
            return result;
        }
        for (Map.Entry<Object, RealmObject> row : rows.entrySet()) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                Object value = read(fields.get(i), row.getValue());
                match = value == null ? values.get(i) == null : value.equals(values.get(i));
            }
            if (match) {
                // Rows are handed out as detached copies bound to their row. Realm returns live
                // managed objects whose setters must run in a transaction and write straight to
                // the stored row.
                E copy = clazz.cast(copyOf(row.getValue()));
                copy.realm = this;
                copy.rowKey = row.getKey();
                result.add(copy);
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : modelFields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- store internals ----

    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables() {
        return working != null ? working : store.data;
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> rows = working.get(clazz);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            working.put(clazz, rows);
        }
        return rows;
    }

    private <E extends RealmObject> E put(E object, Object key) {
        // an existing key keeps its place in the table, as an updated row does
        table(object.getClass()).put(key, copyOf(object));
        @SuppressWarnings("unchecked")
        E managed = (E) copyOf(object);
        managed.realm = this;
        managed.rowKey = key;
        return managed;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : modelFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> modelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static RealmObject copyOf(RealmObject source) {
        try {
            Constructor<? extends RealmObject> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject copy = constructor.newInstance();
            for (Field field : modelFields(source.getClass())) {
                field.set(copy, field.get(source));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName()
                    + ": a RealmObject needs a public no-argument constructor", e);
        }
    }

    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        volatile Map<Class<?>, LinkedHashMap<Object, RealmObject>> data = new HashMap<>();
        long schemaVersion;
        boolean hasFile;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }
    }
}
