package com.zenvolio.app.module.bluetooth.constants;

/**
 * The defaults of a Libre sensor's reader (a transmitter clipped on the sensor).
 */
public class ConstantsLibre {

    /** whether readings are calibrated by the web service rather than on the phone */
    public static final boolean defaultWebOOPEnabled = false;

    /** whether the phone's calibration may use a slope other than 1 */
    public static final boolean defaultNonFixedSlopeEnabled = false;
}
