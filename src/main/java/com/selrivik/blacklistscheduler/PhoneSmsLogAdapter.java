/*
 * Fills the SMS-log picker dialog shown by TareaLoadSmsLogEntries. Each row shows an entry's name,
 * number, message body, date and photo.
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

class PhoneSmsLogAdapter extends ArrayAdapter<PhoneSmsLogEntry> {
	private final LayoutInflater mInflater;

	public PhoneSmsLogAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces all items in list order. A null list leaves the adapter empty.
	 */
	public void setData(List<PhoneSmsLogEntry> data) {
		clear();
		if (data != null) {
			for (PhoneSmsLogEntry entry : data) {
				add(entry);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Reuses the recycled row when there is one, and inflates the SMS row layout otherwise.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.phone_sms_log_list_item, parent,
					false);
		} else {
			view = convertView;
		}

		PhoneSmsLogEntry item = getItem(position);

		((TextView) view.findViewById(R.id.textViewNamePhoneSmsLog))
				.setText(item.name);
		((TextView) view.findViewById(R.id.textViewNumberPhoneSmsLog))
				.setText(item.number);
		((TextView) view.findViewById(R.id.TextViewBodyPhoneSmsLog))
				.setText(item.body);
		((TextView) view.findViewById(R.id.textViewDatePhoneSmsLog))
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
