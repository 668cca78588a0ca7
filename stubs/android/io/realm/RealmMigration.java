package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmMigration: the hook that upgrades a stored schema. The
 * in-memory stand-in store never holds an older schema, so nothing calls it.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
