// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid;

import android.content.Context;

/**
 * Opens the database that the models live in: "ActiveAndroid.db" in the app's databases folder,
 * with foreign keys enforced. Tables are made as their model classes are first used.
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens (creating if needed) the database of this context's app. Called again, with a new
     * Application for instance, it closes the open one and opens that app's database.
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("ActiveAndroid.initialize needs a Context");
        }
        Context app = context.getApplicationContext();
        Store.open(app != null ? app : context);
    }
}
