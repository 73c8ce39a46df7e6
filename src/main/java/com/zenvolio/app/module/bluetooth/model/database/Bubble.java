package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

/**
 * Marks a Device as a Bubble transmitter, with the time of its last reading.
 */
@Table(name = "Bubble", id = "_id")
public class Bubble extends Model {

	@Column(name = "timeStampLastBgReading")
	@Expose
	private long timeStampLastBgReading;

	public void setTimeStampLastBgReading(long timeStampLastBgReading) {
		this.timeStampLastBgReading = timeStampLastBgReading;
	}
}
