package com.zenvolio.app.module.bluetooth.constants;

/**
 * Blood glucose units: 1 mmol/L of glucose is 18.0182 mg/dL.
 */
public class ConstantsBloodGlucose {

    public static final double mmollToMgdl = 18.0182;
    public static final double mgDlToMmoll = 1 / mmollToMgdl;
}
