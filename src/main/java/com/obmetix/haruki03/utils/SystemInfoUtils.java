package com.obmetix.haruki03.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process count and memory figures of the device, read from ActivityManager.
 */
public class SystemInfoUtils {

	public static int getRunningProcessCount(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningAppProcesses().size();
	}

	/**
	 * Available memory in bytes.
	 */
	public static long getAvailableMemory(Context context) {
		return getMemoryInfo(context).availMem;
	}

	/**
	 * Total memory in bytes.
	 */
	public static long getTotalMemory(Context context) {
		return getMemoryInfo(context).totalMem;
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		return outInfo;
	}
}
