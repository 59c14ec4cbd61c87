/*
 * Builds one ProcessInfo for each running app process that ActivityManager reports. Each entry
 * gets its private dirty memory, which is looked up by pid. PackageManager looks up its icon,
 * label and system flag by process name. If that lookup fails, the launcher icon and the process
 * name are used instead.
 */
package com.obmetix.haruki03.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.obmetix.haruki03.R;
import com.obmetix.haruki03.adapters.rows.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessInfoProvider {

	public static List<ProcessInfo> getProcessInfo(Context context) {
		// 1.獲取activity manager
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		// 2.獲取正在執行app的運行程序
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();

		List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();

		// Each reported process yields exactly one ProcessInfo, in the order ActivityManager
		// returns them.
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) {
			ProcessInfo processInfo = new ProcessInfo();
			// 獲取包名
			String packageName = runningAppProcessInfo.processName;
			// 設置包名
			processInfo.setPackageName(packageName);
			// 拿到指定進程的記憶體訊息,傳遞到的參數是個數組
			Debug.MemoryInfo[] memoryInfo = am
					.getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid });
			// getTotalPrivateDirty reports kilobytes, so the product is bytes. For example, 2048
			// kB becomes 2,097,152.
			long momryTotal =  memoryInfo[0].getTotalPrivateDirty() * 1024;
			processInfo.setMomeryUsed(momryTotal);
			try {
				// 根據包名獲取應用訊息
				ApplicationInfo applicationInfo = pm
						.getApplicationInfo(packageName, 0);
				// 獲取圖示
				Drawable icon = applicationInfo.loadIcon(pm);
				processInfo.setIcon(icon);

				// 獲取名稱
				String name = applicationInfo.loadLabel(pm).toString();
				processInfo.setName(name);

				// 判斷應用是否用戶程序
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// 用戶程序
					processInfo.setUserProcess(true);
				} else {
					// 系統程序
					processInfo.setUserProcess(false);
				}

			} catch (PackageManager.NameNotFoundException e) {
				// 如果出現異常的話, 直接拿到包名,而且套用程式裝圖示即可
				processInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
				processInfo.setName(packageName);
				e.printStackTrace();
			}

			// The entry is added whether or not the package lookup succeeded.
			processInfos.add(processInfo);
		}

		return processInfos;
	}
}
