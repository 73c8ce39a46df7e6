// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query: all columns ({@code new Select()}) or the ones named, from a model's table.
 */
public final class Select {

    private final String columns;

    public Select() {
        this.columns = null;
    }

    /**
     * Only these columns (SQL expressions) are read; fields whose columns are absent keep the
     * values their constructor gives them, and without the id column the objects have no id.
     */
    public Select(String... columns) {
        if (columns == null || columns.length == 0) {
            this.columns = null;
        } else {
            StringBuilder joined = new StringBuilder();
            for (String column : columns) {
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(column);
            }
            this.columns = joined.toString();
        }
    }

    public From from(Class<? extends Model> table) {
        if (table == null) {
            throw new IllegalArgumentException("Select.from needs a model class");
        }
        return new From(table, columns);
    }
}
