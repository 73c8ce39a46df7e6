/*
 * Tracks sensor sessions as rows with start and end times, where endDate 0 marks a running sensor.
 * The current session is cached in a static field.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "Sensor", id = "_id")
public class Sensor extends Model implements Serializable {
	private final static String TAG = Sensor.class.getSimpleName();

	@Column(name = "startDate")
	@Expose
	private long startDate;
	@Column(name = "endDate")
	@Expose
	private long endDate;

	private static Sensor activeSensor;

	public Sensor() {

	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public Sensor(long time) {
		this.startDate = time;
	}

	public long getStartDate() {
		return startDate;
	}

	/**
	 * Queries only while the cache is null, taking the newest open row. With none, the cache stays
	 * null and each later call queries again.
	 */
	public static Sensor getActiveSensor() {
		if (activeSensor == null) {
			activeSensor = new Select().from(Sensor.class).where("endDate = 0").orderBy("startDate desc").limit(1).executeSingle();
		}
		return activeSensor;
	}

	/**
	 * Ends only the cached sensor, then clears the cache.
	 */
	public static void stopSensor() {

		if (activeSensor != null) {
			activeSensor.setEndDate(System.currentTimeMillis());
			activeSensor.save();
		}

		activeSensor = null;
	}

	public static Sensor startSensor(long initialStart) {

		if (activeSensor != null) {
			stopSensor();
		}

		activeSensor = new Sensor(initialStart);

		activeSensor.save();
		return activeSensor;

	}
}
