package com.zenvolio.app.module.bluetooth.constants;

/**
 * The value a new alert entry of each kind starts with: glucose levels and changes in mg/dL,
 * the missed-reading wait in minutes, the calibration age in hours, the battery level in percent.
 */
public class ConstantsDefaultAlertLevels {

    public static final int low = 70;
    public static final int high = 170;
    public static final int veryLow = 50;
    public static final int veryHigh = 250;
    public static final int missedReading = 30;
    public static final int calibration = 24;
    public static final int defaultBatteryAlertLevelBubble = 20;
    public static final int fastdrop = 10;
    public static final int fastrise = 10;
}
