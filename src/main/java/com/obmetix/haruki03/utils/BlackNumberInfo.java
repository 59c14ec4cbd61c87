package com.obmetix.haruki03.utils;

/**
 * A blocked number and its mode: "1" blocks calls, "2" blocks SMS.
 */
public class BlackNumberInfo {
	private String number;
	private String mode;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
