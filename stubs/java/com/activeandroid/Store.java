// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.TableInfo.ColumnInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The open database and what is done with it: making a model's table on its first use, saving,
 * deleting and loading rows. One lock guards it all. The query package reaches {@link #query}
 * by reflection, so that nothing here has to be public.
 */
final class Store {

    /**
     * ActiveAndroid reads the database name from the AA_DB_NAME manifest entry and falls back to
     * Application.db; this stub always uses this fixed name.
     */
    static final String DATABASE_NAME = "ActiveAndroid.db";

    private static SQLiteDatabase database;

    /** Model classes whose tables exist in the open database. */
    private static final Set<Class<?>> READY = new HashSet<Class<?>>();

    private Store() {
    }

    static synchronized void open(Context context) {
        SQLiteDatabase opened = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        opened.setForeignKeyConstraintsEnabled(true);
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = opened;
        READY.clear();
    }

    private static SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called:"
                    + " models cannot be saved, deleted or queried before the database is open");
        }
        return database;
    }

    /**
     * Makes the table (and those it refers to) unless done already in this database; columns the
     * table lacks (a model that gained fields) are added.
     */
    private static TableInfo ready(SQLiteDatabase db, Class<? extends Model> type) {
        TableInfo table = TableInfo.of(type);
        // ActiveAndroid creates the tables of all its models when the database is first created,
        // and changes them only through migration scripts. This stub instead creates each table on
        // the model's first use and adds any missing columns itself.
        if (!READY.add(type)) {
            return table;
        }
        boolean done = false;
        try {
            for (ColumnInfo column : table.columns) {
                if (column.kind == TableInfo.MODEL) {
                    ready(db, column.referenced());
                }
            }
            db.execSQL(table.createSql());
            Set<String> present = new HashSet<String>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + TableInfo.quote(table.name) + ")", null);
            try {
                int nameIndex = info.getColumnIndexOrThrow("name");
                while (info.moveToNext()) {
                    present.add(info.getString(nameIndex).toLowerCase(Locale.ROOT));
                }
            } finally {
                info.close();
            }
            for (ColumnInfo column : table.columns) {
                if (!present.contains(column.name.toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + TableInfo.quote(table.name) + " ADD COLUMN "
                            + column.definition(false));
                }
            }
            for (String sql : table.indexSql()) {
                db.execSQL(sql);
            }
            done = true;
        } finally {
            if (!done) {
                READY.remove(type);
            }
        }
        return table;
    }

    private static String idIs(TableInfo table) {
        return TableInfo.quote(table.idName) + " = ?";
    }

    static synchronized Long save(Model model) {
        SQLiteDatabase db = database();
        TableInfo table = ready(db, model.getClass());
        ContentValues values = table.values(model);
        String name = TableInfo.quote(table.name);
        Long id = model.id;
        // ActiveAndroid updates whenever the object has an id, so a row that was deleted stays
        // gone. This stub first checks that the row exists and, if not, inserts it again under the
        // same id.
        if (id != null && DatabaseUtils.queryNumEntries(db, name, idIs(table),
                new String[] {id.toString()}) > 0) {
            db.update(name, values, idIs(table), new String[] {id.toString()});
        } else {
            if (id != null) {
                // Its row was deleted: it comes back under the same id.
                values.put(TableInfo.quote(table.idName), id);
            }
            // ActiveAndroid's save uses insert, which returns -1 on failure and stores that -1 as
            // the id. This stub throws instead.
            long rowId = db.insertOrThrow(name, null, values);
            id = rowId != -1 ? Long.valueOf(rowId) : rowHolding(db, table, values);
        }
        model.id = id;
        return id;
    }

    /**
     * After an insert that an IGNORE conflict dropped: the row holding one of its unique values.
     */
    private static Long rowHolding(SQLiteDatabase db, TableInfo table, ContentValues values) {
        for (ColumnInfo column : table.columns) {
            Object value = values.get(TableInfo.quote(column.name));
            if (!column.column.unique() || value == null || value instanceof byte[]) {
                continue;
            }
            Cursor cursor = db.rawQuery("SELECT " + TableInfo.quote(table.idName) + " FROM "
                    + TableInfo.quote(table.name) + " WHERE " + TableInfo.quote(column.name) + " = ?",
                    new String[] {value.toString()});
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    static synchronized void delete(Model model) {
        SQLiteDatabase db = database();
        TableInfo table = ready(db, model.getClass());
        if (model.id != null) {
            db.delete(TableInfo.quote(table.name), idIs(table), new String[] {model.id.toString()});
        }
    }

    /**
     * The rows of a SELECT on the model's table, as objects. Each clause part may be null. The
     * arguments are bound as strings (Boolean as 1 or 0, a Date as its millis, an Enum as its
     * name, a model as its id, null as NULL).
     */
    static synchronized List<Model> query(Class<? extends Model> type, String columns, String where,
            Object[] args, String orderBy, String limit) {
        SQLiteDatabase db = database();
        TableInfo table = ready(db, type);
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(columns != null ? columns : "*")
                .append(" FROM ").append(TableInfo.quote(table.name));
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        final String[] strings = new String[args != null ? args.length : 0];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = asString(args[i]);
        }
        SQLiteDatabase.CursorFactory binder = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                    SQLiteQuery query) {
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i] == null) {
                        query.bindNull(i + 1);
                    } else {
                        query.bindString(i + 1, strings[i]);
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        Cursor cursor = db.rawQueryWithFactory(binder, sql.toString(), null, null);
        List<Model> rows = new ArrayList<Model>();
        // ActiveAndroid keeps a process-wide cache of loaded objects, so one id gives the same
        // object across queries. This stub shares objects only within a single query.
        Map<String, Model> loaded = new HashMap<String, Model>();
        try {
            while (cursor.moveToNext()) {
                rows.add(build(db, table, cursor, loaded));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String asString(Object arg) {
        if (arg == null) {
            return null;
        } else if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        } else if (arg instanceof Date) {
            return Long.toString(((Date) arg).getTime());
        } else if (arg instanceof Enum) {
            return ((Enum<?>) arg).name();
        } else if (arg instanceof Model) {
            Long id = ((Model) arg).getId();
            return id != null ? id.toString() : null;
        }
        return arg.toString();
    }

    /**
     * The object for the cursor's current row: fields whose columns the row has are set; a
     * model-typed field gets the row it refers to, loaded once per query.
     */
    private static Model build(SQLiteDatabase db, TableInfo table, Cursor cursor,
            Map<String, Model> loaded) {
        Model model = table.newInstance();
        int idIndex = cursor.getColumnIndex(table.idName);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            model.id = cursor.getLong(idIndex);
            loaded.put(table.type.getName() + '#' + model.id, model);
        }
        for (ColumnInfo column : table.columns) {
            int i = cursor.getColumnIndex(column.name);
            if (i < 0) {
                continue;
            }
            if (cursor.isNull(i)) {
                column.set(model, null);
                continue;
            }
            Object value;
            switch (column.kind) {
                case TableInfo.STRING:
                    value = cursor.getString(i);
                    break;
                case TableInfo.BOOLEAN:
                    value = cursor.getLong(i) != 0;
                    break;
                case TableInfo.INT:
                    value = cursor.getInt(i);
                    break;
                case TableInfo.LONG:
                    value = cursor.getLong(i);
                    break;
                case TableInfo.DOUBLE:
                    value = cursor.getDouble(i);
                    break;
                case TableInfo.FLOAT:
                    value = cursor.getFloat(i);
                    break;
                case TableInfo.BLOB:
                    value = cursor.getBlob(i);
                    break;
                case TableInfo.DATE:
                    value = new Date(cursor.getLong(i));
                    break;
                case TableInfo.ENUM:
                    value = enumNamed(column.field.getType(), cursor.getString(i));
                    break;
                default:
                    value = load(db, column.referenced(), cursor.getLong(i), loaded);
                    break;
            }
            column.set(model, value);
        }
        return model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumNamed(Class<?> type, String name) {
        try {
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Model load(SQLiteDatabase db, Class<? extends Model> type, long id,
            Map<String, Model> loaded) {
        Model known = loaded.get(type.getName() + '#' + id);
        if (known != null) {
            return known;
        }
        TableInfo table = ready(db, type);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TableInfo.quote(table.name) + " WHERE "
                + idIs(table), new String[] {Long.toString(id)});
        try {
            return cursor.moveToFirst() ? build(db, table, cursor, loaded) : null;
        } finally {
            cursor.close();
        }
    }
}
