package com.tellato.phone.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;

/**
 * 遥控器界面
 */
@SuppressLint("ResourceAsColor")
public class MainController extends FatherActivity{

	
	@Override
	protected void setlayout() {
		// Set before setContentView so the layout is first inflated in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
		setContentView(R.layout.controller);
		item_current = 289;
	}
	
	@Override
	protected void init() {
		// Key codes: Android KeyEvent codes, values from 1002 up are custom keys
		buttonOKRegister(R.id.btn_OK,23);
		
		// EXIT is sent as KEYCODE_BACK (4), not a custom code.
		buttonRegister(R.id.btn_POWER,26);
		buttonRegister(R.id.btn_SUB,1004);
		buttonRegister(R.id.btn_TTX,1005);
		buttonRegister(R.id.btn_MUTE,164);
		buttonRegister(R.id.btn_EPG,172);
		buttonRegister(R.id.btn_APP,187);
		buttonRegister(R.id.btn_HOME,3);
		// NOTICE sends KEYCODE_NOTIFICATION (83); EPG above sends KEYCODE_GUIDE (172).
		buttonRegister(R.id.btn_NOTICE,83);
		buttonRegister(R.id.btn_MENU,82);	
		buttonRegister(R.id.btn_EXIT,4);
		buttonRegister(R.id.btn_FAV,1003);	
		buttonRegister(R.id.btn_INFO,165);
		
		buttonRegister(R.id.btn_LEFT,21);
		buttonRegister(R.id.btn_RIGHT,22);
		buttonRegister(R.id.btn_UP,19);
		buttonRegister(R.id.btn_DOWN,20);
		buttonRegister(R.id.btn_volUp,24);
		buttonRegister(R.id.btn_volDown,25);
		
		// KEYCODE_1 to KEYCODE_9 are 8 to 16, and KEYCODE_0 is 7, so btn_0 sits out of sequence.
		buttonRegister(R.id.btn_1,8);
		buttonRegister(R.id.btn_2,9);
		buttonRegister(R.id.btn_3,10);
		buttonRegister(R.id.btn_4,11);
		buttonRegister(R.id.btn_5,12);
		buttonRegister(R.id.btn_6,13);
		buttonRegister(R.id.btn_7,14);
		buttonRegister(R.id.btn_8,15);
		buttonRegister(R.id.btn_9,16);
		buttonRegister(R.id.btn_0,7);
		buttonRegister(R.id.btn_RECALL,1002);
		// PVR is sent as KEYCODE_DVR (173).
		buttonRegister(R.id.btn_PVR,173);
		buttonRegister(R.id.btn_AUDIO,1006);
		buttonRegister(R.id.btn_RATIO,1007);
		
		buttonRegister(R.id.btn_PLAY,126);
		// PAUSE sends the play/pause toggle (85), not KEYCODE_MEDIA_PAUSE (127).
		buttonRegister(R.id.btn_PAUSE,85);
		buttonRegister(R.id.btn_STOP,86);
		buttonRegister(R.id.btn_RECORD,130);
		buttonRegister(R.id.btn_FB,89);
		buttonRegister(R.id.btn_FF,90);
		
		buttonRegister(R.id.btn_RED,183);
		buttonRegister(R.id.btn_GREEN,184);
		buttonRegister(R.id.btn_YELLOW,185);
		buttonRegister(R.id.btn_BLUE,186);
		
		changeButtonRegister(btn_ChangeToController_small, R.id.btn_ChangeToController_small, SmallController.class);
		changeButtonRegister(btn_ChangeToKeyboard, R.id.btn_ChangeToKeyboard, MyKeyboard.class);
		changeButtonRegister(btn_ChangeToMouse, R.id.btn_ChangeToMouse, MouseTouch.class);
		
	}
	
}
