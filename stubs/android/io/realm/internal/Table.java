/*
 * Columns come from the model's non-static declared fields read by reflection, not from a stored
 * schema, and getDeclaredFields promises no particular order.
 */
package io.realm.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's io.realm.internal.Table: the columns of one model class, in field order.
 */
public class Table {
    private final List<String> columns = new ArrayList<>();

    public Table(Class<?> modelClass) {
        for (Field f : modelClass.getDeclaredFields())
            if (!Modifier.isStatic(f.getModifiers())) columns.add(f.getName());
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex);
    }
}
