// Stand-in for the ActiveAndroid ORM (not served by any registry): the members the app calls,
// over Android's SQLite. See README.md.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class: the table its rows live in, and the name of that table's id column (an
 * INTEGER PRIMARY KEY that the database numbers).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    String name();

    String id() default "Id";
}
