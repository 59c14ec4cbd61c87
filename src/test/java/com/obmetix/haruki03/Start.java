package com.obmetix.haruki03;

import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.obmetix.haruki03.adapters.MainItem;
import com.obmetix.haruki03.databases.VirusArrayDB;
import com.obmetix.haruki03.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: MainActivity launched in Robolectric with the permission server from
 * stubs/ running, printing the home screen and the permission rows that the start-up update
 * stored. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestDevice.permissionServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestDevice.settle();

		System.out.println("title: " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
		System.out.println("left:  " + ((TextView) activity.findViewById(R.id.tvLeft)).getText());
		System.out.println("right: " + ((TextView) activity.findViewById(R.id.tvRight)).getText());
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			System.out.println("grid " + i + ": " + ((MainItem) gv.getAdapter().getItem(i)).text);
		}
		System.out.println("permission list version: " + Utils.getdbVersion(activity));
		VirusArrayDB db = new VirusArrayDB(activity);
		Cursor rows = db.vGet();
		while (rows.moveToNext()) {
			System.out.println("permission: " + rows.getString(1) + " - " + rows.getString(2));
		}
		rows.close();
		db.close();
	}
}
