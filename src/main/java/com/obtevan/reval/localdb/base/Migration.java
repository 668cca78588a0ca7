/*
 * Realm migration that stores the schema version given to its constructor, with a helper that
 * finds a table column's index by its name.
 */
package com.obtevan.reval.localdb.base;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.internal.Table;

public class Migration implements RealmMigration {
    int schemaVersion;
    public Migration(int schemaVersion){
        this.schemaVersion = schemaVersion;
    }
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }

    /**
     * Scans the columns in order and returns the first index whose name equals key, or -1 when no
     * column matches.
     */
    private long getIndexForProperty(Table table, String key) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
