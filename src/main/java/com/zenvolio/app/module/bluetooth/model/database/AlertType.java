package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * How an alert behaves: whether it is on, vibrates, overrides mute, may be snoozed and for how
 * long (minutes), and its sound.
 */
@Table(name = "AlertType", id = "_id")
public class AlertType extends Model {

	@Column(name = "enabled")
	private boolean enabled;
	@Column(name = "name")
	private String name;
	@Column(name = "overridemute")
	private boolean overridemute;
	@Column(name = "snooze")
	private boolean snooze;
	@Column(name = "snoozeperiod")
	private int snoozeperiod;
	@Column(name = "soundname")
	private String soundname;
	@Column(name = "vibrate")
	private boolean vibrate;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOverridemute() {
		return overridemute;
	}

	public void setOverridemute(boolean overridemute) {
		this.overridemute = overridemute;
	}

	public boolean isSnooze() {
		return snooze;
	}

	public void setSnooze(boolean snooze) {
		this.snooze = snooze;
	}

	public int getSnoozeperiod() {
		return snoozeperiod;
	}

	public void setSnoozeperiod(int snoozeperiod) {
		this.snoozeperiod = snoozeperiod;
	}

	public void setSoundname(String soundname) {
		this.soundname = soundname;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	/**
	 * All types, the default one first made if there is none yet.
	 */
	public static List<AlertType> getAllAlertTypes() {
		getDefaultAlertType();
		return new Select().from(AlertType.class).orderBy("_id").execute();
	}

	/**
	 * The first type; made as "Default" (on, vibrating, snoozable for 60 minutes) when there is none.
	 */
	public static AlertType getDefaultAlertType() {
		AlertType type = new Select().from(AlertType.class).orderBy("_id").executeSingle();
		if (type == null) {
			type = new AlertType();
			type.setEnabled(true);
			type.setName("Default");
			type.setSnooze(true);
			type.setSnoozeperiod(60);
			type.setSoundname("");
			type.setVibrate(true);
			type.save();
		}
		return type;
	}
}
