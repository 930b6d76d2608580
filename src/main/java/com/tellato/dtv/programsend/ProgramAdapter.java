/*
 * Builds the rows of the programme list. Each row shows the 1-based position, the name, a TV or
 * radio icon and the scramble, favourite, lock and skip flags. The row whose program id equals
 * mCurrentProgram is highlighted. It shows the play icon and the EPG text, and its EPG button
 * opens EPGActivity. Other rows are greyed and have their EPG area hidden. The setters only
 * replace fields, so the list redraws with new values only when the adapter is refreshed.
 */
package com.tellato.dtv.programsend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellato.phone.activity.R;

import java.util.ArrayList;

public class ProgramAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Program> mList;
	/**
	 * Compared against Program.getId(), not against the row position.
	 */
	private int mCurrentProgram;
	private String mEpgString;

	public ProgramAdapter(Context context, ArrayList<Program> list,
			int currentProgram, String epgString) {
		mContext = context;
		mCurrentProgram = currentProgram;
		mEpgString = epgString;
		setList(list);
	}

	public void setList(ArrayList<Program> list){
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (list == null) {
			mList = new ArrayList<Program>();
		} else {
			mList = list;
		}
	}
	
	public void setCurrentProgram(int currentProgram) {
		mCurrentProgram = currentProgram;
	}

	public void setEpgString(String epgString) {
		mEpgString = epgString;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0, so callers must go by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Program program = mList.get(position);
		// A new row is inflated on every call and convertView is ignored. A recycled row could
		// carry the previous row's colours and EPG visibility.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_program_list, null);
		ListItem listItem = ListItem.create(convertView);
		listItem.mName.setText(program.getName());
		// The number shown is the row position plus one, not the program's id. For example,
		// position 0 shows "0001".
		listItem.mId.setText(String.format("%04d", (position + 1)));
		// init TV/radio
		if (program.getType() == 0) {
			listItem.mType.setBackgroundResource(R.drawable.tv);
		} else {
			listItem.mType.setBackgroundResource(R.drawable.radio);
		}
		// init flag
		listItem.mScramble
				.setVisibility(program.isScrambler() ? View.VISIBLE
						: View.INVISIBLE);
		listItem.mFavor
				.setVisibility(program.isFavor() ? View.VISIBLE : View.INVISIBLE);
		listItem.mLock.setVisibility(program.isLock() ? View.VISIBLE
				: View.INVISIBLE);
		listItem.mSkip.setVisibility(program.isSkip() ? View.VISIBLE
				: View.INVISIBLE);
		// init play item
		Log.i("ProgramAdapter", "mEpgString : " + mEpgString);
		// Only one row gets the EPG text and button. For all others the EPG layout is set to GONE.
		if (program.getId() == mCurrentProgram) {
			listItem.mPlay.setVisibility(View.VISIBLE);
			listItem.mId.setTextColor(Color.BLACK);
			listItem.mName.setTextColor(Color.BLACK);
			// init epg
			listItem.mEpgText.setText(mEpgString);
			listItem.mEPGBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, EPGActivity.class);
					mContext.startActivity(intent);
				}
			});
			// A focusable button inside a list row would take clicks away from the row itself.
			// This keeps the row's own item click working.
			listItem.mEPGBtn.setFocusable(false);
		} else {
			listItem.mPlay.setVisibility(View.GONE);
			listItem.mId.setTextColor(Color.rgb(170, 170, 170));
			listItem.mName.setTextColor(Color.rgb(170, 170, 170));
			listItem.mEpgLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once by create so getView can fill them directly.
	 */
	static class ListItem {
		public ImageView mPlay;
		public TextView mId;
		public TextView mName;
		public ImageView mLock;
		public ImageView mScramble;
		public ImageView mFavor;
		public ImageView mSkip;
		public LinearLayout mEpgLayout;
		public TextView mEpgText;
		public Button mEPGBtn;
		public ImageView mType;

		public static ListItem create(View view) {
			ListItem listItem = new ListItem();
			listItem.mPlay = (ImageView) view
					.findViewById(R.id.image_program_play);
			listItem.mId = (TextView) view.findViewById(R.id.program_list_num);
			listItem.mName = (TextView) view
					.findViewById(R.id.program_list_name);
			listItem.mLock = (ImageView) view.findViewById(R.id.p_lock);
			listItem.mScramble = (ImageView) view.findViewById(R.id.p_scramble);
			listItem.mFavor = (ImageView) view.findViewById(R.id.p_like);
			listItem.mSkip = (ImageView) view.findViewById(R.id.p_skip);
			listItem.mEpgLayout = (LinearLayout) view
					.findViewById(R.id.linear_epg);
			listItem.mEpgText = (TextView) view.findViewById(R.id.text_epg);
			listItem.mEPGBtn = (Button) view.findViewById(R.id.btn_epg);
			listItem.mType = (ImageView) view
					.findViewById(R.id.image_program_type);
			return listItem;
		}
	}
}
