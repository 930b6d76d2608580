/*
 * Sets up the full remote-control screen: setlayout fixes the orientation, loads the controller
 * layout and sets item_current to 289, and init binds each button id in that layout to a key code
 * through helpers inherited from FatherActivity. Most buttons use standard Android KeyEvent codes;
 * btn_RECALL, btn_FAV, btn_SUB, btn_TTX, btn_AUDIO and btn_RATIO use 1002 to 1007 in that order.
 * The last three calls tie buttons to the SmallController, MyKeyboard and MouseTouch classes.
 */
package com.tellato.phone.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

/**
 * 遥控器界面
 */
@SuppressLint("ResourceAsColor")
public class MainController extends FatherActivity{

	
	@Override
	protected void setlayout() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
		setContentView(R.layout.controller);
		item_current = 289;
	}
	
	@Override
	protected void init() {
		// Key codes: Android KeyEvent codes, values from 1002 up are custom keys
		buttonOKRegister(R.id.btn_OK,KeyEvent.KEYCODE_DPAD_CENTER);
		
		buttonRegister(R.id.btn_POWER,KeyEvent.KEYCODE_POWER);
		buttonRegister(R.id.btn_SUB,1004);
		buttonRegister(R.id.btn_TTX,1005);
		buttonRegister(R.id.btn_MUTE,KeyEvent.KEYCODE_VOLUME_MUTE);
		buttonRegister(R.id.btn_EPG,KeyEvent.KEYCODE_GUIDE);
		buttonRegister(R.id.btn_APP,KeyEvent.KEYCODE_APP_SWITCH);
		buttonRegister(R.id.btn_HOME,KeyEvent.KEYCODE_HOME);
		buttonRegister(R.id.btn_NOTICE,KeyEvent.KEYCODE_NOTIFICATION);
		buttonRegister(R.id.btn_MENU,KeyEvent.KEYCODE_MENU);	
		// EXIT sends the Android back key code rather than a separate exit code.
		buttonRegister(R.id.btn_EXIT,KeyEvent.KEYCODE_BACK);
		buttonRegister(R.id.btn_FAV,1003);	
		buttonRegister(R.id.btn_INFO,KeyEvent.KEYCODE_INFO);
		
		buttonRegister(R.id.btn_LEFT,KeyEvent.KEYCODE_DPAD_LEFT);
		buttonRegister(R.id.btn_RIGHT,KeyEvent.KEYCODE_DPAD_RIGHT);
		buttonRegister(R.id.btn_UP,KeyEvent.KEYCODE_DPAD_UP);
		buttonRegister(R.id.btn_DOWN,KeyEvent.KEYCODE_DPAD_DOWN);
		buttonRegister(R.id.btn_volUp,KeyEvent.KEYCODE_VOLUME_UP);
		buttonRegister(R.id.btn_volDown,KeyEvent.KEYCODE_VOLUME_DOWN);
		
		buttonRegister(R.id.btn_1,KeyEvent.KEYCODE_1);
		buttonRegister(R.id.btn_2,KeyEvent.KEYCODE_2);
		buttonRegister(R.id.btn_3,KeyEvent.KEYCODE_3);
		buttonRegister(R.id.btn_4,KeyEvent.KEYCODE_4);
		buttonRegister(R.id.btn_5,KeyEvent.KEYCODE_5);
		buttonRegister(R.id.btn_6,KeyEvent.KEYCODE_6);
		buttonRegister(R.id.btn_7,KeyEvent.KEYCODE_7);
		buttonRegister(R.id.btn_8,KeyEvent.KEYCODE_8);
		buttonRegister(R.id.btn_9,KeyEvent.KEYCODE_9);
		buttonRegister(R.id.btn_0,KeyEvent.KEYCODE_0);
		buttonRegister(R.id.btn_RECALL,1002);
		buttonRegister(R.id.btn_PVR,KeyEvent.KEYCODE_DVR);
		buttonRegister(R.id.btn_AUDIO,1006);
		buttonRegister(R.id.btn_RATIO,1007);
		
		buttonRegister(R.id.btn_PLAY,KeyEvent.KEYCODE_MEDIA_PLAY);
		// PAUSE sends the combined play/pause code, so it differs from PLAY's media play code.
		buttonRegister(R.id.btn_PAUSE,KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		buttonRegister(R.id.btn_STOP,KeyEvent.KEYCODE_MEDIA_STOP);
		buttonRegister(R.id.btn_RECORD,KeyEvent.KEYCODE_MEDIA_RECORD);
		buttonRegister(R.id.btn_FB,KeyEvent.KEYCODE_MEDIA_REWIND);
		buttonRegister(R.id.btn_FF,KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		
		buttonRegister(R.id.btn_RED,KeyEvent.KEYCODE_PROG_RED);
		buttonRegister(R.id.btn_GREEN,KeyEvent.KEYCODE_PROG_GREEN);
		buttonRegister(R.id.btn_YELLOW,KeyEvent.KEYCODE_PROG_YELLOW);
		buttonRegister(R.id.btn_BLUE,KeyEvent.KEYCODE_PROG_BLUE);
		
		// Unlike the key buttons, these take a field as well as an id, and pair each button with a
		// target class rather than a key code.
		changeButtonRegister(btn_ChangeToController_small, R.id.btn_ChangeToController_small, SmallController.class);
		changeButtonRegister(btn_ChangeToKeyboard, R.id.btn_ChangeToKeyboard, MyKeyboard.class);
		changeButtonRegister(btn_ChangeToMouse, R.id.btn_ChangeToMouse, MouseTouch.class);
		
	}
	
}
