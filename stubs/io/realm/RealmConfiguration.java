// Stand-in for Realm Java's io.realm.RealmConfiguration (Realm is not served in runnable form here).
// A configuration names a realm file (folder + name); the stand-in store is keyed by that path.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.io.IOException;

public class RealmConfiguration {
    private final String canonicalPath;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        File file = new File(builder.folder, builder.fileName);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        this.canonicalPath = path;
        this.schemaVersion = builder.schemaVersion;
    }

    public String getPath() {
        return canonicalPath;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private File folder;
        private String fileName = Realm.DEFAULT_REALM_NAME;
        private long schemaVersion;

        public Builder(File folder) {
            if (folder == null || !folder.isDirectory()) {
                throw new IllegalArgumentException("An existing folder must be provided. Yours was "
                        + (folder != null ? folder.getAbsolutePath() : "null"));
            }
            if (!folder.canWrite()) {
                throw new IllegalArgumentException("Folder is not writable: " + folder.getAbsolutePath());
            }
            this.folder = folder;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * The modules are only checked and then dropped, so they never limit the schema, unlike
         * Realm, which builds the schema from them.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            checkModule(baseModule);
            if (additionalModules != null) {
                for (Object module : additionalModules) {
                    checkModule(module);
                }
            }
            return this;
        }

        /**
         * The migration is checked for null but not kept, so it never runs, unlike Realm, which
         * runs it when the schema version rises.
         */
        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private static void checkModule(Object module) {
            if (module == null || !module.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException((module == null ? "null" : module.getClass().getCanonicalName())
                        + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
        }
    }
}
