/*
 * Row type with only an id column, referenced by a Device column.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

@Table(name = "DexcomG5", id = "_id")
public class DexcomG5 extends Model {
}
