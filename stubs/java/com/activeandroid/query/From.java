// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SELECT on one model's table, built up and then run. Clauses are plain SQLite against the
 * table's columns: where clauses are joined with AND, and their {@code ?} arguments are bound as
 * strings (Boolean as 1 or 0, a Date as its millis, an Enum as its name, a model as its id).
 */
public final class From {

    private static Method query;

    private final Class<? extends Model> type;
    private final String columns;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, String columns) {
        this.type = type;
        this.columns = columns;
    }

    public From where(String clause) {
        return where(clause, (Object[]) null);
    }

    /**
     * Adds a condition; a second one is joined to the first with AND.
     */
    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        if (args != null) {
            Collections.addAll(this.args, args);
        }
        return this;
    }

    /**
     * The ORDER BY terms, such as "timestamp desc"; a later call replaces an earlier one.
     */
    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = Integer.toString(limit);
        return this;
    }

    /**
     * All matching rows, as objects of the model class; empty, never null, when none match.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) run(limit);
    }

    /**
     * The first matching row (the query is limited to one), or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Model> rows = run("1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private List<Model> run(String limit) {
        try {
            @SuppressWarnings("unchecked")
            List<Model> rows = (List<Model>) store().invoke(null, type, columns,
                    where.length() > 0 ? where.toString() : null, args.toArray(), orderBy, limit);
            return rows;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The database side lives in the com.activeandroid package and is kept package-private there
     * (the app needs no more public API than it calls), so it is reached by reflection.
     */
    private static synchronized Method store() {
        if (query == null) {
            try {
                Method method = Class.forName("com.activeandroid.Store").getDeclaredMethod("query",
                        Class.class, String.class, String.class, Object[].class, String.class,
                        String.class);
                method.setAccessible(true);
                query = method;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The ORM stand-in's Store is missing", e);
            }
        }
        return query;
    }
}
