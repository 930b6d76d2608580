package com.tellato.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tellato.dtv.programsend.ProgramListActivity;
import com.tellato.phone.interf.ButtonMap;
import com.tellato.phone.javabean.ChangeButton;
import com.tellato.phone.util.NetConnect;
import com.tellato.phone.util.WriteUtil;

/**
 * The screens that talk to the box. A screen sets its layout in setlayout() and registers its
 * buttons in init(); its options menu offers the other screens.
 */
public abstract class FatherActivity extends Activity implements ButtonMap {
	// The screens one can change to: menu item, title, change button, screen.
	private static final int[] ITEMS = { 289, 290, 291, 292, 295 };
	private static final int[] TITLES = { R.string.controller, R.string.controller_small,
			R.string.keyboard, R.string.mouse, R.string.programlist };
	private static final int[] BUTTONS = { View.NO_ID, R.id.btn_ChangeToController_small,
			R.id.btn_ChangeToKeyboard, R.id.btn_ChangeToMouse, R.id.btn_ChangeToProgramList };
	private static final Class<?>[] SCREENS = { MainController.class, SmallController.class,
			MyKeyboard.class, MouseTouch.class, ProgramListActivity.class };

	/**
	 * The current screen's menu item, left out of the menu.
	 */
	protected int item_current;
	/**
	 * The layout's change-button row and the current screen's button in it.
	 */
	protected int mLayoutID;
	protected int mID;
	protected WriteUtil mWriteUitl;
	private boolean mIsHasMenu = true;

	protected abstract void setlayout();

	protected abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWriteUitl = WriteUtil.instance();
		setlayout();
		if (mLayoutID != 0) {
			View row = findViewById(mLayoutID);
			for (int i = 0; i < BUTTONS.length; i++) {
				View button = row.findViewById(BUTTONS[i]);
				if (button == null) {
					continue;
				}
				if (BUTTONS[i] == mID || !isOffered(i)) {
					button.setVisibility(View.GONE);
				} else {
					changeButtonRegister(null, BUTTONS[i], SCREENS[i]);
				}
			}
		}
		init();
	}

	/**
	 * The program list is there only when the box has a DTV bound.
	 */
	private boolean isOffered(int screen) {
		return SCREENS[screen] != ProgramListActivity.class || NetConnect.isBindDtv();
	}

	protected void buttonRegister(int id, final int keycode) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWriteUitl.write("KEY", keycode);
			}
		});
	}

	protected void buttonOKRegister(int id, int keycode) {
		buttonRegister(id, keycode);
	}

	/**
	 * button is ButtonMap's field, always null; the view is found by id.
	 */
	protected void changeButtonRegister(ChangeButton button, int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTo(screen);
			}
		});
	}

	private void changeTo(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}

	protected void setIsHasMenu(boolean isHasMenu) {
		mIsHasMenu = isHasMenu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mIsHasMenu) {
			return false;
		}
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i] != item_current && isOffered(i)) {
				menu.add(0, ITEMS[i], i, TITLES[i]);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i] == item.getItemId()) {
				changeTo(SCREENS[i]);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
