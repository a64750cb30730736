// Part of the stand-in for ActiveAndroid (the library is not served by Maven Central): maps a model
// class to its table through the @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name and @Column fields of one model class, its own and its superclasses'. Columns hold
 * String, long or Long values; the row id is the column Id.
 */
public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<Field>();

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo table = tables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            tables.put(type, table);
        }
        return table;
    }

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A model class without @Table is rejected here, unlike ActiveAndroid, which falls back to
        // the class's simple name as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        this.type = type;
        this.name = table.name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    List<String> getCreateStatements() {
        List<String> statements = new ArrayList<String>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            create.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (column.unique()) {
                create.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column.name()
                        + " ON " + name + " (" + column.name() + ")");
            }
        }
        statements.add(0, create.append(")").toString());
        return statements;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    // Only String and long or Long fields are stored in this stub, since a
                    // primitive long arrives boxed as Long; ActiveAndroid also maps other
                    // primitives, booleans and, through its type serializers, types such as dates.
                    throw new IllegalArgumentException("Unsupported column type " + field.getType() + " of " + field);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> fieldType = field.getType();
                if (fieldType == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (fieldType == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (fieldType == Long.class) {
                    field.set(model, cursor.isNull(index) ? null : cursor.getLong(index));
                } else {
                    throw new IllegalArgumentException("Unsupported column type " + fieldType + " of " + field);
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load a row of " + name + " into " + type.getName(), e);
        }
    }
}
