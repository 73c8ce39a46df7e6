package com.zenvolio.app.module.bluetooth.model.calibration;

import com.zenvolio.app.module.bluetooth.constants.ConstantsBloodGlucose;

/**
 * The calibration's unit factor, the same as the blood glucose one.
 */
public class ConstantsCalibrator {

    public static final double mgDlToMmoll = ConstantsBloodGlucose.mgDlToMmoll;
}
