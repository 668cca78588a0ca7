package io.realm;

/**
 * Stand-in for Realm's io.realm.DynamicRealm, the untyped Realm handed to a RealmMigration. Only
 * the type exists here: the in-memory stand-in store has no old schema to migrate.
 */
public final class DynamicRealm {
}
