/*
 * Drives a shared overlay in the activity's layout that shows a title and a list of strings. show
 * takes an OSDCommonAttribute that carries the overlay's id, the title resource, the items and the
 * click listener. It binds the items through OSDListAdapter and makes the overlay visible.
 * currentOSD reports which attribute was last shown, and is -1 before any show.
 */
package com.tellato.dtv.programsend;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellato.phone.activity.R;

public class OSDCommonList {
	/**
	 * Describes one overlay. setItems must be called before show, because the adapter reads the
	 * array's length to count its rows.
	 */
	public static class OSDCommonAttribute {
		private int mOSDID;
		private int mStringID;
		private String[] mItems;
		private AdapterView.OnItemClickListener mOnItemClickListener;

		public OSDCommonAttribute(int OSDID, int stringID,
				AdapterView.OnItemClickListener onItemClickListener) {
			mOSDID = OSDID;
			mStringID = stringID;
			mOnItemClickListener = onItemClickListener;
		}

		public void setItems(String[] items) {
			mItems = items;
		}
	}

	private static final int INVALID_OSDID = -1;
	private LinearLayout mLayout;
	private TextView mTitalText;
	private ListView mCommomListView;
	private Activity mActivity;
	private OSDCommonAttribute mOSDCommonAttribute;

	public OSDCommonList(Activity activity) {
		mActivity = activity;
		mLayout = (LinearLayout) activity.findViewById(R.id.osd_common);
		mTitalText = (TextView) activity.findViewById(R.id.text_common);
		mCommomListView = (ListView) activity.findViewById(R.id.list_common);
	}

	public void show(OSDCommonAttribute aOSDCommonAttribute, int select) {
		Log.i("OSDCommonList show", "select: "+select);
		mOSDCommonAttribute = aOSDCommonAttribute;
		mTitalText.setText(aOSDCommonAttribute.mStringID);
		OSDListAdapter adapter = new OSDListAdapter(mActivity,
				aOSDCommonAttribute.mItems);
		mCommomListView.setAdapter(adapter);
		mCommomListView.setOnItemClickListener(aOSDCommonAttribute.mOnItemClickListener);
		// Focus is requested before setSelection so the chosen row is the one highlighted when the
		// list appears in touch mode.
		mCommomListView.requestFocusFromTouch();
		mCommomListView.setSelection(select);
		mLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the overlay's space in the layout, unlike GONE.
		mLayout.setVisibility(View.INVISIBLE);
	}

	public void select(int select) {
		mCommomListView.setSelection(select);
	}

	public int currentOSD() {
		return mOSDCommonAttribute != null ? mOSDCommonAttribute.mOSDID
				: INVALID_OSDID;
	}

	public boolean isShown() {
		return mLayout.isShown();
	}
}
