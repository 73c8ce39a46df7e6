/*
 * Holds one alert decision filled through setters, with no logic of its own. It is Serializable,
 * so every field must be serializable too. AlertKind is an enum, so it serializes by constant
 * name, and the other fields are strings and primitives.
 */
package com.zenvolio.app.module.bluetooth.model.alert;

import java.io.Serializable;

/**
 * Whether an alert kind fires for the latest readings, with the notification's title and body
 * and how long it may wait (seconds).
 */
public class AlertNeeded implements Serializable {

    private AlertKind alertKind;
    private boolean alertNeeded;
    private String alertTitle;
    private String alertBody;
    /**
     * Seconds, not the minutes used by AlertType's snooze period.
     */
    private int delayInSeconds;

    public AlertKind getAlertKind() {
        return alertKind;
    }

    public void setAlertKind(AlertKind alertKind) {
        this.alertKind = alertKind;
    }

    public boolean isAlertNeeded() {
        return alertNeeded;
    }

    public void setAlertNeeded(boolean alertNeeded) {
        this.alertNeeded = alertNeeded;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public int getDelayInSeconds() {
        return delayInSeconds;
    }

    public void setDelayInSeconds(int delayInSeconds) {
        this.delayInSeconds = delayInSeconds;
    }
}
