package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's io.realm.RealmConfiguration: names the Realm file (in the app's files
 * folder), which is what the stand-in Realm keys its in-memory store by. Schema version and
 * migration policy have nothing to act on, as the in-memory store always has the current schema.
 */
public class RealmConfiguration {
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder() {
            if (Realm.context == null)
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        /**
         * The name is not checked here; Realm throws IllegalArgumentException for a null or empty
         * name.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), name).getPath());
        }
    }
}
