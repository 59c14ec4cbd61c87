/*
 * Feeds the home grid from its own list of MainItem entries, kept in step with ArrayAdapter's
 * storage through add. getCount and getItem read only that list. getView inflates a fresh row_main
 * view on every call and ignores convertView.
 */
package com.obmetix.haruki03.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetix.haruki03.R;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends ArrayAdapter<MainItem> {

	/**
	 * Only items passed through the overridden add reach this list, so they are the only ones
	 * counted and shown.
	 */
	private List<MainItem> arrayList = new ArrayList<MainItem>();

	public MainAdapter(Activity activity) {
		super(activity, 0);
	}

	@Override
	public void add(MainItem object) {
		arrayList.add(object);
		// Also handed to the superclass so its storage and change notifications match this list.
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public MainItem getItem(int index) {
		return this.arrayList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.row_main, parent, false);

		ImageView iv = (ImageView) v.findViewById(R.id.iv);
		TextView tv = (TextView) v.findViewById(R.id.tv);

		MainItem messageObject = getItem(position);

		iv.setImageResource(messageObject.icon);
		tv.setText(messageObject.text);

		return v;
	}

}
