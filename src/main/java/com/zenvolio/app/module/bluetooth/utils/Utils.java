/*
 * Static helpers for the Bluetooth glucose code: current-time arithmetic, wake locks from the
 * application's PowerManager, tolerant number parsing, date text and clock minutes, and
 * conversions between mg/dL and mmol/L. Only checkToMgdl depends on stored state, reading the unit
 * flag from UserDefaults on every call.
 */
package com.zenvolio.app.module.bluetooth.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenvolio.app.module.bluetooth.constants.ConstantsBloodGlucose;
import com.zenvolio.app.module.bluetooth.model.calibration.ConstantsCalibrator;
import com.zenvolio.core.BaseApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static double benchmark_time;

    private static final Map<String, Long> rateLimits = new HashMap<>();

    private static Map<String, Double> benchmarks = new HashMap<>();

    public static long tsl() {
        return System.currentTimeMillis();
    }

    /**
     * Positive when the timestamp lies ahead, negative once it has passed; a time 2000 ms away
     * gives 2000.
     */
    public static long msTill(long timeStamp) {
        return (timeStamp - tsl());
    }

    /**
     * The lock is acquired with a timeout, so the system drops it after millis even if
     * releaseWakeLock is never called; a partial lock keeps the CPU running while the screen may
     * turn off.
     */
    public static WakeLock getWakeLock(String name, int millis) {
        PowerManager pm = (PowerManager) BaseApplication.getContext().getSystemService(Context.POWER_SERVICE);
        WakeLock wl;
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        wl.acquire(millis);
        Log.i(TAG, "getWakeLock: " + name + " " + wl.toString());
        return wl;
    }

    public static WakeLock getScreenDimWakeLock(String name, int millis) {
        PowerManager pm = (PowerManager) BaseApplication.getContext().getSystemService(Context.POWER_SERVICE);
        WakeLock wl;
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, name);
        wl.acquire(millis);
        return wl;
    }

    /**
     * Accepts null and locks that already timed out; the isHeld check skips release on an unheld
     * lock, which would otherwise throw, and any other failure is only logged.
     */
    public static void releaseWakeLock(WakeLock wakeLock) {
        Log.i(TAG, "releaseWakeLock: " + wakeLock);
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                Log.e(TAG,"Error releasing wakelock: "+e);
            }
        }
    }

    /**
     * Commas become dots so "5,6" parses as 5.6, but "1,234.5" turns into "1.234.5" and still
     * throws NumberFormatException.
     */
    public static double tolerantParseDouble(String str) throws NumberFormatException {
        return Double.parseDouble(str.replace(",", "."));
    }

    public static String dateTimeText(long timestamp) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp).toString();
    }

    public static void threadSleep(long timeInMillis) {
        try {
            // An interrupt just ends the sleep early; the exception is dropped and the thread's
            // interrupt status is not set again.
            Thread.sleep(timeInMillis);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Uses the device's default time zone through Calendar; 14:35 gives 35 + 14 * 60 = 875.
     */
    public static int minutesSinceMidNightLocalTime(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int minutes = c.get(Calendar.MINUTE);
        minutes += (c.get(Calendar.HOUR_OF_DAY) * 60);
        return minutes;
    }

    private static double mgdlToMmol(double mgdl) {
        return mgdl * ConstantsCalibrator.mgDlToMmoll;
    }

    /**
     * mg/dL is rounded to a whole number and mmol/L to one decimal, both formatted with the
     * default locale, so the decimal separator may be a comma.
     */
    public static String mgdlToMmolAndToString(boolean isMgdl, double mgdl) {
        if (isMgdl) {
            return String.format("%.0f", mgdl);
        } else {
            return String.format("%.1f", mgdlToMmol(mgdl));
        }
    }

    /** converts a mg/dl value to mmol/l */
    public static double toMmol(double val){
        return val*ConstantsBloodGlucose.mgDlToMmoll;
    }


    /** for mg/dl
     * if bloodGlucoseUnitIsMgDl return value,
     * if not, return value *ConstantsBloodGlucose.mmollToMgdl */
    public static double checkToMgdl(double value){
       // Reads the preference on each call, so the result follows the current unit setting.
       if(UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()){
            return value;
        }else{
            return value*ConstantsBloodGlucose.mmollToMgdl;
        }
    }

    /** for mg/dl, and never check  isBloodGlucoseUnitIsMgDl()*/
    public static double toMgdl(double val){
        return val*ConstantsBloodGlucose.mmollToMgdl;
    }

}
