/*
 * Fills the contact picker dialog shown by TareaLoadContacts. Each row shows only the name and
 * photo, and a number is chosen after a row is picked.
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

class PhoneContactsAdapter extends ArrayAdapter<PhoneContact> {
	private final LayoutInflater mInflater;

	public PhoneContactsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces all items in list order, so a dialog position maps straight back to the source
	 * list. A null list leaves the adapter empty.
	 */
	public void setData(List<PhoneContact> data) {
		clear();
		if (data != null) {
			for (PhoneContact contact : data) {
				add(contact);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.phone_contacts_list_item, parent,
					false);
		} else {
			view = convertView;
		}

		PhoneContact item = getItem(position);

		((TextView) view.findViewById(R.id.textViewNamePhone))
				.setText(item.name);

		// A contact without a photo gets the generic contact icon, which also replaces a photo
		// left on a recycled row.
		if (item.photo != null)
			((ImageView) view.findViewById(R.id.imagePhoneContact))
					.setImageBitmap(item.photo);
		else
			((ImageView) view.findViewById(R.id.imagePhoneContact))
					.setImageResource(R.drawable.ic_contact);

		return view;
	}
}
