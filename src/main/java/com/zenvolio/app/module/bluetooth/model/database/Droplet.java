/*
 * Row type with only an id column, referenced by a Device column.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

@Table(name = "Droplet", id = "_id")
public class Droplet extends Model {
}
