/*
 * Wraps one package name flagged by a scan, which ScanResultAdapter uses for the row's icon, name
 * and uninstall target.
 */
package com.obmetix.haruki03.adapters;

/**
 * Content item in the scan result.
 */
public class ScanResultItem {

	private String strPackPer;

	public ScanResultItem(String _strPackPer) {
		strPackPer = _strPackPer;
	}

	public String getStrPackPer() {
		return strPackPer;
	}

	public void setStrPackPer(String _strPackPer) {
		strPackPer = _strPackPer;
	}

}
