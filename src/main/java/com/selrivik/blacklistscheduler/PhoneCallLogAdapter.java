/*
 * Fills the call-log picker dialog shown by TareaLoadCallLogEntries. Each row shows an entry's
 * name, number, date and photo, or a default contact icon when there is no photo.
 */
package com.selrivik.blacklistscheduler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class PhoneCallLogAdapter extends ArrayAdapter<PhoneCallLogEntry> {
	private final LayoutInflater mInflater;

	public PhoneCallLogAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces all items in list order. A null list leaves the adapter empty, and the dialog's
	 * position argument indexes the same order.
	 */
	public void setData(List<PhoneCallLogEntry> data) {
		clear();
		if (data != null) {
			for (PhoneCallLogEntry entry : data) {
				add(entry);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Reuses the recycled row when there is one, and inflates the call-log row layout
		// otherwise.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.phone_calls_log_list_item,
					parent, false);
		} else {
			view = convertView;
		}

		PhoneCallLogEntry item = getItem(position);

		((TextView) view.findViewById(R.id.textViewNamePhoneCallLog))
				.setText(item.name);
		((TextView) view.findViewById(R.id.textViewNumberPhoneCallLog))
				.setText(item.number);
		((TextView) view.findViewById(R.id.textViewDatePhoneCallLog))
				.setText(item.date);

		// An entry without a photo gets the generic contact icon, which also clears a photo left
		// on a recycled row.
		if (item.photo != null)
			((ImageView) view.findViewById(R.id.imagePhoneContact))
					.setImageBitmap(item.photo);
		else
			((ImageView) view.findViewById(R.id.imagePhoneContact))
					.setImageResource(R.drawable.ic_contact);

		return view;
	}
}
