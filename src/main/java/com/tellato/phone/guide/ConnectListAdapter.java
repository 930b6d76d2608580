/*
 * Shows the scan results in a ListView, one row per ScanData.ScanInfo with a device icon, name and
 * IP. ConnectActivity builds a new adapter after each scan.
 */
package com.tellato.phone.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.phone.activity.R;
import com.tellato.phone.stat.ScanData;

import java.util.ArrayList;

public class ConnectListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ScanData.ScanInfo> mList;

	public ConnectListAdapter(Context context, ArrayList<ScanData.ScanInfo> list) {
		mContext = context;
		// The list is stored as given; getCount and getView read it directly, so they reflect its
		// current contents.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanData.ScanInfo info = mList.get(position);
		// A new row is inflated on each call; the icon follows isVersionMatch, the same test
		// ConnectActivity applies before connecting.
		View v = LayoutInflater.from(mContext)
				.inflate(R.layout.item_connect_list, null);
		ListItem listItem = ListItem.create(v);
		if (info.isVersionMatch()) {
			listItem.mDevice.setImageResource(R.drawable.device);
		} else {
			listItem.mDevice.setImageResource(R.drawable.device_unknown);
		}
		listItem.mName.setText(info.getName());
		listItem.mIP.setText(info.getIp());
		return v;
	}

	private static class ListItem {
		ImageView mDevice;
		TextView mName;
		TextView mIP;

		/**
		 * Looks up the icon, name and IP views of one inflated row.
		 */
		public static ListItem create(View v) {
			ListItem listItem = new ListItem();
			listItem.mDevice = (ImageView) v.findViewById(R.id.image_device);
			listItem.mName = (TextView) v.findViewById(R.id.text_connect_name);
			listItem.mIP = (TextView) v.findViewById(R.id.text_connect_ip);
			return listItem;
		}
	}
}
