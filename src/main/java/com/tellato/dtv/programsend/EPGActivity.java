/*
 * Shows the electronic programme guide for one of seven days and the box's current date and time,
 * both fetched through DTVMessageSender. Replies arrive as messages on mHandler, which
 * ProgramRunnable is given in init. A two-second timer repeats the requests: the time about every
 * 20 seconds and the day's list about every 60 seconds. Each day button is labelled relative to
 * today, and its index is the day sent with the list request. The timer thread and the handler
 * share the tick counters, and the handler resets them to delay or hurry the next request.
 */
package com.tellato.dtv.programsend;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tellato.phone.activity.FatherActivity;
import com.tellato.phone.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EPGActivity extends FatherActivity {
	private static final String TAG = "PhoneClent/EPGActivity";
	private DTVMessageSender mDTVMessageSender;
	// 定时器触发次数
	private static final int TIME_EPG_TIME_WAIT = 10;
	private static final int TIME_EPG_LIST_WAIT = 30;
	private static final int TIME_START = 1000;
	private static final int TIME_PERIOD = 2 * 1000;
	private ListView mListView;
	private TextView mTimeTextView;
	private int mEPGtimeCount = 0;
	private int mEPGListCount = 0;
	private int mDay;
	private Timer mTimer;
	/**
	 * Holds the list last shown. It starts empty, so the first non-empty reply always differs in
	 * size and gets displayed.
	 */
	private ArrayList<String> mEPGList = new ArrayList<String>();
	private Button mWeekBtns[];
	private final static int BUTTON_IDS[] = { R.id.btn_week1, R.id.btn_week2,
			R.id.btn_week3, R.id.btn_week4, R.id.btn_week5, R.id.btn_week6,
			R.id.btn_week7 };
	/**
	 * Ordered Sunday first so that Calendar.DAY_OF_WEEK minus 1 (0 for Sunday to 6 for Saturday)
	 * indexes it directly.
	 */
	private final static int WEEK_IDS[] = { R.string.sunday_s, R.string.monday_s,
			R.string.tuesday_s, R.string.wednesday_s, R.string.thursday_s, R.string.friday_s, R.string.saturday_s };

	@Override
	protected void setlayout() {
		setContentView(R.layout.layout_epg);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// init uses this sender and the buttons, so setlayout must have run before init.
		mDTVMessageSender = new DTVMessageSender(mWriteUitl);
		mListView = (ListView) findViewById(R.id.list_epg);
		mTimeTextView = (TextView) findViewById(R.id.text_epg_time);
		mWeekBtns = new Button[BUTTON_IDS.length];
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			mWeekBtns[i] = (Button) findViewById(BUTTON_IDS[i]);
			// The tag is the button's index, read back in onClick as the day offset from today
			// that is sent with the list request.
			mWeekBtns[i].setTag(i);
			mWeekBtns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing and redrawing first blanks the old day's entries straight away. It
					// also makes any non-empty reply differ in size from the empty list.
					mEPGList.clear();
					refreshList();
					mDay = (Integer) v.getTag();
					changeSelectButton(mDay);
					// Setting the counter to the limit means the next tick, within about 2
					// seconds, sends getMoreEPG for the new day instead of waiting a full minute.
					mEPGListCount = TIME_EPG_LIST_WAIT;
				}
			});
		}
		// 默认选中第一个按钮
		mWeekBtns[0].setBackgroundResource(R.drawable.btn_listtype_press);
	}

	@Override
	protected void init() {
		ProgramRunnable.instance().setHandler(mHandler);
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, TIME_START, TIME_PERIOD);
		setIsHasMenu(false);
		//默认星期
		setWeekButton(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		//获取epgtime
		mDTVMessageSender.getEPGTime();
		//获取epgList
		mDTVMessageSender.getMoreEPG(mDay);

	}

	@Override
	protected void onDestroy() {
		ProgramRunnable.instance().removeHandler(mHandler);
		mTimer.cancel();
		mTimer.purge();
		mTimerTask.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Rotates the labels so that button i shows weekday (i + weekday) % 7. For example, with
	 * weekday 5 (Friday), button 0 reads Friday and button 2 reads (2+5)%7 = 0, Sunday.
	 */
	private void setWeekButton(int weekday) {
		for (int i = 0; i < mWeekBtns.length; i++) {
			int day = (i + weekday) % 7;
			mWeekBtns[i].setText(WEEK_IDS[day]);
		}
	}

	private void changeSelectButton(int select) {
		for (int i = 0; i < mWeekBtns.length; i++) {
			if (select == i) {
				mWeekBtns[i].setBackgroundResource(R.drawable.btn_listtype_press);
			} else {
				mWeekBtns[i].setBackgroundResource(R.drawable.btn_listtype);
			}
		}
	}

	/**
	 * Replaces and redraws only when the new list's length differs from the shown one, so a reply
	 * of the same length is not redrawn.
	 */
	private void updateEpgList() {
		ArrayList<String> getlist = ProgramRunnable.instance().getEPGList();
		if (getlist.size() != mEPGList.size()) {
			mEPGList = getlist;
			refreshList();
		}
	}

	private void refreshList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mEPGList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ITEM_TEXT, mEPGList.get(i));
			list.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, list,
				R.layout.item_program_edit, new String[] { ITEM_TEXT },
				new int[] { R.id.text_item });
		mListView.setAdapter(listItemAdapter);
	}

	private static final String ITEM_TEXT = "item text";

	/**
	 * Runs on the Timer's thread. After each increment, a counter at or above its limit is reset
	 * to 0 and its request is sent.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			Log.i(TAG, "mTimerTask run");
			mEPGtimeCount++;
			mEPGListCount++;
			if (mEPGtimeCount >= TIME_EPG_TIME_WAIT) {
				mEPGtimeCount = 0;
				Log.i(TAG, "getEPGTime");
				mDTVMessageSender.getEPGTime();
			}
			if (mEPGListCount >= TIME_EPG_LIST_WAIT) {
				mEPGListCount = 0;
				Log.i(TAG, "getMoreEPG");
				mDTVMessageSender.getMoreEPG(mDay);
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120:
				Log.i(TAG, "ProgramRunnable.MSG_GET_EPG");
				// A list reply restarts the minute countdown, so the next automatic request comes
				// a full period after this one.
				mEPGListCount = 0;
				updateEpgList();
				break;

			case 129:
				Log.i(TAG, "ProgramRunnable.MSG_GET_EPGTIME");
				refreshEPGTime((String) msg.obj);
				break;
			case 121:
				Log.i(TAG, "ProgramRunnable.MSG_GET_EPG_NULL");
				// An empty reply sets the counter to the limit, so the next tick asks again about
				// 2 seconds later.
				mEPGListCount = TIME_EPG_LIST_WAIT;
				break;
			default:
				break;
			}
		}
	};

	private void refreshEPGTime(String time) {
		String date, clock;
		Log.i(TAG, "time " + time);
		int weekday;
		// A non-empty value is read as date, first colon, clock, one dropped character, then a
		// one-digit weekday. For example, "X:12:30 3" gives date "X", clock substring(2, 7) =
		// "12:30" and weekday 3. An empty value falls back to the phone's own clock and day.
		if (!time.equals("")) {
			int index = time.indexOf(":");
			date = time.substring(0, index);
			clock = time.substring(index + 1, time.length() - 2);
			weekday = Integer.parseInt(time.substring(time.length() - 1,time.length()));
		} else {
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			date = formatter.format(curDate);
			SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
			clock = formatter1.format(curDate);
			weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		}
		mTimeTextView.setText(date + " " + clock);
		setWeekButton(weekday);
	}

}
