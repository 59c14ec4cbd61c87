/*
 * Robolectric tests of the kill process dialog, grid item 3. setUp installs two apps, reports four
 * processes (both apps, the app's own and system_server) with private dirty memory per pid through
 * MemoryShadow, fixes available and total memory at 500 and 2000 MB, and opens the dialog. The
 * tests then check the grouped list, the checking rules, the select buttons and the clean button's
 * kills and toast.
 */
package com.obmetix.haruki03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Kill process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.MemoryShadow.class)
public class KillProcessTest {
	/**
	 * Long, so products such as 2000 * MB are computed in long arithmetic.
	 */
	private static final long MB = 1024 * 1024;
	private MainActivity activity;
	private ActivityManager am;
	private Dialog dialog;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestDevice.permissionServer();
		TestDevice.installApp("com.example.one", "One", false);
		TestDevice.installApp("com.example.two", "Two", false);
		activity = TestDevice.startHome();
		am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(List.of(process("com.example.one", 11, 2048), process("com.example.two", 12, 1024),
				process(activity.getPackageName(), 13, 4096), process("system_server", 14, 8192)));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 500 * MB;
		memory.totalMem = 2000 * MB;
		shadowOf(am).setMemoryInfo(memory);

		((GridView) activity.findViewById(R.id.gv)).performItemClick(null, 3, 0);
		TestDevice.settle();
		dialog = ShadowDialog.getLatestDialog();
		lv = (ListView) dialog.findViewById(R.id.lvApps);
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int privateDirtyKb) {
		// MemoryShadow answers memory by pid from this map, so each process reports the kilobytes
		// given here.
		TestDevice.MemoryShadow.privateDirtyKb.put(pid, privateDirtyKb);
		return new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
	}

	private View row(int position) {
		// A fresh row from the adapter with no convert view, so it reflects the current checked
		// state.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.cbAppChecked)).isChecked();
	}

	private void tap(int position) {
		lv.performItemClick(row(position), position, 0);
	}

	private String size(long bytes) {
		// Expected sizes use the same formatter and locale as the dialog's text.
		return Formatter.formatFileSize(activity, bytes);
	}

	@Test
	public void listsUserAndSystemProcessesWithMemory() {
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.llActions).getVisibility());
		// Six rows: a user header, One, Two and the app's own process, a system header, then
		// system_server.
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("User processes [3]", ((TextView) row(0)).getText().toString());
		assertEquals("System processes [1]", ((TextView) row(4)).getText().toString());
		assertEquals("One", text(row(1), R.id.tvAppName));
		// 2048 KB is shown as 2048 * 1024 bytes, matching the bytes kept in ProcessInfo's memory
		// field.
		assertEquals(size(2048 * 1024), text(row(1), R.id.tvAppInfo));
		assertEquals("Running processes [4]", text(dialog.getWindow().getDecorView(), R.id.tvProcess));
		assertEquals("Available memory [" + size(500 * MB) + "/" + size(2000 * MB) + "]",
				text(dialog.getWindow().getDecorView(), R.id.tvMemory));
	}

	@Test
	public void processThatIsNoPackageShowsItsNameAndTheLauncherIcon() {
		View system = row(5);
		assertEquals("system_server", text(system, R.id.tvAppName));
		// A process with no installed package falls back to its process name and a bitmap icon.
		assertTrue(((ImageView) system.findViewById(R.id.ivAppIcon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tapTogglesAndOwnProcessCanNotBeChecked() {
		tap(1);
		assertTrue(checked(1));
		tap(1);
		assertFalse(checked(1));
		tap(3);
		// Row 3 is the app's own process: a tap leaves it unchecked and its checkbox is hidden.
		assertFalse(checked(3));
		assertEquals(View.INVISIBLE, row(3).findViewById(R.id.cbAppChecked).getVisibility());
	}

	@Test
	public void selectAllAndInverseSkipOwnProcess() {
		tap(2);
		// With Two checked, inverse flips One, Two and system_server but leaves the own process
		// unchecked.
		dialog.findViewById(R.id.btSelectInverse).performClick();
		assertTrue(checked(1));
		assertFalse(checked(2));
		assertFalse(checked(3));
		assertTrue(checked(5));

		dialog.findViewById(R.id.btSelectAll).performClick();
		assertTrue(checked(1) && checked(2) && checked(5));
		assertFalse(checked(3));
	}

	@Test
	public void cleanKillsTheCheckedAndToastsCountAndMemory() {
		tap(1);
		tap(2);
		dialog.findViewById(R.id.tvRight).performClick();
		// The shadow keeps only the last package killed, com.example.two, which comes after One.
		assertEquals("com.example.two", shadowOf(am).getBackgroundPackage());
		// 2048 + 1024 KB gives 3072 KB freed; the two killed rows leave the list, so it drops from
		// six rows to four.
		assertEquals("2 processes killed, " + size(3072 * 1024) + " freed", ShadowToast.getTextOfLatestToast());
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("User processes [1]", ((TextView) row(0)).getText().toString());
	}
}
