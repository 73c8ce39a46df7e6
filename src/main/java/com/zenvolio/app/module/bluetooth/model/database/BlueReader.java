package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * Marks a Device as a BlueReader transmitter.
 */
@Table(name = "BlueReader", id = "_id")
public class BlueReader extends Model {
}
