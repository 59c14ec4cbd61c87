package com.obmetix.haruki03;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.obmetix.haruki03.connector.KEY;
import com.obmetix.haruki03.settings.CBSettings;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelecomManager;

import permissionserver.PermissionServer;

/**
 * The device's part of the jobs, which Robolectric leaves empty: installed apps, permission
 * definitions, process memory and ended calls; and the permission server from stubs/.
 */
public final class TestDevice {
	private static PermissionServer server;

	/** Starts the permission server from stubs/ once, serving permissions.json, and points KEY.api at it. */
	public static PermissionServer permissionServer() throws IOException {
		if (server == null) {
			server = new PermissionServer(Paths.get("stubs/server/permissions.json"));
		}
		server.serve(Paths.get("stubs/server/permissions.json"));
		KEY.api = server.url();
		return server;
	}

	/**
	 * Lets the app's worker threads finish and runs what they posted to the main thread, until
	 * neither is left.
	 */
	public static void settle() {
		for (int round = 0; round < 20; round++) {
			boolean joined = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("Thread-") && t != Thread.currentThread() && t.isAlive()) {
					try {
						t.join(10000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
					joined = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!joined) {
				return;
			}
		}
	}

	/** Launches the home screen with the privacy policy already agreed to, once its start-up work is done. */
	public static MainActivity startHome() {
		CBSettings.vAgreePrivacyPolicy(app());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs an app requesting these permissions (short names), with a bitmap icon. */
	public static void installApp(String packageName, String label, boolean system, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.requestedPermissions = new String[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			info.requestedPermissions[i] = "android.permission." + permissions[i];
		}
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.installPackage(info);
		pm.setApplicationIcon(packageName, new BitmapDrawable(app().getResources(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** The platform's definitions of these permissions, which Robolectric leaves out. */
	public static void definePermissions(String... names) {
		for (String name : names) {
			PermissionInfo info = new PermissionInfo();
			info.name = "android.permission." + name;
			shadowOf(app().getPackageManager()).addPermissionInfo(info);
		}
	}

	/** Answers getProcessMemoryInfo, which Robolectric answers with null, from privateDirtyKb. */
	@Implements(ActivityManager.class)
	public static class MemoryShadow extends ShadowActivityManager {
		public static final Map<Integer, Integer> privateDirtyKb = new HashMap<Integer, Integer>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				Integer kb = privateDirtyKb.get(pids[i]);
				infos[i].otherPrivateDirty = kb == null ? 0 : kb;
			}
			return infos;
		}
	}

	/** Records TelecomManager.endCall, which Robolectric lets pass unrecorded. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		public static int endedCalls;

		@Implementation
		public boolean endCall() {
			endedCalls++;
			return true;
		}
	}
}
