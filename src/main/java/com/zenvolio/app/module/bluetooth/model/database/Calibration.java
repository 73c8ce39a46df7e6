/*
 * Persists one calibration per row through ActiveAndroid, linked to a Sensor row by an indexed
 * column. Each row holds the raw and adjusted readings, the entered bg, the fitted slope and
 * intercept, and two confidence values. Static queries read rows back by sensor and time. They
 * return either the oldest or newest usable calibration of a sensor, or all calibrations from the
 * last few days. sensorAgeAtTimeOfEstimation combines a row's timestamp with its sensor's start
 * date.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.util.List;

@Table(name = "Calibration", id = "_id")
public class Calibration extends Model {

	@Column(name = "timeStamp")
	@Expose
	private long timeStamp;
	@Column(name = "adjustedRawValue")
	@Expose
	private double adjustedRawValue;
	@Column(name = "sensorConfidence")
	@Expose
	private double sensorConfidence;
	@Column(name = "rawValue")
	@Expose
	private double rawValue;
	@Column(name = "rawTimeStamp")
	@Expose
	private long rawTimeStamp;
	@Column(name = "slope")
	@Expose
	private double slope;
	@Column(name = "intercept")
	@Expose
	private double intercept;
	@Column(name = "distanceFromEstimate")
	@Expose
	private double distanceFromEstimate;
	@Column(name = "estimateRawAtTimeOfCalibration")
	@Expose
	private double estimateRawAtTimeOfCalibration;
	@Column(name = "slopeConfidence")
	@Expose
	private double slopeConfidence;
	@Column(name = "deviceName")
	@Expose
	private String deviceName;
	@Column(name = "bg")
	@Expose
	private double bg;
	@Column(name = "possibleBad")
	@Expose
	private boolean possibleBad;

	@Column(name = "sensor", index = true)
	private Sensor sensor;

	public Calibration() {

	}

	public void setAdjustedRawValue(double adjustedRawValue) {
		this.adjustedRawValue = adjustedRawValue;
	}

	public double getBg() {
		return bg;
	}

	public void setBg(double bg) {
		this.bg = bg;
	}

	public void setDistanceFromEstimate(double distanceFromEstimate) {
		this.distanceFromEstimate = distanceFromEstimate;
	}

	public double getEstimateRawAtTimeOfCalibration() {
		return estimateRawAtTimeOfCalibration;
	}

	public void setEstimateRawAtTimeOfCalibration(double estimateRawAtTimeOfCalibration) {
		this.estimateRawAtTimeOfCalibration = estimateRawAtTimeOfCalibration;
	}

	public double getIntercept() {
		return intercept;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
	}

	public boolean isPossibleBad() {
		return possibleBad;
	}

	public void setPossibleBad(boolean possibleBad) {
		this.possibleBad = possibleBad;
	}

	public void setRawTimeStamp(long rawTimeStamp) {
		this.rawTimeStamp = rawTimeStamp;
	}

	public double getRawValue() {
		return rawValue;
	}

	public void setRawValue(double rawValue) {
		this.rawValue = rawValue;
	}

	public void setSensorConfidence(double sensorConfidence) {
		this.sensorConfidence = sensorConfidence;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public double getSlopeConfidence() {
		return slopeConfidence;
	}

	public void setSlopeConfidence(double slopeConfidence) {
		this.slopeConfidence = slopeConfidence;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setSensor(Sensor sensor) {
		this.sensor = sensor;
	}

	/**
	 * Subtracts the sensor's start date from this calibration's timestamp, so timeStamp 5,000 and
	 * start 2,000 give 3,000.0. It throws NullPointerException when no sensor is set.
	 */
	public double sensorAgeAtTimeOfEstimation() {
		return timeStamp - sensor.getStartDate();
	}

	/**
	 * Returns the oldest usable calibration of the given sensor, or null when it has none.
	 */
	public static Calibration firstCalibrationForActiveSensor(Sensor activeSensor) {
		return getFirstOrLastCalibration(activeSensor, true);
	}

	public static Calibration lastCalibrationForActiveSensor(Sensor activeSensor) {
		return getFirstOrLastCalibration(activeSensor, false);
	}

	/**
	 * For example, 3 days keeps rows newer than now -
	 * 259,200,000 ms. The 24L keeps the product in long arithmetic so it does not overflow. A null
	 * sensor matches calibrations of every sensor. Rows come newest first.
	 */
	public static List<Calibration> getLatestCalibrations(int days, Sensor activeSensor) {
		From from = new Select().from(Calibration.class);
		// The query strings use Sensor and timestamp while the columns are named sensor and
		// timeStamp; SQLite matches column names regardless of case.
		if (activeSensor != null)
			from = from.where("Sensor = ? and timestamp > ?", activeSensor.getId(),
					System.currentTimeMillis() - days * 24L * 3600 * 1000);
		else
			from = from.where("timestamp > ?", System.currentTimeMillis() - days * 24L * 3600 * 1000);

		from = from.orderBy("timestamp desc");
		return from.execute();
	}

	/**
	 * Requires a non-null sensor, since its id is read directly. Rows where either confidence is
	 * zero are skipped, so such a row never counts as first or last. The limit of 1 plus the
	 * chosen sort order picks the oldest row when fromStart is true and the newest otherwise.
	 */
	private static Calibration getFirstOrLastCalibration(Sensor activeSensor, boolean fromStart) {
		From from = new Select().from(Calibration.class).where("Sensor = ?", activeSensor.getId()).where("sensorConfidence != 0").where("slopeConfidence != 0")
				.limit(1);
		if (fromStart) {
			from = from.orderBy("timestamp asc");
		} else {
			from = from.orderBy("timestamp desc");
		}

		List<Calibration> calibrations = from.execute();
		// An empty or null result becomes null, so callers must check before use.
		if (calibrations != null && calibrations.size() > 0) {
			return calibrations.get(0);
		}
		return null;
	}
}
