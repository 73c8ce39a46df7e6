package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.zenvolio.app.module.bluetooth.model.alert.AlertKind;
import com.zenvolio.app.module.bluetooth.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One rule of an alert kind: from its start (minutes after midnight) until the next entry's
 * start, the kind compares with its value and behaves as its alert type. Each kind has at least
 * one entry, made from the kind's default value.
 */
@Table(name = "AlertEntry", id = "_id")
public class AlertEntry extends Model {

	@Column(name = "alertkind", index = true)
	private int alertkind;
	@Column(name = "start")
	private int start;
	@Column(name = "value")
	private int value;
	@Column(name = "alertType")
	private AlertType alertType;

	/** The entry in force at a time and the one after it, or null when the kind has one entry. */
	public static class AlertEntryLink {
		private final AlertEntry currentEntry;
		private final AlertEntry nextAlertEntry;

		AlertEntryLink(AlertEntry currentEntry, AlertEntry nextAlertEntry) {
			this.currentEntry = currentEntry;
			this.nextAlertEntry = nextAlertEntry;
		}

		public AlertEntry getCurrentEntry() {
			return currentEntry;
		}

		public AlertEntry getNextAlertEntry() {
			return nextAlertEntry;
		}
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public AlertType getAlertType() {
		return alertType;
	}

	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}

	public void setAlertkind(int alertkind) {
		this.alertkind = alertkind;
	}

	/**
	 * The kind's entries by start; its default entry is made first when it has none.
	 */
	public static List<AlertEntry> getAllEntries(AlertKind alertKind) {
		List<AlertEntry> entries = new Select().from(AlertEntry.class).where("alertkind = ?", alertKind.getType()).orderBy("start").execute();
		if (entries.isEmpty()) {
			AlertEntry entry = new AlertEntry();
			entry.setAlertkind(alertKind.getType());
			entry.setValue(alertKind.defaultAlertValue());
			entry.setAlertType(AlertType.getDefaultAlertType());
			entry.save();
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * @return the number of entries of each kind, by the kind's type
	 */
	public static Map<Integer, Integer> getAllEntryCount() {
		Map<Integer, Integer> count = new HashMap<>();
		for (AlertKind kind : AlertKind.values())
			count.put(kind.getType(), getAllEntries(kind).size());
		return count;
	}

	public static int getEntryCount(AlertType alertType) {
		return new Select().from(AlertEntry.class).where("alertType = ?", alertType.getId()).execute().size();
	}

	/**
	 * The entry whose start is the latest not after the time of day (before the first start, the
	 * last entry, from the day before), and the entry after it.
	 */
	public static AlertEntryLink getCurrentAndNextAlertEntry(AlertKind alertKind, Date date) {
		List<AlertEntry> entries = getAllEntries(alertKind);
		int minutes = Utils.minutesSinceMidNightLocalTime(date);
		int current = entries.size() - 1;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getStart() <= minutes)
				current = i;
		}
		AlertEntry next = entries.size() > 1 ? entries.get((current + 1) % entries.size()) : null;
		return new AlertEntryLink(entries.get(current), next);
	}
}
