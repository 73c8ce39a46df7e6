/*
 * Fixed graph marks in mg/dL, ordered urgent low 55 < low 70 < target 110 < high 180 < urgent high
 * 250 < limit 400.
 */
package com.zenvolio.app.module.bluetooth.constants;

/**
 * The default marks of the glucose graph, in mg/dL.
 */
public class ConstantsBGGraphBuilder {

    public static final double defaultUrgentHighMarkInMgdl = 250;
    public static final double defaultHighMarkInMgdl = 180;
    public static final double defaultTargetMarkInMgdl = 110;
    public static final double defaultLowMarkInMgdl = 70;
    public static final double defaultUrgentLowMarkInMgdl = 55;
    public static final double defaultLimitMarkInMgdl = 400;
}
