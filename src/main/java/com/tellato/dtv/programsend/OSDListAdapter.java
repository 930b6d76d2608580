/*
 * Adapts a string array to rows of item_osd_common_list, with one TextView per row.
 */
package com.tellato.dtv.programsend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellato.phone.activity.R;

public class OSDListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private String[] mItems;
	
	public OSDListAdapter(Context context, String[] items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}
	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by position. No item object or id is offered.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused, and only its text is overwritten.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_osd_common_list, null);
		}
		TextView scale = (TextView)convertView.findViewById(R.id.common_list_item_text);
		scale.setText(mItems[position]);
		return convertView;
	}

}
