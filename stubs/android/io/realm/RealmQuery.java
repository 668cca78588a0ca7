package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's io.realm.RealmQuery: conditions on a model's fields, read by reflection
 * (the field name is the one the caller passes), all of which a stored object must meet.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        synchronized (realm.tables) {
            next:
            for (RealmObject o : realm.table(clazz).values()) {
                for (int i = 0; i < fields.size(); i++) {
                    Object v = Realm.get(fields.get(i), o);
                    if (!Objects.equals(v instanceof Number ? ((Number) v).longValue() : v, values.get(i))) continue next;
                }
                rows.add((E) o);
            }
        }
        return new RealmResults<>(realm, clazz, rows);
    }

    /** The first stored object that matches, or null. It is the stored object itself. */
    public E findFirst() {
        // Writing fields of the returned object changes the store directly, even outside a
        // transaction. Realm throws IllegalStateException for changes to a managed object made
        // outside one.
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
