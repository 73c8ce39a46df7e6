/*
 * Lists the nine alert kinds and decides for each whether an alert is due. Each constant carries a
 * numeric type (0 to 8), which also serves as the notification id and PendingIntent request code,
 * and a channel string used as the notification channel id and as its name. alertNeeded takes the
 * user's alert entry for the current time span, the entry for the next span, the two latest
 * glucose readings and the last calibration. It returns an AlertNeeded that always names this kind
 * and says whether to alert. When an alert is due, it also sets a title and body, and a delay in
 * seconds for missed readings. The title and body use the glucose unit from UserDefaults and
 * strings from BaseApplication's context.
 */
package com.zenvolio.app.module.bluetooth.model.alert;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.constants.ConstantsDefaultAlertLevels;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.app.module.bluetooth.model.database.BgReading;
import com.zenvolio.app.module.bluetooth.model.database.Calibration;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;
import com.zenvolio.app.module.bluetooth.utils.Utils;
import com.zenvolio.core.BaseApplication;

import java.io.Serializable;
import java.util.Date;

public enum AlertKind implements Serializable {
//这些alert type 数字是从 0 开始的

    verylow(0,"verylow", "veryLowAlert",  "Very Low Alarm"),
    low(1,"low", "lowAlert",  "Low Alarm"),
    high(2,"high", "highAlert",  "High Alarm"),
    veryhigh(3,"veryhigh", "veryHighAlert", "Very High Alarm"),
    missedreading(4,"missedreading" ,"missedReadingAlert", "Missed Readings"),
    calibration(5,"calibration", "subsequentCalibrationRequest", "Calibration Needed"),
    batterylow(6,"batterylow", "batteryLow", "Battery Low"),
    fastdrop(7,"fastdrop", "fastDropAlert",  "Fast Drop Alarm"),
    fastrise(8,"fastrise", "fastRiseAlert",  "Fast Rise Alarm");

    private String name;
    private int type;
    /**
     * Always equal to type.
     */
    private int notificationId;
    private String channel;
    private String notificationIdentifier;
    /**
     * Titles shown in notifications come from string resources through
     * createAlertTitleForBgReadingAlerts or getTitleResId, not from this field.
     */
    private String alertTitle;

    public String getName() {
        return name;
    }

    public int getType() {return type;}

