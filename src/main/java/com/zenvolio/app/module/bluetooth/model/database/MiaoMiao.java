/*
 * Persists one column, timeStampLastBgReading, which each newly constructed instance sets to the
 * current time in milliseconds.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "MiaoMiao", id = "_id")
public class MiaoMiao extends Model {

	@Column(name = "timeStampLastBgReading")
	@Expose
	private long timeStampLastBgReading = System.currentTimeMillis();

}
