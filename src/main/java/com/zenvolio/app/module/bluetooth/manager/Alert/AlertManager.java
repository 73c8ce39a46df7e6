/*
 * Decides which glucose alerts fire and when, and keeps snooze state for each alert kind.
 * checkAlerts reads the two newest BG readings and the active sensor's last calibration. It walks
 * fixed groups of alert kinds through checkAlertGroupAndFire and checkAlertAndFire, then ends with
 * the missed-reading check. For each kind, the AlertEntry in force now and the kind's alertNeeded
 * result decide whether Notifications sends an alert at once or after a delay held on a
 * main-looper Handler. The snooze map, filled once in the private constructor, is shared by these
 * checks, the snooze picker and unSnooze.
 */
package com.zenvolio.app.module.bluetooth.manager.Alert;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenvolio.app.R;
import com.zenvolio.app.module.bluetooth.manager.DialogManager;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.model.alert.AlertNeeded;
import com.zenvolio.app.module.bluetooth.model.alert.SnoozeParameters;
import com.zenvolio.app.module.bluetooth.model.database.AlertEntry;
import com.zenvolio.app.module.bluetooth.model.database.BgReading;
import com.zenvolio.app.module.bluetooth.model.database.Calibration;
import com.zenvolio.app.module.bluetooth.model.database.Sensor;
import com.zenvolio.app.module.bluetooth.utils.UserDefaults;
import com.zenvolio.app.module.bluetooth.utils.Utils;
import com.zenvolio.core.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertManager {

    private static final String TAG = AlertManager.class.getSimpleName();

    /**
     * Read and written by the double-checked locking in getInstance. volatile makes a thread that
     * sees it non-null also see the fully constructed manager.
     */
    static volatile AlertManager m_instance = null;

    private String snoozeActionIdentifier = "snoozeActionIdentifier";
    private String snoozeCategoryIdentifier = "snoozeCategoryIdentifier";

    /**
     * Keyed by AlertKind.getType(), with one SnoozeParameters per kind created in the constructor.
     * The checks read these same objects, and snooze and unSnooze change them.
     */
    private Map<Integer, SnoozeParameters> snoozeParameters = new HashMap<>();

    /**
     * Filled by initAlertNotificationIdentiferArray with each AlertKind's notification identifier.
     */
    private List<String> alertNotificationIdentifers = new ArrayList<>();

    /** Alerts waiting for their delay, each message's obj its AlertKind. */
    private final Handler delayedAlerts = new Handler(Looper.getMainLooper());

    /**
     * Paired by index with snoozeValueStrings to build the picker: index 11 holds 60, shown as "1
     * hour", and the last value, 10080, is seven days of minutes.
     */
    private List<Integer> snoozeValueMinutes = Arrays.asList(
            5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 75, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 1440, 10080);// to change also the snoozeValueStrings if changed here
    /**
     * Arrays.asList gives a fixed-size list that still allows set, which the constructor uses to
     * localize each entry in place.
     */
    private List<String> snoozeValueStrings = Arrays.asList(
            "5 minutes",
            "10 minutes",
            "15 minutes",
            "20 minutes",
            "25 minutes",
            "30 minutes",
            "35 minutes",
            "40 minutes",
            "45 minutes",
            "50 minutes",
            "55 minutes",
            "1 hour",
            "1 hour 15 minutes",
            "1,5 hours",
            "2 hours",
            "2,5 hours",
            "3 hours",
            "4 hours",
            "5 hours",
            "6 hours",
            "7 hours",
            "8 hours",
            "9 hours",
            "10 hours",
            "1 day",
            "1 week");

    private static final long[] vibratePattern = {0, 1000, 300, 1000, 300, 1000};
    private String applicationManagerKeyStopPlayingSound = "AlertManager-stopplayingsound";

    /**
     * Runs once, from getInstance. BaseApplication's context must already be available, since the
     * string resources and the broadcast registration both use it.
     */
    private AlertManager() {
        // loop through the alert types and create snooze parameters record
        AlertKind[] alertKinds = AlertKind.values();
        int length = alertKinds.length;
        for (int i = 0; i < length; i++) {
            snoozeParameters.put(alertKinds[i].getType(), new SnoozeParameters());
        }

        // update localized snoozevalues
        int i = 0;
        // The index i walks alongside the for-each so that set replaces the entry just read. set
        // does not change the list's structure, so the iteration is not disturbed.
        for (String str : snoozeValueStrings) {
            // "hours" is replaced before "hour". In the other order, "2 hours" would become the
            // localized hour word followed by a stray "s". Mixed entries such as "1 hour 15
            // minutes" get both replacements.
            snoozeValueStrings.set(i, str.replace("minutes", BaseApplication.getContext().getString(R.string.common_minutes)).replace("hours", BaseApplication.getContext().getString(R.string.common_hours)).replace("hour", BaseApplication.getContext().getString(R.string.common_hour)).replace("day", BaseApplication.getContext().getString(R.string.common_day)).replace("week", BaseApplication.getContext().getString(R.string.common_week)));
            i++;
        }

        // initialize the alertnotificationsidentifers array with the values from AlertKind
        initAlertNotificationIdentiferArray();

        // Registers the missed-reading receiver after the snooze map is filled, since that
        // receiver runs checkAlertAndFire, which reads the map.
        addObservers();

    }

    /**
     * Double-checked lazy creation. The unsynchronized read skips locking once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two managers.
     */
    public static AlertManager getInstance() {
        if (m_instance == null) {
            synchronized (AlertManager.class) {
                if (m_instance == null) {
                    m_instance = new AlertManager();
                }
            }
        }

        return m_instance;
    }

    /**
     * Checks each group of alerts against the two latest readings and fires the first needed alert, then checks the missedreading alert.
     * <br>Nothing is checked if the latest reading is older than maxAgeOfAlertResultsInSeconds.
     *
     * @return returnValue to indicate if a fired alert group contains an alert that creates an immediate notification with the BG reading
     */
    public boolean checkAlerts(double maxAgeOfAlertResultsInSeconds) {
        // Set to 1 when a fired group holds a kind that creates an immediate notification. It is
        // turned into the boolean result at each return.
        int returnValue = 0;
        BgReading latestReading = null;
        BgReading secondLatestReading = null;

        // Asks for at most two readings. Index 0 is used as the latest and index 1 as the second
        // latest, so the list is taken to be newest first.
        List<BgReading> latestReadings = BgReading.getLatestBgReadings(2, null, null, true, false);

        // get an optional activeSensor, we will need it when checking alerts
        Sensor activeSensor = Sensor.getActiveSensor();
        Calibration lastCalibration = null;

        // Without an active sensor, lastCalibration stays null and is passed as null to every
        // alertNeeded call.
        if (activeSensor != null) {
            lastCalibration = Calibration.lastCalibrationForActiveSensor(activeSensor);
        }

        if (latestReadings.size() > 0) {
            // assign latestReading
            latestReading = latestReadings.get(0);

            // if the age of latest reading is too old, then don't continue
            if (Math.abs(latestReading.getTimestamp() - System.currentTimeMillis()) >= maxAgeOfAlertResultsInSeconds * 1000) {
                return (returnValue != 0);
            }

            // assign secondlatestReading
            if (latestReadings.size() > 1) {
                // With a single reading, secondLatestReading stays null and is passed on as null.
                secondLatestReading = latestReadings.get(1);
            }

            // check each group of alerts
            AlertKind[][] alertKindGroups = new AlertKind[][]{
                    new AlertKind[]{AlertKind.fastdrop},
                    new AlertKind[]{AlertKind.verylow, AlertKind.low},
                    new AlertKind[]{AlertKind.fastrise},
                    new AlertKind[]{AlertKind.veryhigh, AlertKind.high},
                    new AlertKind[]{AlertKind.calibration},
                    new AlertKind[]{AlertKind.batterylow}
            };

            // Example: if low fires, returnValue becomes 1 when either verylow or low creates an
            // immediate notification, since the inner loop looks at each kind of the group.
            for (AlertKind[] alertKinds : alertKindGroups) {
                // if this group of AlertKinds returns true, then no more alerts to check
                if (checkAlertGroupAndFire(alertKinds, latestReading, secondLatestReading, lastCalibration)) {
                    for (AlertKind alertKind : alertKinds) {
                        if (alertKind.createsImmediateNotificationWithBGReading() == true)
                            returnValue = 1;
                    }

                    break;
                }
            }

            // check alert missedreading
            checkAlertAndFire(AlertKind.missedreading, latestReading, secondLatestReading, lastCalibration);
        }

        return (returnValue != 0);
    }

    /**
     * The constructor fills an entry for each AlertKind type. The exception covers a key with no
     * entry, and callers in this class catch it and log it.
     */
    public SnoozeParameters getSnoozeParameters(AlertKind alertKind) throws Exception {
        SnoozeParameters snoozeParameter = null;

        // get AlertKinds out of snoozeParameters, there has to be one for each AlertKind
        if ((snoozeParameter = snoozeParameters.get(alertKind.getType())) == null) {
            throw new Exception("in snoozeParameters(alertKind: AlertKind) -> SnoozeParameters, failed to get snoozeparameters for alertKind");
        }

        return snoozeParameter;
    }

    /**
     * A failed lookup is logged and swallowed, so unSnooze does not throw.
     */
    public void unSnooze(AlertKind alertKind) {
        try {
            getSnoozeParameters(alertKind).unSnooze();
        } catch (Exception x) {
            Log.e(TAG, x.toString());

        }
    }

    /**
     * Builds one picker item per snooze option and opens the list picker with the kind's current
     * snooze period as default. On confirm, the chosen minutes snooze the kind through its shared
     * SnoozeParameters, then actionHandler.onFinished runs. actionHandler may be null.
     */
    public void createPickerViewData(FragmentActivity fragmentActivity, final AlertKind alertKind, final ActionHandler actionHandler) {
        List<DialogManager.ListPickerFragment.ListPickerItem> listPickerItems = new ArrayList<>();

        // add snoozevalues
        for (int i = 0; i < snoozeValueMinutes.size(); i++) {
            Integer minutes = snoozeValueMinutes.get(i);
            String timeString = snoozeValueStrings.get(i);

            DialogManager.ListPickerFragment.ListPickerItem listPickerItem = new DialogManager.ListPickerFragment.ListPickerItem();
            listPickerItem.setValue(minutes);
            listPickerItem.setText(timeString);

            listPickerItems.add(listPickerItem);

        }

        // set default value, current snooze period
        int defaultValue = AlertEntry.getCurrentAndNextAlertEntry(alertKind, new Date()).getCurrentEntry().getAlertType().getSnoozeperiod();

        DialogManager.getListItem(fragmentActivity, listPickerItems, defaultValue, new DialogManager.CompletedHandler() {
            @Override
            public void onCancel() {
                if (actionHandler != null) {
                    actionHandler.onCancel();
                }
            }

            @Override
            public void onConfirm(Object ret) {
                try {
                    // ret is the value of the chosen item, which is the Integer minutes set above.
                    // If the lookup fails, the error is logged and onFinished is not called.
                    getSnoozeParameters(alertKind).snooze((Integer) ret);

                    if (alertKind == AlertKind.missedreading) {
                    }
                    if (actionHandler != null) {
                        actionHandler.onFinished();
                    }
                } catch (Exception x) {
                    Log.e(TAG, x.toString());

                }
            }
        });
    }

    /**
     * Tries the kinds in order and returns true at the first that fires. A kind that did not fire
     * and is snoozed ends the group with false: with verylow snoozed, low is not checked either,
     * and the caller moves on to the next group.
     */
    private boolean checkAlertGroupAndFire(AlertKind[] alertKinds, BgReading latestReading, BgReading secondLatestReading, Calibration lastCalibration) {
        for (AlertKind alertKind : alertKinds) {
            if (checkAlertAndFire(alertKind, latestReading, secondLatestReading, lastCalibration)) {
                return true;
            } else {
                try {
                    SnoozeParameters snoozeParameters = getSnoozeParameters(alertKind);

                    // if it was snoozed, we don't continue with next alert type
                    if (snoozeParameters.getSnoozeValue().isSnoozed()) {
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());

                }

            }
        }

        return false;
    }

    /**
     * Returns true when the alert is needed, even if its notification is sent later. Snoozed kinds
     * listed in the switch return false before their alert entry is read. Any other kind reaches
     * the default branch and is checked as if it were not snoozed.
     */
    private boolean checkAlertAndFire(AlertKind alertKind, BgReading latestReading, BgReading secondLatestReading, Calibration lastCalibration) {
        SnoozeParameters snoozeParameters = null;
        try {
            snoozeParameters = getSnoozeParameters(alertKind);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // A kind without snooze parameters is treated as not firing.
            return false;
        }

        if (snoozeParameters != null && snoozeParameters.getSnoozeValue() != null) {
            // if this alert is snoozed, no further check
            if (snoozeParameters.getSnoozeValue().isSnoozed()) {
                switch (alertKind) {
                    case missedreading: {
                        if (snoozeParameters.getSnoozePeriodInMinutes() > 0 && snoozeParameters.getSnoozeTimeStamp() != null) {
                            long snoozeTimeStamp = snoozeParameters.getSnoozeTimeStamp().getTime();
                            long timeStampNextSnoozeAlert = snoozeTimeStamp + snoozeParameters.getSnoozePeriodInMinutes() * 60 * 1000;

                            long secInterval = (timeStampNextSnoozeAlert - System.currentTimeMillis()) / 1000;
                        }
                    }
                    return false;
                    case calibration:
                    case batterylow:
                    case low:
                    case high:
                    case verylow:
                    case veryhigh:
                    case fastdrop:
                    case fastrise:
                        return false;
                    default: {
                    }
                    break;
                }
            }
        }

        // get the current and next alert entry for this alert kind
        AlertEntry.AlertEntryLink alertEntryLink = AlertEntry.getCurrentAndNextAlertEntry(alertKind, new Date());

        // alertNeeded receives both entries, the two readings and the calibration (the second
        // reading and the calibration may be null). Its result says whether to alert and how many
        // seconds to wait.
        AlertNeeded checkAlert = alertKind.alertNeeded(alertEntryLink.getCurrentEntry(), alertEntryLink.getNextAlertEntry(), latestReading, secondLatestReading, lastCalibration);
        boolean needed = checkAlert.isAlertNeeded();
        int delay = checkAlert.getDelayInSeconds();

        // A negative delay is handled as no delay, so the notification is sent at once.
        if (0 > delay) delay = 0;
        // A newer check puts off an alert of this kind that still waits for its delay.
        delayedAlerts.removeCallbacksAndMessages(alertKind);

        if (needed) {
            alertEntryLink.getCurrentEntry().getAlertType();

            if (delay > 0 && alertEntryLink.getNextAlertEntry() != null) {
                // Integer division: 150 s gives 2 minutes.
                int delayInMinutes = delay / 60;
                // Entry starts are minutes since midnight, as the comparison with
                // minutesSinceMidNightLocalTime below shows.
                int endTime = alertEntryLink.getNextAlertEntry().getStart();
                // Example: the current entry starts at 1320 (22:00) and the next at 60 (01:00).
                // endTime becomes 1500, so it compares correctly with a time that runs past 1440.
                if (alertEntryLink.getNextAlertEntry().getStart() < alertEntryLink.getCurrentEntry().getStart()) {
                    // the next alert entry has time after midnight
                    // 1440 is minutes in day (24 x 60)
                    endTime = alertEntryLink.getNextAlertEntry().getStart() + 1440;
                }
                // Tests whether now plus the delay runs past the start of the next entry, for
                // example 1430 + 90 = 1520 > 1500.
                if (Utils.minutesSinceMidNightLocalTime(new Date()) + delayInMinutes > endTime) {
                    alertEntryLink.getNextAlertEntry().getAlertType();
                }
            }

            // A notification is sent for every needed alert, once its delay (the missed reading's)
            // has passed; returning true stops the rest of the group.
            if (delay > 0) {
                // The Runnable becomes the message callback, so the handler runs it and uses obj
                // only as the token for cancellation.
                Message message = Message.obtain(delayedAlerts, new Runnable() {
                    @Override
                    public void run() {
                        // checkAlert is the result captured when the message was scheduled, so the
                        // delayed notification uses that result.
                        Notifications.sendNotification(BaseApplication.getContext(), checkAlert);
                    }
                });
                message.obj = alertKind;
                // The 1000L makes the product a long. delay * 1000 as an int would overflow once
                // delay passes 2147483 seconds.
                delayedAlerts.sendMessageDelayed(message, delay * 1000L);
            } else {
                Notifications.sendNotification(BaseApplication.getContext(), checkAlert);
            }
            return true;
        }

        return false;
    }


    /// initialize the alertnotificationsidentifers array with the notification identifier of each AlertKind
    private void initAlertNotificationIdentiferArray() {
        // Cleared first so a repeated call does not duplicate identifiers. The list then follows
        // the order of AlertKind.values().
        alertNotificationIdentifers.clear();

        for (AlertKind alertKind : AlertKind.values()) {
            alertNotificationIdentifers.add(alertKind.getNotificationIdentifier());
        }
    }

    /**
     * Registers with the app's LocalBroadcastManager for the action "missedReadingAlertChanged",
     * so onReceive runs on the main thread. It acts only when UserDefaults' flag is set, and then
     * clears the flag.
     */
    private void addObservers() {
        // if value of UserDefaults.getSingleton().isMissedReadingAlertChanged() then recalculate the alert
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (UserDefaults.getSingleton().isMissedReadingAlertChanged()) {
                    // get the last BgReading

                    List<BgReading> latestReading = BgReading.getLatestBgReadings(1, null, null, true, false);
                    if (latestReading != null && latestReading.size() > 0) {
                        // cancel existing missedreading notification

                        NotificationManager notificationManager = (NotificationManager) BaseApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // The missed-reading notification is cancelled by the kind's type, so it
                        // is removed only if it was posted under that id.
                        notificationManager.cancel(AlertKind.missedreading.getType());
                        // Re-checked with just the newest reading and no second reading or
                        // calibration. checkAlertAndFire first drops any pending missed-reading
                        // alert before it may schedule a new one.
                        checkAlertAndFire(AlertKind.missedreading, latestReading.get(0), null, null);
                    }

                    // Cleared even when there are no readings, so the change is not acted on again
                    // until the flag is set again.
                    UserDefaults.getSingleton().setMissedReadingAlertChanged(false);
                }
            }
        }, new IntentFilter("missedReadingAlertChanged"));
    }

    /**
     * Callback for createPickerViewData. onCancel runs when the picker is dismissed, and
     * onFinished runs after the chosen snooze has been applied.
     */
    public abstract static class ActionHandler {

        public abstract void onCancel();

        public abstract void onFinished();

    }
}