    /**
     * Maps each kind to its default threshold in ConstantsDefaultAlertLevels. Battery low uses the
     * Bubble battery level. The default branch returns 0.
     */
    public int defaultAlertValue()
    {

        switch (this) {
            case low:
                return ConstantsDefaultAlertLevels.low;
            case high:
                return ConstantsDefaultAlertLevels.high;
            case verylow:
                return ConstantsDefaultAlertLevels.veryLow;
            case veryhigh:
                return ConstantsDefaultAlertLevels.veryHigh;
            case missedreading:
                return ConstantsDefaultAlertLevels.missedReading;
            case calibration:
                return ConstantsDefaultAlertLevels.calibration;
            case batterylow:
                return ConstantsDefaultAlertLevels.defaultBatteryAlertLevelBubble;
            case fastdrop:
                return ConstantsDefaultAlertLevels.fastdrop;
            case fastrise:
                return ConstantsDefaultAlertLevels.fastrise;
            default:
                return 0;
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Gives the string resource for this kind's title. The fallback resource is returned only by
     * the default branch.
     */
    public int getTitleResId(){
        switch (this) {
            case low:
                return R.string.lowAlertTitle;
            case high:
                return R.string.highAlertTitle;
            case verylow:
                return R.string.veryLowAlertTitle;
            case veryhigh:
                return R.string.veryHighAlertTitle;
            case missedreading:
                return R.string.missedReadingAlertTitle;
            case calibration:
                return R.string.calibrationNeededAlertTitle;
            case batterylow:
                return R.string.batteryLowTitle;
            case fastdrop:
                return R.string.fastDropTitle;
            case fastrise:
                return R.string.fastRiseTitle;
            default:
                return R.string.unknowAlertTitle;
        }
    }

    public String getNotificationIdentifier() {
        return notificationIdentifier;
    }

    AlertKind(int alertType, String channel, String notificationIdentifier, String alertTitle) {
        this.name = channel;
        this.type = alertType;
        this.notificationId = type;
        this.channel = channel;
        this.notificationIdentifier = notificationIdentifier;
        this.alertTitle = alertTitle;
    }


    /**
     * Every case returns before the switch ends, so no case falls through to the next. alertEntry
     * is read in every branch except the default and a missed-reading call with no current
     * reading, so callers must pass it. nextAlertEntry is read only for missedreading,
     * secondCurrentBgReading only for glucose-change text and the fast kinds, and calibration only
     * for calibration.
     */
    public AlertNeeded alertNeeded(AlertEntry alertEntry, AlertEntry nextAlertEntry, BgReading currentBgReading, BgReading secondCurrentBgReading, Calibration calibration){
        AlertNeeded alert = new AlertNeeded();
        alert.setAlertKind(this);
        switch (this) {
            case low:
            case verylow:
                if(alertEntry.getAlertType().isEnabled()==false)
                {alert.setAlertNeeded(false); return alert;};
                if (currentBgReading != null) {

                    // A calculated value of 0 is treated as no usable reading, so no alert fires.
                    if (currentBgReading.getCalculatedValue() == 0) {alert.setAlertNeeded(false); return alert;};

                    // The comparison is strict. With a threshold of 70, a reading of 69 alerts and
                    // a reading of 70 does not.
                    if (currentBgReading.getCalculatedValue() < alertEntry.getValue()) {
                        alert.setAlertNeeded(true);
                        alert.setAlertBody(currentBgReading.unitizedDeltaString(secondCurrentBgReading, true,   true, UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()));
                        alert.setAlertTitle(createAlertTitleForBgReadingAlerts(currentBgReading, this));
                        return alert;
                    } else {alert.setAlertNeeded(false); return alert;}
                } else {alert.setAlertNeeded(false); return alert;}

            case high:
            case veryhigh:
                if(alertEntry.getAlertType().isEnabled()==false)
                {alert.setAlertNeeded(false); return alert;};
                if (currentBgReading != null) {

                    if (currentBgReading.getCalculatedValue() == 0) {alert.setAlertNeeded(false); return alert;};

                    // The comparison is strict. With a threshold of 180, a reading of 181 alerts
                    // and a reading of 180 does not.
                    if (currentBgReading.getCalculatedValue() > alertEntry.getValue()) {
                        alert.setAlertNeeded(true);
                        alert.setAlertBody(currentBgReading.unitizedDeltaString(secondCurrentBgReading, true, true, UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()));
                        alert.setAlertTitle(createAlertTitleForBgReadingAlerts(currentBgReading,this));
                        return alert;
                    } else {alert.setAlertNeeded(false); return alert;}
                } else {alert.setAlertNeeded(false); return alert;}

            case missedreading: {

                if (currentBgReading == null){alert.setAlertNeeded(false); return alert;};

                // Integer division rounds down, so a reading 9 minutes 59 seconds old counts as 9
                // minutes.
                long minutesAgo = (System.currentTimeMillis() - currentBgReading.getTimestamp()) / (1000 * 60);

                if (alertEntry.getAlertType().isEnabled()) {
                    // define the default alert time
                    int alertTimeInSeconds = (int)(alertEntry.getValue() - minutesAgo)*60;
                    // if missed at night alert handling
                    if (nextAlertEntry != null) {
                        int missedStart = nextAlertEntry.getStart();
                        // When the next span starts earlier in the day than the current one, it
                        // starts tomorrow. A current span starting at 480 with the next at 120
                        // gives 120 + 1440 = 1560.
                        if(nextAlertEntry.getStart() < alertEntry.getStart()){
                            missedStart += 1440;
                        }
                        if (!nextAlertEntry.getAlertType().isEnabled()) {
                            //if nightly alert is disabled and default would go off in the night, cancel the alert
                            if(Utils.minutesSinceMidNightLocalTime(new Date()) + alertTimeInSeconds/60 >= missedStart){
                                alert.setAlertNeeded(false);
                                return alert;
                            }
                        } else if (nextAlertEntry.getValue() > alertEntry.getValue()) {
                            //if nightly alert is enabled for a later time and default would go off in the night, postpone the alert to the day after
                            if(Utils.minutesSinceMidNightLocalTime(new Date()) + alertTimeInSeconds/60 > missedStart){
                                alertTimeInSeconds = (int)(nextAlertEntry.getValue() - minutesAgo)*60;
                            }
                        }
                    }
                    alert.setAlertNeeded(true);
                    alert.setAlertBody("");
                    alert.setAlertTitle(BaseApplication.getContext().getString(R.string.missedReadingAlertTitle));
                    alert.setDelayInSeconds(alertTimeInSeconds);
                    return alert;
                } else {
                    // The current span's alert is off, but the next span's alert is on. The alert
                    // is scheduled from the next span's threshold and pushed back until that span
                    // starts.
                    if(nextAlertEntry != null && nextAlertEntry.getAlertType().isEnabled()){
                        int alertTimeInSeconds = (int)(nextAlertEntry.getValue() - minutesAgo)*60;
                        int missedStart = nextAlertEntry.getStart();
                        if (nextAlertEntry.getStart() < alertEntry.getStart()) {
                            missedStart += 1440;
                        }
                        // This is the minute of day at which the alert would fire, counted from
                        // the reading's time. It wraps to the next day when that is earlier than
                        // now.
                        int alertMinuteOfDay = Utils.minutesSinceMidNightLocalTime(new Date(currentBgReading.getTimestamp() + (alertTimeInSeconds * 1000)));
                        int nowMinuteOfDay = Utils.minutesSinceMidNightLocalTime(new Date());
                        if (alertMinuteOfDay < nowMinuteOfDay) {
                            alertMinuteOfDay += 1440;
                        }
                        // A night start at 1320, a reading at minute 830 and a night value of 60
                        // taken 10 minutes later give a delay of 3000 seconds and an alert minute
                        // of 880. That adds (1320 − 880) × 60 = 26400 seconds, for 29400 in all.
                        // If the alert would already fall inside the next span, nothing is added.
                        int secondsToNightReading = (missedStart - alertMinuteOfDay) > 0 ? (missedStart - alertMinuteOfDay) * 60 : 0;
                        alert.setAlertNeeded(true);
                        alert.setAlertBody("");
                        alert.setAlertTitle(BaseApplication.getContext().getString(R.string.missedReadingAlertTitle));
                        alert.setDelayInSeconds(alertTimeInSeconds + secondsToNightReading);
                        return alert;
                    }else{
                        alert.setAlertNeeded(false);
                        return alert;
                    }
                }
            }
            case calibration:
                if (alertEntry.getAlertType() .isEnabled() == false || calibration == null)
                {alert.setAlertNeeded(false); return alert;};


                // The value is in hours. A value of 12 fires once the calibration is more than
                // 43,200,000 ms old. Math.abs also counts a calibration timestamp in the future as
                // elapsed time.
                if (Math.abs(System.currentTimeMillis() - calibration.getTimeStamp()) > alertEntry.getValue() * 60 * 60 * 1000L) {

                    alert.setAlertNeeded(true);
                    alert.setAlertBody("");
                    alert.setAlertTitle(BaseApplication.getContext().getString(R.string.calibrationNeededAlertTitle));
                    return alert;
                } else{alert.setAlertNeeded(false); return alert;}
            case batterylow:
                if (alertEntry.getAlertType().isEnabled()==false)
                {alert.setAlertNeeded(false); return alert;};
                // Both the disabled and the enabled branch report no alert for this kind.
                alert.setAlertNeeded(false);
                return alert;


            case fastdrop:
                if(alertEntry.getAlertType().isEnabled()==false)
                {alert.setAlertNeeded(false); return alert;};

                if (currentBgReading == null || secondCurrentBgReading == null) {alert.setAlertNeeded(false); return alert;};

                // Only two readings less than 300,000 ms (5 minutes) apart are compared. A wider
                // gap never triggers a fast-change alert.
                if (currentBgReading.getTimestamp() - secondCurrentBgReading.getTimestamp() < 5 * 60 * 1000) {
                    if (currentBgReading.getCalculatedValue() == 0 || secondCurrentBgReading.getCalculatedValue() == 0)
                    {alert.setAlertNeeded(false); return alert;};

                    // A drop of more than the threshold alerts. A previous value of 150, a current
                    // value of 130 and a threshold of 15 give 20 > 15.
                    if (secondCurrentBgReading.getCalculatedValue() - currentBgReading.getCalculatedValue() > alertEntry.getValue()) {
                        alert.setAlertNeeded(true);
                        alert.setAlertBody(currentBgReading.unitizedDeltaString(secondCurrentBgReading, true, true,  UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()));
                        alert.setAlertTitle(createAlertTitleForBgReadingAlerts(currentBgReading,this));
                        return alert;
                    } else {alert.setAlertNeeded(false); return alert;}
                } else {alert.setAlertNeeded(false); return alert;}

            case fastrise:
                if(alertEntry.getAlertType().isEnabled()==false)
                {alert.setAlertNeeded(false); return alert;};

                if (currentBgReading == null || secondCurrentBgReading == null) {alert.setAlertNeeded(false); return alert;};

                if (currentBgReading.getTimestamp() - secondCurrentBgReading.getTimestamp() < 5 * 60 * 1000) {
                    if (currentBgReading.getCalculatedValue() == 0 || secondCurrentBgReading.getCalculatedValue() == 0)
                    {alert.setAlertNeeded(false); return alert;};

                    // A rise of more than the threshold alerts. A previous value of 100, a current
                    // value of 120 and a threshold of 15 give 20 > 15.
                    if (currentBgReading.getCalculatedValue() - secondCurrentBgReading.getCalculatedValue() > alertEntry.getValue()) {
                        alert.setAlertNeeded(true);
                        alert.setAlertBody(currentBgReading.unitizedDeltaString(secondCurrentBgReading, true, true,  UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl()));
                        alert.setAlertTitle(createAlertTitleForBgReadingAlerts(currentBgReading,this));
                        return alert;
                    } else {alert.setAlertNeeded(false); return alert;}
                } else {alert.setAlertNeeded(false); return alert;}
            default:
                alert.setAlertNeeded(false);
                return alert;
        }
    }

    /**
     * Builds a title of the form "<kind title> <value>" plus the slope arrow unless the reading
     * hides its slope. Kinds without a glucose-based title return an empty string before any value
     * is added.
     */
    private String createAlertTitleForBgReadingAlerts(BgReading currentBgReading, AlertKind currentAlertType){

        String returnString = "";
        switch (currentAlertType){
            case low:
                returnString+=BaseApplication.getContext().getString(R.string.lowAlertTitle);
                break;
            case high:
                returnString+=BaseApplication.getContext().getString(R.string.highAlertTitle);
                break;
            case verylow:
                returnString+=BaseApplication.getContext().getString(R.string.veryLowAlertTitle);
                break;
            case veryhigh:
                returnString+=BaseApplication.getContext().getString(R.string.veryHighAlertTitle);
                break;
            case missedreading:
            case calibration:
            case batterylow:
                return "";
            case fastdrop:
                returnString+=BaseApplication.getContext().getString(R.string.fastDropTitle);
                break;
            case fastrise:
                returnString+=BaseApplication.getContext().getString(R.string.fastRiseTitle);
                break;
        }

        // The value is converted to mmol/L or kept in mg/dL, according to the user's unit setting.
        returnString += " " + Utils.mgdlToMmolAndToString(UserDefaults.getSingleton().isBloodGlucoseUnitIsMgDl(),currentBgReading.getCalculatedValue());
        if(!currentBgReading.isHideSlope()){
            returnString = returnString + " " + currentBgReading.slopeArrow();
        }
        return returnString;
    }


    /**
     * True for the six kinds triggered by a glucose value or its change. Missed reading,
     * calibration and battery low return false.
     */
    public boolean createsImmediateNotificationWithBGReading(){
        switch (this){
            case low:
            case high:
            case verylow:
            case veryhigh:
            case fastdrop:
            case fastrise:
                return true;
            case missedreading:
            case calibration:
            case batterylow:
                return false;
        }
        return false;

    }

}
