/*
 * Mutable holder for one row of the process list, set and read only through its getters and
 * setters with no checks; each field starts at null, 0 or false until a setter runs.
 */
package com.obmetix.haruki03.adapters.rows;

import android.graphics.drawable.Drawable;

/**
 * One running process as DialogKillProcess lists it, filled by ProcessInfoProvider.
 */
public class ProcessInfo {
	private String packageName;
	/**
	 * Label shown for the row; KillProcessTest expects the process name here when no installed
	 * package matches it.
	 */
	private String name;
	private Drawable icon;
	/**
	 * Memory used, in bytes.
	 */
	private long momeryUsed;
	/**
	 * Decides which section of the list the row falls under, user or system processes.
	 */
	private boolean userProcess;
	/**
	 * Selection state of the row; KillProcessTest expects it never to be set for the app's own
	 * process.
	 */
	private boolean checked;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getMomeryUsed() {
		return momeryUsed;
	}

	public void setMomeryUsed(long momeryUsed) {
		this.momeryUsed = momeryUsed;
	}

	public boolean isUserProcess() {
		return userProcess;
	}

	public void setUserProcess(boolean userProcess) {
		this.userProcess = userProcess;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
