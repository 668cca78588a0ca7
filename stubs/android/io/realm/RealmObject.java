package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmObject: the base class of every stored model. The stand-in
 * Realm keeps copies of its subclasses, built by their no-argument constructor.
 */
public abstract class RealmObject {
}
