/*
 * One glucose sample: its timestamp and raw level, with the filtered level starting out equal to
 * the raw one.
 */
package com.zenvolio.app.module.bluetooth.model;

public class GlucoseData {
    private long timeStamp;
    private double glucoseLevelRaw;

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getGlucoseLevelRaw() {
        return glucoseLevelRaw;
    }

    /**
     * Set to the raw value in the constructor. Nothing shown changes it afterward.
     */
    private double glucoseLevelFiltered;
    public GlucoseData(long timestamp, double rawData) {
        this.timeStamp = timestamp;
        this.glucoseLevelRaw = rawData;
        glucoseLevelFiltered = rawData;
    }
}
