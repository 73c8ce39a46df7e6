/*
 * Keeps the glucose meter's display settings in the private preferences file "finger_bluetooth",
 * reached through one lazily created shared instance. The unit flag decides how every threshold is
 * shown. Each mark is saved as a whole number in mg/dL. Its getter substitutes a default from
 * ConstantsBGGraphBuilder when nothing or zero is stored, then converts to mmol/L through
 * Utils.toMmol unless the flag is set. Setters run the reverse path, so a value must be passed in
 * the unit the flag selects at that moment. Flipping the flag changes no stored value, only how it
 * is read back.
 */
package com.zenvolio.app.module.bluetooth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.bluetooth.constants.ConstantsBGGraphBuilder;

public class UserDefaults {

    /**
     * Volatile so the double-checked locking in getSingleton cannot hand another thread a
     * reference before the instance is fully built.
     */
    private static volatile UserDefaults m_instance = null;
    /**
     * Opened when the instance is built, so the application context must already be available at
     * the first getSingleton call.
     */
    private SharedPreferences preferences = AppApplication.getContext().getSharedPreferences("finger_bluetooth", Context.MODE_PRIVATE);
    private UserDefaults(){}
    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static UserDefaults getSingleton() {
        if(m_instance == null) {
            synchronized (UserDefaults.class) {
                if(m_instance == null)
                    m_instance = new UserDefaults();
            }
        }
        return m_instance;
    }
    /**
     * An unset flag reads as false, so values are shown in mmol/L until the unit is chosen.
     */
    public boolean isBloodGlucoseUnitIsMgDl() {
        return preferences.getBoolean("bloodGlucoseUnit", false);
    }

    public void setBloodGlucoseUnitIsMgDl(boolean bloodGlucoseUnitIsMgDl) {
        preferences.edit().putBoolean("bloodGlucoseUnit", bloodGlucoseUnitIsMgDl).apply();
    }

    public double getUrgentHighMarkValueInUserChosenUnit(){
        // A stored 0 doubles as "not set", so saving a mark that truncates to 0 brings back the
        // default on the next read.
        double result = preferences.getLong("urgentHighMarkValue", 0);
        if (result == 0) {
            result = ConstantsBGGraphBuilder.defaultUrgentHighMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()) {
            result = Utils.toMmol(result);
        }
        return result;
    }

    public void setUrgentHighMarkValueInUserChosenUnit(double mark){
        if (!isBloodGlucoseUnitIsMgDl()) {
            mark = Utils.toMgdl(mark);
        }
        // The cast drops the fraction: 180.9 mg/dL is saved as 180, so a converted mmol/L value
        // may read back slightly lower than it was set.
        preferences.edit().putLong("urgentHighMarkValue", (long)mark).apply();
    }

    public double getHighMarkValueInUserChosenUnit(){
        double result = preferences.getLong("highMarkValue", 0);
        if (result == 0) {
            result = ConstantsBGGraphBuilder.defaultHighMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()) {
            result = Utils.toMmol(result);
        }
        return result;
    }
    public void setHighMarkValueInUserChosenUnit(double mark){
        if (!isBloodGlucoseUnitIsMgDl()) {
            mark = Utils.toMgdl(mark);
        }
        preferences.edit().putLong("highMarkValue", (long)mark).apply();
    }

    public double getTargetMarkValueInUserChosenUnit() {
        double result= preferences.getLong("targetMarkValue", 0);
        if (result == 0) {
            result = ConstantsBGGraphBuilder.defaultTargetMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()) {
            result = Utils.toMmol(result);
        }
        return result;
    }
    public void setTargetMarkValueInUserChosenUnit(double mark) {
        if(!isBloodGlucoseUnitIsMgDl()) {
            mark=Utils.toMgdl(mark);
        }
        preferences.edit().putLong("targetMarkValue", (long)mark).apply();
    }

    public double getLowMarkValueInUserChosenUnit() {
        double result= preferences.getLong("lowMarkValue",0);
        if (result== 0){
            result= ConstantsBGGraphBuilder.defaultLowMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()){
            result=Utils.toMmol(result);
        }
        return result;
    }

    public void setLowMarkValueInUserChosenUnit(double mark) {
        if(!isBloodGlucoseUnitIsMgDl()) {
            mark = Utils.toMgdl(mark);
        }
        preferences.edit().putLong("lowMarkValue", (long)mark).apply();
    }

    public double getUrgentLowMarkValueInUserChosenUnit() {
        double result = preferences.getLong("urgentLowMarkValue", 0);
        if (result == 0) {
            result = ConstantsBGGraphBuilder.defaultUrgentLowMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()) {
            result = Utils.toMmol(result);
        }
        return result;
    }

    public void setUrgentLowMarkValueInUserChosenUnit(double mark) {
        if (!isBloodGlucoseUnitIsMgDl()) {
            mark = Utils.toMgdl(mark);
        }
        preferences.edit().putLong("urgentLowMarkValue", (long)mark).apply();
    }

    /**
     * Same store-in-mg/dL and zero-means-default rules as the other marks, under its own key.
     */
    public double getLimitMarkValueInUserChosenUnit()
    {
        double result = preferences.getLong("limitMarkValue", 0);
        if (result == 0) {
            result = ConstantsBGGraphBuilder.defaultLimitMarkInMgdl;
        }
        if (!isBloodGlucoseUnitIsMgDl()) {
            result = Utils.toMmol(result);
        }
        return result;
    }

    public void setLimitMarkValueInUserChosenUnit(double mark)
    {
        if (!isBloodGlucoseUnitIsMgDl()) {
            mark = Utils.toMgdl(mark);
        }
        preferences.edit().putLong("limitMarkValue", (long)mark).apply();
    }

    /**
     * Both remaining flags read false when their key has never been written.
     */
    public boolean isMissedReadingAlertChanged() {
        return preferences.getBoolean("missedReadingAlertChanged", false);
    }

    public void setMissedReadingAlertChanged(boolean missedReadingAlertChanged) {
        preferences.edit().putBoolean("missedReadingAlertChanged", missedReadingAlertChanged).apply();
    }

    public boolean isOverrideWebOOPCalibration() {
        return preferences.getBoolean("overrideWebOOPCalibration", false);
    }
}
