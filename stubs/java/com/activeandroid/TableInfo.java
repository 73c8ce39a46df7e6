// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a model class's annotations say about its table: the table and id column names, the
 * columns (the @Column fields of the class and its superclasses), the SQL that makes them, and
 * the conversion of a field's value to and from its column. Read once per class.
 */
final class TableInfo {

    static final int STRING = 0;
    static final int BOOLEAN = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int DOUBLE = 4;
    static final int FLOAT = 5;
    static final int BLOB = 6;
    static final int DATE = 7;
    static final int ENUM = 8;
    static final int MODEL = 9;

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();

    final Class<? extends Model> type;
    final String name;
    final String idName;
    final List<ColumnInfo> columns;
    private Constructor<? extends Model> constructor;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        List<ColumnInfo> found = new ArrayList<ColumnInfo>();
        Set<String> names = new HashSet<String>();
        names.add(idName.toLowerCase());
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ColumnInfo info = new ColumnInfo(field, column);
                if (!names.add(info.name.toLowerCase())) {
                    throw new IllegalArgumentException(type.getName() + ": column \"" + info.name
                            + "\" is declared twice or clashes with the id column");
                }
                found.add(info);
            }
        }
        columns = Collections.unmodifiableList(found);
    }

    static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /**
     * A new, empty object of the class, made with its no-argument constructor even if that is not
     * public.
     */
    Model newInstance() {
        try {
            if (constructor == null) {
                Constructor<? extends Model> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                constructor = c;
            }
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName(), e);
        }
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : columns) {
            sql.append(", ").append(column.definition(true));
        }
        return sql.append(')').toString();
    }

    List<String> indexSql() {
        List<String> sql = new ArrayList<String>();
        for (ColumnInfo column : columns) {
            if (column.column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + name + "_" + column.name)
                        + " ON " + quote(name) + " (" + quote(column.name) + ")");
            }
        }
        return sql;
    }

    /**
     * The row for an object: every column with its field's value (the id column is not included).
     */
    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        for (ColumnInfo column : columns) {
            column.put(values, model);
        }
        return values;
    }

    /**
     * One @Column field: its column name, kind of value and SQL definition.
     */
    static final class ColumnInfo {

        final Field field;
        final Column column;
        final String name;
        final int kind;

        ColumnInfo(Field field, Column column) {
            this.field = field;
            this.column = column;
            this.name = column.name().isEmpty() ? field.getName() : column.name();
            this.kind = kindOf(field);
            field.setAccessible(true);
        }

        private static int kindOf(Field field) {
            Class<?> t = field.getType();
            if (t == String.class) {
                return STRING;
            } else if (t == boolean.class || t == Boolean.class) {
                return BOOLEAN;
            } else if (t == int.class || t == Integer.class) {
                return INT;
            } else if (t == long.class || t == Long.class) {
                return LONG;
            } else if (t == double.class || t == Double.class) {
                return DOUBLE;
            } else if (t == float.class || t == Float.class) {
                return FLOAT;
            } else if (t == byte[].class) {
                return BLOB;
            } else if (t == Date.class) {
                return DATE;
            } else if (t.isEnum()) {
                return ENUM;
            } else if (Model.class.isAssignableFrom(t) && t != Model.class) {
                return MODEL;
            }
            throw new IllegalArgumentException("Field " + field.getDeclaringClass().getName() + "."
                    + field.getName() + ": a column cannot hold a " + t.getName());
        }

        @SuppressWarnings("unchecked")
        Class<? extends Model> referenced() {
            return (Class<? extends Model>) field.getType();
        }

        String definition(boolean withUnique) {
            StringBuilder sql = new StringBuilder(quote(name)).append(' ');
            switch (kind) {
                case STRING:
                case ENUM:
                    sql.append("TEXT");
                    break;
                case DOUBLE:
                case FLOAT:
                    sql.append("REAL");
                    break;
                case BLOB:
                    sql.append("BLOB");
                    break;
                default:
                    sql.append("INTEGER");
                    break;
            }
            if (withUnique && column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (kind == MODEL) {
                TableInfo target = of(referenced());
                sql.append(" REFERENCES ").append(quote(target.name))
                        .append(" (").append(quote(target.idName)).append(") ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
            return sql.toString();
        }

        void put(ContentValues values, Model model) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String key = quote(name);
            if (value == null) {
                values.putNull(key);
                return;
            }
            switch (kind) {
                case STRING:
                    values.put(key, (String) value);
                    break;
                case BOOLEAN:
                    values.put(key, ((Boolean) value) ? 1L : 0L);
                    break;
                case INT:
                    values.put(key, (Integer) value);
                    break;
                case LONG:
                    values.put(key, (Long) value);
                    break;
                case DOUBLE:
                    values.put(key, (Double) value);
                    break;
                case FLOAT:
                    values.put(key, (Float) value);
                    break;
                case BLOB:
                    values.put(key, (byte[]) value);
                    break;
                case DATE:
                    values.put(key, ((Date) value).getTime());
                    break;
                case ENUM:
                    values.put(key, ((Enum<?>) value).name());
                    break;
                default:
                    // Unlike ActiveAndroid, whose save writes the referenced object's id as it
                    // stands (null when that object was never saved), this stub throws when the
                    // referenced object has no id yet.
                    Long id = ((Model) value).getId();
                    if (id == null) {
                        throw new IllegalStateException("Save the " + value.getClass().getName()
                                + " in " + model.getClass().getName() + "." + field.getName()
                                + " before the object that refers to it");
                    }
                    values.put(key, id);
                    break;
            }
        }

        void set(Model model, Object value) {
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
