package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm's io.realm.RealmResults: the stored objects a query matched, in insertion
 * order, with Realm's aggregates over a numeric field and deleteAllFromRealm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    /**
     * The list is fixed when the query runs, so later writes do not show in it. Realm's results
     * are live and follow those writes.
     */
    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** A Long for integer fields, a Double for floating ones; 0 when nothing matched. */
    public Number sum(String fieldName) {
        Field f = Realm.field(clazz, fieldName);
        long sum = 0;
        double dsum = 0;
        for (E e : rows) {
            // A null value throws NullPointerException here, while Realm's aggregates skip null
            // values.
            Number n = (Number) Realm.get(f, e);
            sum += n.longValue();
            dsum += n.doubleValue();
        }
        return floating(f) ? (Number) dsum : (Number) sum;
    }

    /** The largest value, as sum types it, or null when nothing matched. */
    public Number max(String fieldName) {
        Field f = Realm.field(clazz, fieldName);
        Number max = null;
        for (E e : rows) {
            Number n = (Number) Realm.get(f, e);
            if (max == null || n.doubleValue() > max.doubleValue()) max = n;
        }
        return max == null ? null : floating(f) ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    /** Removes the matched objects from the Realm; needs a transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkWrite();
        if (rows.isEmpty()) return false;
        synchronized (realm.tables) {
            realm.table(clazz).values().removeIf(o -> rows.stream().anyMatch(r -> r == o));
        }
        rows.clear();
        return true;
    }

    private static boolean floating(Field f) {
        return f.getType() == double.class || f.getType() == float.class
                || f.getType() == Double.class || f.getType() == Float.class;
    }
}
