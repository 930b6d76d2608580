/*
 * Fills and toggles the programme banner in the activity's layout: channel number, name, system
 * date and time, and the present and following EPG lines from a ShortEPG.
 */
package com.tellato.dtv.programsend;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellato.phone.activity.R;

public class OSDProgramInfo {
	private LinearLayout mLayout;
	private TextView mNumTextView;
	private TextView mNameTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private TextView mPresentTextView;
	private TextView mFollowTextView;

	public OSDProgramInfo(Activity activtiy) {
		mLayout = (LinearLayout) activtiy.findViewById(R.id.osd_program_info);
		mNumTextView = (TextView) activtiy.findViewById(R.id.program_num);
		mNameTextView = (TextView) activtiy.findViewById(R.id.program_name);
		mDateTextView = (TextView) activtiy
				.findViewById(R.id.program_info_date_sys);
		mTimeTextView = (TextView) activtiy
				.findViewById(R.id.program_info_time_sys);
		mPresentTextView = (TextView) activtiy
				.findViewById(R.id.program_epg_present);
		mFollowTextView = (TextView) activtiy
				.findViewById(R.id.program_epg_follow);
	}

	public void show(int num, String name, ShortEPG shortEPG) {
		refresh(num, name, shortEPG);
		// Text is filled before the layout becomes visible, so old values are never shown.
		mLayout.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		// GONE removes the banner from layout space, and isShown then returns false.
		mLayout.setVisibility(View.GONE);
	}
	
	public boolean isShown(){
		return mLayout.isShown();
	}

	public void refresh(int num, String name, ShortEPG shortEPG) {
		// Pads the channel number to four digits. For example, 7 becomes "0007".
		mNumTextView.setText(String.format("%04d", num));
		mNameTextView.setText(name);
		mDateTextView.setText(shortEPG.getDate());
		mTimeTextView.setText(shortEPG.getTime());
		mPresentTextView.setText(shortEPG.getPEpgForTV());
		mFollowTextView.setText(shortEPG.getFEpgForTV());
	}
}
