/*
 * Robolectric tests of the scan started from the home grid's first item. setUp starts the
 * permission server, defines three platform permissions, and installs a plain user app asking for
 * CAMERA and a system app asking for SEND_SMS; the expected lists show that neither is ever
 * flagged. Most tests then install riskier apps, open the home screen through
 * TestDevice.startHome, and call scan(). The tests check the outcome through the static
 * DialogScanResult.listResult and the rows, buttons and dialogs that the result list builds.
 */
package com.obmetix.haruki03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmetix.haruki03.adapters.ScanResultItem;
import com.obmetix.haruki03.connector.KEY;
import com.obmetix.haruki03.databases.AllowAppDB;
import com.obmetix.haruki03.dialogs.DialogScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permissionserver.PermissionServer;

/** Scan apps, scan result, package removed. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private static final String RISKY = "com.example.risky";
	private static final String CALLER = "com.example.caller";
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Points KEY.api at the served permissions.json, so the home screen's start-up update can
		// save a permission list and a version.
		TestDevice.permissionServer();
		TestDevice.definePermissions("SEND_SMS", "CALL_PHONE", "CAMERA");
		// The plain app's CAMERA and the system app's SEND_SMS never show up in a result list.
		TestDevice.installApp("com.example.plain", "Plain", false, "CAMERA");
		TestDevice.installApp("com.example.system", "System", true, "SEND_SMS");
	}

	/**
	 * Clicks grid position 0. The first settle waits for the scan's worker threads. Idling 500 ms
	 * of looper time runs the scan dialog's delayed posts, and the second settle waits for threads
	 * those posts start. Returns the latest dialog: the result dialog if one opened, otherwise the
	 * scan dialog.
	 */
	private Dialog scan() {
		((GridView) activity.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		TestDevice.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestDevice.settle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the static list that the result dialog is bound to, so rows removed by Ignore or by
	 * the package-removed receiver show up here at once.
	 */
	private static List<String> listed() {
		List<String> packages = new ArrayList<String>();
		for (ScanResultItem item : DialogScanResult.listResult) {
			packages.add(item.getStrPackPer());
		}
		return packages;
	}

	/**
	 * Binds a fresh row view at the package's index in listed(). The package must be listed,
	 * because indexOf gives -1 otherwise.
	 */
	private static View row(Dialog result, String packageName) {
		ListView lv = (ListView) result.findViewById(R.id.lvResultScan);
		return lv.getAdapter().getView(listed().indexOf(packageName), null, lv);
	}

	@Test
	public void scanIsRefusedUntilAnUpdateSavedAVersion() throws Exception {
		// A second server that is stopped at once leaves a URL that refuses connections. The
		// start-up update therefore fails and saves no version.
		PermissionServer closed = new PermissionServer(java.nio.file.Paths.get("stubs/server/permissions.json"));
		closed.stop();
		KEY.api = closed.url();
		activity = TestDevice.startHome();
		Dialog before = ShadowDialog.getLatestDialog();
		((GridView) activity.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		assertEquals("Press Update first to load the permission list", ShadowToast.getTextOfLatestToast());
		// The same dialog as before the click means the refused scan opened none.
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void scanFlagsOnlyRiskyUserAppsAndExplainsTheirPermissions() {
		TestDevice.installApp(RISKY, "Risky", false, "SEND_SMS", "CALL_PHONE");
		activity = TestDevice.startHome();
		Dialog result = scan();
		// The dialog that scan() returns is the one DialogScanResult keeps in mDialog.
		assertTrue(result == DialogScanResult.mDialog && result.isShowing());
		assertEquals(List.of(RISKY), listed());

		((ListView) result.findViewById(R.id.lvResultScan)).performItemClick(null, 0, 0);
		// Clicking the first row opens an alert. Its title is the app's label, and its message
		// pairs each requested permission with the explanation from the served list.
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Risky", shadowOf(details).getTitle().toString());
		String text = shadowOf(details).getMessage().toString();
		assertTrue(text, text.contains("SEND_SMS: Sends SMS, which may cost you money"));
		assertTrue(text, text.contains("CALL_PHONE: Calls numbers, which may cost you money"));
	}

	@Test
	public void scanWithNothingFlaggedOpensNoResult() {
		activity = TestDevice.startHome();
		Dialog scanDialog = scan();
		// Only the scan dialog holds the wave view, so it is still the latest dialog: no result
		// dialog opened.
		assertNotNull(scanDialog.findViewById(R.id.waterwaveprogress));
		assertTrue(scanDialog.isShowing());
	}

	@Test
	public void ignoredAppsAreStoredAndLeftOutOfLaterScans() {
		TestDevice.installApp(RISKY, "Risky", false, "SEND_SMS");
		TestDevice.installApp(CALLER, "Caller", false, "CALL_PHONE");
		activity = TestDevice.startHome();
		Dialog result = scan();
		assertEquals(2, listed().size());

		// Ignore drops the row from listResult at once and stores the package in AllowAppDB, whose
		// column 1 holds the package name.
		row(result, RISKY).findViewById(R.id.btnIgnore).performClick();
		assertEquals(List.of(CALLER), listed());
		assertEquals("The app is allowed and left out of later scans", ShadowToast.getTextOfLatestToast());
		AllowAppDB db = new AllowAppDB(activity);
		Cursor cursor = db.vGet();
		assertTrue(cursor.moveToFirst());
		assertEquals(RISKY, cursor.getString(1));
		cursor.close();
		db.close();

		result = scan();
		assertEquals(List.of(CALLER), listed());
		row(result, CALLER).findViewById(R.id.btnIgnore).performClick();

		// With both apps ignored, the scan finds nothing, shows the safe toast, and the latest
		// dialog is closed.
		result = scan();
		assertEquals("Your phone is safe", ShadowToast.getTextOfLatestToast());
		assertFalse(result.isShowing());
	}

	@Test
	public void scanBindsAppsWhoseIconIsDrawnAndLooksPastUndefinedPermissions() {
		// OWN_PERMISSION is not defined in setUp, so the scan must pass over it and still flag the
		// app for SEND_SMS.
		TestDevice.installApp(RISKY, "Risky", false, "OWN_PERMISSION", "SEND_SMS");
		// A GradientDrawable icon replaces installApp's bitmap, so binding the row and the gallery
		// must not depend on the icon being a bitmap.
		GradientDrawable drawn = new GradientDrawable();
		drawn.setSize(8, 8);
		shadowOf(TestDevice.app().getPackageManager()).setApplicationIcon(RISKY, drawn);
		activity = TestDevice.startHome();
		Dialog result = scan();
		assertEquals(List.of(RISKY), listed());
		assertNotNull(((ImageView) row(result, RISKY).findViewById(R.id.appIcon)).getDrawable());
		// The first shown dialog is the scan dialog, and each icon in its gallery must be bound.
		Gallery gallery = (Gallery) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.gallery);
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			assertNotNull(((ImageView) gallery.getAdapter().getView(i, null, gallery)).getDrawable());
		}
	}

	@Test
	public void backDuringTheScanOpensNoResult() {
		TestDevice.installApp(RISKY, "Risky", false, "SEND_SMS");
		activity = TestDevice.startHome();
		((GridView) activity.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		Dialog scanDialog = ShadowDialog.getLatestDialog();
		// tvLeft closes the scan dialog before its 500 ms pass, so no result dialog follows.
		scanDialog.findViewById(R.id.tvLeft).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestDevice.settle();
		assertTrue(scanDialog == ShadowDialog.getLatestDialog());
	}

	@Test
	public void uninstallAsksTheSystemToRemoveThePackage() {
		TestDevice.installApp(RISKY, "Risky", false, "SEND_SMS");
		activity = TestDevice.startHome();
		row(scan(), RISKY).findViewById(R.id.btnDelete).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
		assertEquals("package:" + RISKY, intent.getDataString());
	}

	@Test
	public void removedPackageLeavesTheOpenResultList() {
		TestDevice.installApp(RISKY, "Risky", false, "SEND_SMS");
		TestDevice.installApp(CALLER, "Caller", false, "CALL_PHONE");
		activity = TestDevice.startHome();
		scan();
		// The system hands the broadcast to the receivers that the manifest registers for it.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + RISKY));
		// Exactly one manifest receiver answers package removal. setClassName makes the intent
		// explicit so Robolectric delivers it to that receiver, and idle() runs its onReceive.
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(removed, 0);
		assertEquals(1, receivers.size());
		removed.setClassName(activity, receivers.get(0).activityInfo.name);
		activity.sendBroadcast(removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(CALLER), listed());
	}
}
