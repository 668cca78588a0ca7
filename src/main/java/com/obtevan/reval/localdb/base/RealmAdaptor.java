/*
 * Opens the app's Realm database file with one fixed configuration.
 */
package com.obtevan.reval.localdb.base;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmAdaptor {
    public static Realm getInstance(Context context){
        // Realm must be initialised with a context before any configuration is built, and each
        // call repeats this.
        Realm.init(context);
        // Schema version 0 with deleteRealmIfMigrationNeeded means that a schema mismatch deletes
        // the stored file instead of migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("bazaar.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(config);
    }
}
