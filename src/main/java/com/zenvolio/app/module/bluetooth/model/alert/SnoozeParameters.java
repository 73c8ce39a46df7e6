/*
 * Tracks a single snooze: its length in minutes and when it started. getSnoozeValue reports
 * whether the snooze is still active and how many seconds remain. Once the period has passed, it
 * also clears the stored snooze, so reading the state can change it.
 */
package com.zenvolio.app.module.bluetooth.model.alert;

import java.util.Date;

public class SnoozeParameters {
    private int snoozePeriodInMinutes;
    private Date snoozeTimeStamp;

    /**
     * Starts the snooze now and replaces any snooze already running.
     */
    public void snooze(int minutes) {
        this.snoozePeriodInMinutes = minutes;
        this.snoozeTimeStamp = new Date();
    }

    public int getSnoozePeriodInMinutes() {
        return snoozePeriodInMinutes;
    }

    public Date getSnoozeTimeStamp() {
        return snoozeTimeStamp;
    }

    public void unSnooze() {
        this.snoozePeriodInMinutes = 0;
        this.snoozeTimeStamp = null;
    }

    public SnoozeValue getSnoozeValue()
    {
        SnoozeValue returnValue = new SnoozeValue();
        if (this.snoozeTimeStamp != null && this.snoozePeriodInMinutes > 0) {
            // A 30-minute snooze started 10 minutes ago has 1800000 − 600000 = 1200000 ms left,
            // reported as 1200 seconds. Because the test is strict, at the exact end the snooze
            // still counts as active, with 0 seconds remaining.
            if (this.snoozeTimeStamp.getTime() + this.snoozePeriodInMinutes * 60 * 1000 < System.currentTimeMillis()) {
                unSnooze();
                returnValue.setSnoozed(false);
                returnValue.setRemainingSeconds(0);
                return returnValue;
            } else {
                returnValue.setSnoozed(true);
                returnValue.setRemainingSeconds((int)((this.snoozeTimeStamp.getTime() + this.snoozePeriodInMinutes * 60 * 1000 - System.currentTimeMillis()) / 1000));
                return returnValue;
            }
        } else {
            returnValue.setSnoozed(false);
            returnValue.setRemainingSeconds(0);
            return returnValue;
        }
    }

    public static class SnoozeValue
    {
        private boolean isSnoozed;
        private int remainingSeconds;

        public boolean isSnoozed() {
            return isSnoozed;
        }

        public void setSnoozed(boolean snoozed) {
            isSnoozed = snoozed;
        }

        public int getRemainingSeconds() {
            return remainingSeconds;
        }

        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }
    }
}
