/*
 * Persists one remembered Bluetooth device per hardware address; saving a second row with the same
 * address replaces the first. Besides connection and feature flags, a device can point to one row
 * in each of several hardware-specific tables. saveModel writes every linked row that is set
 * before the device itself, so each link column holds a saved row id. update only stamps the
 * change time and writes the device row. The live bleDevice object is not a column and is not
 * restored when the row is reloaded.
 */
package com.zenvolio.app.module.bluetooth.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.zenvolio.app.module.bluetooth.constants.ConstantsLibre;
import com.zenvolio.core.bluetooth.data.BleDevice;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name = "Device", id = "_id")
public class Device extends Model implements Serializable {

	@Column(name = "address", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	@Expose
	private String address;

	@Column(name = "name")
	@Expose
	private String name;

	@Column(name = "alias")
	@Expose
	private String alias;

	@Column(name = "shouldconnect")
	@Expose
	private boolean shouldconnect;

	@Column(name = "parameterUpdateNeededAtNextConnect")
	@Expose
	private boolean parameterUpdateNeededAtNextConnect;

	@Column(name = "webOOPEnabled")
	@Expose
	private boolean webOOPEnabled;

	@Column(name = "nonFixedSlopeEnabled")
	@Expose
	private boolean nonFixedSlopeEnabled;

	@Column(name = "lastChangeTimeStamp")
	@Expose
	private long lastChangeTimeStamp;

	@Column(name = "iid")
	@Expose
	private Long iid;

	@Column(name = "rid")
	@Expose
	private Long rid;

	/**
	 * Each hardware link is declared ON DELETE CASCADE, so where SQLite enforces foreign keys,
	 * deleting the linked row also deletes this device.
	 */
	@Column(name = "watlaa", onDelete = Column.ForeignKeyAction.CASCADE)
	private Watlaa watlaa;

	@Column(name = "bubble", onDelete = Column.ForeignKeyAction.CASCADE)
	private Bubble bubble;

	@Column(name = "miaoMiao", onDelete = Column.ForeignKeyAction.CASCADE)
	private MiaoMiao miaoMiao;

	@Column(name = "blueReader", onDelete = Column.ForeignKeyAction.CASCADE)
	private BlueReader blueReader;

	@Column(name = "dexcomG5", onDelete = Column.ForeignKeyAction.CASCADE)
	private DexcomG5 dexcomG5;

	@Column(name = "droplet", onDelete = Column.ForeignKeyAction.CASCADE)
	private Droplet droplet;

	@Column(name = "blucon", onDelete = Column.ForeignKeyAction.CASCADE)
	private Blucon blucon;

	@Column(name = "gNSEntry", onDelete = Column.ForeignKeyAction.CASCADE)
	private GNSEntry gNSEntry;

	@Column(name = "m5Stack", onDelete = Column.ForeignKeyAction.CASCADE)
	private M5Stack m5Stack;

	@Column(name = "dexcomG4", onDelete = Column.ForeignKeyAction.CASCADE)
	private DexcomG4 dexcomG4;

	private BleDevice bleDevice;

	/**
	 * ActiveAndroid builds loaded rows through this no-argument constructor, so a loaded device's
	 * column fields come only from the stored columns.
	 */
	public Device() {

	}

	/**
	 * New devices start marked to connect, with no pending parameter update, and take the web and
	 * slope flags from the ConstantsLibre defaults.
	 */
	public Device(String address, String name, String alias) {
		this.address = address;
		this.name = name;
		this.alias = alias;
		shouldconnect = true;
		parameterUpdateNeededAtNextConnect = false;
		webOOPEnabled = ConstantsLibre.defaultWebOOPEnabled;
		nonFixedSlopeEnabled = ConstantsLibre.defaultNonFixedSlopeEnabled;
	}

	public BleDevice getBleDevice() {
		return bleDevice;
	}

	public void setBleDevice(BleDevice bleDevice) {
		this.bleDevice = bleDevice;
	}

	public void setIid(Long iid) {
		this.iid = iid;
	}

	public void setRid(Long rid) {
		this.rid = rid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNonFixedSlopeEnabled(boolean nonFixedSlopeEnabled) {
		this.nonFixedSlopeEnabled = nonFixedSlopeEnabled;
	}

	public void setWebOOPEnabled(boolean webOOPEnabled) {
		this.webOOPEnabled = webOOPEnabled;
	}

	public Watlaa getWatlaa() {
		return watlaa;
	}

	public void setWatlaa(Watlaa watlaa) {
		this.watlaa = watlaa;
	}

	public Bubble getBubble() {
		return bubble;
	}

	public void setBubble(Bubble bubble) {
		this.bubble = bubble;
	}

	public MiaoMiao getMiaoMiao() {
		return miaoMiao;
	}

	public void setMiaoMiao(MiaoMiao miaoMiao) {
		this.miaoMiao = miaoMiao;
	}

	public BlueReader getBlueReader() {
		return blueReader;
	}

	public void setBlueReader(BlueReader blueReader) {
		this.blueReader = blueReader;
	}

	public void setLastChangeTimeStamp(long lastChangeTimeStamp) {
		this.lastChangeTimeStamp = lastChangeTimeStamp;
	}

	/**
	 * Returns the id from the device's own save. Linked rows are saved first because the device
	 * stores their ids.
	 */
	public Long saveModel() {
		if (dexcomG5 != null) {
			dexcomG5.save();
		}
		if (watlaa != null) {
			watlaa.save();
		}
		if (m5Stack != null) {
			m5Stack.save();
		}
		if (bubble != null) {
			bubble.save();
		}
		if (miaoMiao != null) {
			miaoMiao.save();
		}
		if (gNSEntry != null) {
			gNSEntry.save();
		}
		if (blueReader != null) {
			blueReader.save();
		}
		if (droplet != null) {
			droplet.save();
		}
		if (blucon != null) {
			blucon.save();
		}
		if (dexcomG4 != null) {
			dexcomG4.save();
		}
		return super.save();
	}

	/**
	 * Calls the inherited save, not saveModel, so linked hardware rows are not written by this
	 * call.
	 */
	public void update() {
		setLastChangeTimeStamp(System.currentTimeMillis());
		save();
	}

	/**
	 * Returns every stored device, with no ordering applied.
	 */
	public static List<Device> getDevices() {
		return new Select().from(Device.class).execute();
	}

}
