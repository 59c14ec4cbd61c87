/*
 * Robolectric tests of the home screen: each starts MainActivity against the permission server
 * that setUp prepares, then checks the grid, the privacy policy dialog, the permission table in
 * VirusArrayDB with its stored version, the update button and the more-apps button. start calls
 * settle so the start-up download has finished before any assertion.
 */
package com.obmetix.haruki03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.obmetix.haruki03.adapters.MainItem;
import com.obmetix.haruki03.connector.KEY;
import com.obmetix.haruki03.databases.VirusArrayDB;
import com.obmetix.haruki03.settings.CBSettings;
import com.obmetix.haruki03.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permissionserver.PermissionServer;

/** Home screen, privacy policy, permission list update, more apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private PermissionServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so a test can make the server answer a different file through serve.
		server = TestDevice.permissionServer();
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestDevice.settle();
		return activity;
	}

	private static List<String> permissionRows() {
		// Column 1 holds the permission name; rows keep the cursor's order, and both cursor and
		// database are closed afterwards.
		VirusArrayDB db = new VirusArrayDB(TestDevice.app());
		Cursor cursor = db.vGet();
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return rows;
	}

	private Path serverFile(String version, String... names) throws Exception {
		// Writes a dbVersion plus one permissons entry per name with ids counting from 0;
		// serverFile("10", "CAMERA", "RECORD_AUDIO") gives ids 0 and 1.
		StringBuilder json = new StringBuilder("{\"dbVersion\":\"" + version + "\",\"permissons\":[");
		for (int i = 0; i < names.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"permissonId\":\"").append(i)
					.append("\",\"permissonName\":\"").append(names[i])
					.append("\",\"permissonInfoEN\":\"en\",\"permissonInfoVN\":\"vn\"}");
		}
		Path file = Files.createTempFile("permissions", ".json");
		Files.write(file, json.append("]}").toString().getBytes("UTF-8"));
		return file;
	}

	@Test
	public void homeScreenShowsTitleButtonsGridAndLoadedBanner() {
		MainActivity activity = start();
		assertEquals("Security", ((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		String[] labels = {"Scan apps", "Call blocker", "SMS blocker", "Kill process"};
		assertEquals(4, gv.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// BlockerTest and KillProcessTest open grid items 1, 2 and 3 by these positions.
			assertEquals(labels[i], ((MainItem) gv.getAdapter().getItem(i)).text);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void privacyPolicyAgreeIsStoredAndNotAskedAgain() {
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("http://policy.example/apps/harusecurity/privacy_policy.html",
				shadowOf((WebView) dialog.findViewById(R.id.wv)).getLastLoadedUrl());
		// The right button agrees: the dialog closes and the agreement is stored.
		dialog.findViewById(R.id.tvRight2).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(CBSettings.isAgreePrivacyPolicy(TestDevice.app()));

		start();
		// No new dialog appears on the second start, so the latest dialog is still the old object.
		assertTrue(dialog == ShadowDialog.getLatestDialog());
	}

	@Test
	public void privacyPolicyNoThanksFinishesAndAsksAgain() {
		MainActivity activity = start();
		// The left button declines: the activity finishes and nothing is stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvLeft2).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(CBSettings.isAgreePrivacyPolicy(activity));

		start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startFillsThePermissionTableAndVersion() {
		start();
		// The default served list gives version "1" and six rows, SEND_SMS first.
		assertEquals("1", Utils.getdbVersion(TestDevice.app()));
		assertEquals(6, permissionRows().size());
		assertEquals("SEND_SMS", permissionRows().get(0));
	}

	@Test
	public void updateReplacesRowsOnlyForAGreaterVersion() throws Exception {
		MainActivity activity = start();

		// Same version as the stored one, so the table and the version must stay as they are.
		server.serve(serverFile("1", "CAMERA"));
		activity.findViewById(R.id.tvLeft).performClick();
		TestDevice.settle();
		assertEquals(6, permissionRows().size());
		assertEquals("1", Utils.getdbVersion(activity));

		// A greater version replaces every row; the toast shows at once, before the download
		// settles.
		server.serve(serverFile("10", "CAMERA", "RECORD_AUDIO"));
		activity.findViewById(R.id.tvLeft).performClick();
		assertEquals("Updating the permission list", ShadowToast.getTextOfLatestToast());
		TestDevice.settle();
		assertEquals("10", Utils.getdbVersion(activity));
		List<String> rows = permissionRows();
		assertEquals(2, rows.size());
		// The last name in the file is expected first in the table.
		assertEquals("RECORD_AUDIO", rows.get(0));
	}

	@Test
	public void updateWithoutNetworkOnlyToasts() {
		MainActivity activity = start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network isInternetConnected answers false, so the click only toasts.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.tvLeft).performClick();
		assertEquals("No network connection, try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerLeavesTableAndVersionUntouched() throws Exception {
		// Started and stopped at once so its URL refuses connections; KEY.api is set before start,
		// so even the first download fails and the parser returns null.
		PermissionServer closed = new PermissionServer(serverFile("5", "CAMERA"));
		closed.stop();
		KEY.api = closed.url();
		MainActivity activity = start();
		// The failed download leaves both the version and the table empty.
		assertEquals("", Utils.getdbVersion(activity));
		assertEquals(0, permissionRows().size());

		// Even with a stored version of 1, an update against the unreachable server changes
		// nothing.
		Utils.savingdbVersion(activity, "1");
		activity.findViewById(R.id.tvLeft).performClick();
		TestDevice.settle();
		assertEquals("1", Utils.getdbVersion(activity));
		assertEquals(0, permissionRows().size());
	}

	@Test
	public void moreAppsOpensThePublishersStoreList() {
		MainActivity activity = start();
		// The right title button opens the store list through an ACTION_VIEW intent with the
		// market scheme.
		activity.findViewById(R.id.tvRight).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market", intent.getData().getScheme());
	}
}
