package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * Marks a Device as a Blucon transmitter.
 */
@Table(name = "Blucon", id = "_id")
public class Blucon extends Model {
}
