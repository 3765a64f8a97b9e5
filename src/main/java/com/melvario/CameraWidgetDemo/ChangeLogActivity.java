/*
 * Lists change-log entries from two parallel string-array resources in a two-line list, and opens
 * a dialog with an entry's title and description when a row is tapped. The list is built once into
 * a static field on the first onCreate, and both the click listener and the adapter read that same
 * list by position.
 */
package com.melvario.CameraWidgetDemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogActivity extends ListActivity {

	/**
	 * Static, so instances created later reuse the list built by the first one instead of reading
	 * the resources again.
	 */
	private static List<ChangeLogItem> mChangeLogList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mChangeLogList == null) {
			mChangeLogList = new ArrayList<ChangeLogItem>();
			String[] entries = getResources().getStringArray(R.array.changelog_entries);
			String[] description = getResources().getStringArray(R.array.changelog_entry_description);
			// Walks the resources backwards so the last resource entry becomes the first row; with
			// 3 entries, indices 2, 1, 0 become rows 0, 1, 2. The description array must be at
			// least as long as the entries array.
			for (int i = entries.length - 1; i >= 0; i--) {
				mChangeLogList.add(new ChangeLogItem(entries[i], description[i]));
			}
		}
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChangeLogActivity.this);
				// The tapped position indexes the list directly because the adapter serves the
				// same list in the same order.
				builder.setTitle(mChangeLogList.get(position).mText1);
				builder.setMessage(mChangeLogList.get(position).mText2);
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		});
		setListAdapter(new ChangeLogAdapter(this));
	}

	private static final class ChangeLogItem {
		String mText1;
		String mText2;

		ChangeLogItem(String text1, String text2) {
			mText1 = text1;
			mText2 = text2;
		}
	}

	private static final class ChangeLogAdapter extends BaseAdapter {
		private Context mContext = null;

		public ChangeLogAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mChangeLogList.size();
		}

		public Object getItem(int position) {
			return mChangeLogList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position and ignores the id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when no recycled view is offered, then refills its two text
			// views every time.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
			}

			TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView tv2 = (TextView) convertView.findViewById(android.R.id.text2);
			ChangeLogItem item = mChangeLogList.get(position);
			tv1.setText(item.mText1);
			tv2.setText(item.mText2);
			return convertView;
		}
	}
}
