package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.zenvolio.app.module.bluetooth.utils.Utils;

import java.util.List;

/**
 * A glucose reading of a sensor: its raw value, the value calculated from it (mg/dL) and the
 * slope to the reading before (mg/dL a minute).
 */
@Table(name = "BgReading", id = "_id")
public class BgReading extends Model {

	@Column(name = "sensor", index = true)
	private Sensor sensor;
	@Column(name = "timestamp", index = true)
	private long timestamp;
	@Column(name = "rawData")
	private double rawData;
	@Column(name = "calculatedValue")
	private double calculatedValue;
	@Column(name = "calculatedValueSlope")
	private double calculatedValueSlope;
	@Column(name = "hideSlope")
	private boolean hideSlope;

	public BgReading() {
	}

	/**
	 * A reading taken now; the slope is to the reading before, hidden when there is none within
	 * 15 minutes.
	 */
	public static BgReading create(Sensor sensor, long timestamp, double rawData, double calculatedValue) {
		BgReading reading = new BgReading();
		reading.sensor = sensor;
		reading.timestamp = timestamp;
		reading.rawData = rawData;
		reading.calculatedValue = calculatedValue;
		List<BgReading> before = getLatestBgReadings(1, sensor, null, true, false);
		if (before.isEmpty() || timestamp - before.get(0).timestamp > 15 * 60 * 1000 || timestamp <= before.get(0).timestamp) {
			reading.hideSlope = true;
		} else {
			reading.calculatedValueSlope = (calculatedValue - before.get(0).calculatedValue) * 60000 / (timestamp - before.get(0).timestamp);
		}
		reading.save();
		return reading;
	}

	public double getCalculatedValue() {
		return calculatedValue;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isHideSlope() {
		return hideSlope;
	}

	/**
	 * ⇈ over 3.5 mg/dL a minute, ↑ over 2, ↗ over 1, → within 1, ↘ down to 2, ↓ down to 3.5, else ⇊.
	 */
	public String slopeArrow() {
		double slope = calculatedValueSlope;
		if (slope > 3.5)
			return "\u21C8";
		if (slope > 2)
			return "\u2191";
		if (slope > 1)
			return "\u2197";
		if (slope > -1)
			return "\u2192";
		if (slope > -2)
			return "\u2198";
		if (slope > -3.5)
			return "\u2193";
		return "\u21CA";
	}

	/**
	 * The change from the reading before, signed, in the unit (mmol/L with one decimal, or two in
	 * high granularity), with the unit when asked; "???" without a reading before.
	 */
	public String unitizedDeltaString(BgReading previous, boolean showUnit, boolean highGranularity, boolean isMgDl) {
		if (previous == null)
			return "???";
		double delta = calculatedValue - previous.calculatedValue;
		String text = isMgDl ? String.format("%+.0f", delta)
				: String.format(highGranularity ? "%+.2f" : "%+.1f", Utils.toMmol(delta));
		return showUnit ? text + (isMgDl ? " mg/dL" : " mmol/L") : text;
	}

	/**
	 * The newest readings first, of the sensor and after the time when they are given; without the
	 * raw value 0 unless ignoreRawData, without the calculated value 0 unless ignoreCalculatedValue.
	 */
	public static List<BgReading> getLatestBgReadings(int number, Sensor sensor, Long after, boolean ignoreRawData, boolean ignoreCalculatedValue) {
		From query = new Select().from(BgReading.class);
		if (sensor != null)
			query.where("sensor = ?", sensor.getId());
		if (after != null)
			query.where("timestamp > ?", after);
		if (!ignoreRawData)
			query.where("rawData != 0");
		if (!ignoreCalculatedValue)
			query.where("calculatedValue != 0");
		return query.orderBy("timestamp desc").limit(number).execute();
	}
}
