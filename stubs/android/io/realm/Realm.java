package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm's Java API (io.realm.Realm). The real library stores objects through native
 * code that only runs on a phone; this one keeps copies of RealmObjects in memory, per Realm file
 * (the configuration's name in the app's files folder), keyed by the @PrimaryKey field, for the
 * life of the process. As in Realm, getInstance hands out one reference-counted instance per
 * thread and file, writes need a transaction (rolled back when it throws), and a file can only be
 * deleted once every instance of it is closed.
 */
public class Realm {
    static Context context;
    private static final Map<String, Map<Class<?>, Map<Object, RealmObject>>> FILES = new HashMap<>();
    private static final Map<String, Integer> OPEN = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> CACHE = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    final Map<Class<?>, Map<Object, RealmObject>> tables;
    private int refs;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, Map<Class<?>, Map<Object, RealmObject>> tables) {
        this.configuration = configuration;
        this.tables = tables;
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (FILES) {
            String path = configuration.path;
            Realm realm = CACHE.get().get(path);
            if (realm == null) {
                realm = new Realm(configuration, FILES.computeIfAbsent(path, p -> new HashMap<>()));
                CACHE.get().put(path, realm);
            }
            realm.refs++;
            OPEN.merge(path, 1, Integer::sum);
            return realm;
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (FILES) {
            if (OPEN.getOrDefault(configuration.path, 0) > 0)
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remember to close() all the instances of the Realm before deleting its file: " + configuration.path);
            return FILES.remove(configuration.path) != null;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        synchronized (FILES) {
            if (refs == 0) return;
            OPEN.merge(configuration.path, -1, Integer::sum);
            if (--refs == 0) CACHE.get().remove(configuration.path, this);
        }
    }

    public boolean isClosed() {
        return refs == 0;
    }

    /**
     * A nested call here runs inside the outer one and clears the transaction flag when it
     * returns. Realm throws IllegalStateException when a write transaction is begun while one is
     * already open.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (tables) {
            Map<Class<?>, Map<Object, RealmObject>> before = new HashMap<>();
            // Only the row maps are copied, so a rollback restores which objects are stored. Field
            // changes made during the transaction to stored objects are not undone, while Realm
            // rolls back both.
            tables.forEach((c, rows) -> before.put(c, new LinkedHashMap<>(rows)));
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                tables.clear();
                tables.putAll(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkWrite();
        Object key = new Object();
        for (Field f : fields(object.getClass()))
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) key = get(f, object);
        table(object.getClass()).put(key, copy(object));
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Detached copies: changing them changes nothing stored. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E e : objects) copies.add(copy(e));
        return copies;
    }

    Map<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    /**
     * This only checks that the instance is open. Realm also throws IllegalStateException when an
     * instance is used from a thread other than the one that opened it; this stub never does.
     */
    void checkOpen() {
        if (refs == 0)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    void checkWrite() {
        checkOpen();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    /** The instance fields of a model class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = clazz; k != RealmObject.class && k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz))
            if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : fields(object.getClass())) f.set(copy, f.get(object));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a public no-argument constructor: " + object.getClass(), e);
        }
    }
}
