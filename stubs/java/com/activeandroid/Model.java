// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid;

/**
 * A row of the table named by the subclass's {@link com.activeandroid.annotation.Table}, with a
 * column per {@link com.activeandroid.annotation.Column} field (of the class and its
 * superclasses). Making one touches no database; saving, deleting and querying need
 * {@link ActiveAndroid#initialize} first. A field whose type is a model class holds the row it
 * refers to: that row is saved first, its id is stored, and loading brings it back.
 */
public abstract class Model {

    /** The row's id: null until the first save. Set by {@link Store}. */
    Long id;

    public Model() {
    }

    /**
     * The id of this object's row, or null if it has never been saved.
     */
    public Long getId() {
        return id;
    }

    /**
     * Writes every column: inserts a row the first time, then updates the row with this id (or
     * inserts it again under the same id if it was deleted). A REPLACE conflict on a unique
     * column leaves this object with the id of the row it now is. Returns the id.
     *
     * @throws IllegalStateException if a referenced model has not been saved, or before
     *         {@link ActiveAndroid#initialize}
     * @throws android.database.SQLException if the database refuses the row (a FAIL, ABORT or
     *         ROLLBACK conflict, a foreign key)
     */
    public Long save() {
        return Store.save(this);
    }

    /**
     * Deletes the row with this object's id (nothing if never saved). The object keeps its id, so
     * saving it again brings the row back under that id. ON DELETE actions of rows referring to
     * it apply.
     */
    public void delete() {
        Store.delete(this);
    }
}
