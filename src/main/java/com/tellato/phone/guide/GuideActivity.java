/*
 * Lets the user pick a screen once connected: each onX(View) handler starts one screen with a
 * plain intent. Unlike FatherActivity's change, it does not finish itself, so Back returns here.
 */
package com.tellato.phone.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellato.dtv.programsend.ProgramListActivity;
import com.tellato.phone.activity.MainController;
import com.tellato.phone.activity.MouseTouch;
import com.tellato.phone.activity.MyKeyboard;
import com.tellato.phone.activity.R;
import com.tellato.phone.activity.SettingActivity;
import com.tellato.phone.util.NetConnect;

/**
 * Shown once connected: one button for each screen. The program list is offered only when the
 * box has a DTV bound.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		// Read once at creation, so a later change of connection does not show or hide the button.
		if (!NetConnect.isBindDtv()) {
			findViewById(R.id.btn_ChangeToProgramList).setVisibility(View.GONE);
		}
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	/**
	 * The handlers take a View, the form a layout's onClick attribute calls; nothing in this class
	 * calls them.
	 */
	public void onController(View v) {
		open(MainController.class);
	}

	public void onKeyboard(View v) {
		open(MyKeyboard.class);
	}

	public void onMouse(View v) {
		open(MouseTouch.class);
	}

	public void onProgramList(View v) {
		open(ProgramListActivity.class);
	}

	public void onSetting(View v) {
		open(SettingActivity.class);
	}
}
