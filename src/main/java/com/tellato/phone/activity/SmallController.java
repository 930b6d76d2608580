/*
 * Portrait remote-control screen built on FatherActivity: setlayout fixes the orientation,
 * inflates the layout and fills the fields the parent declares, and init ties each button ID to an
 * Android key code through the parent's registration methods.
 */
package com.tellato.phone.activity;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

public class SmallController extends FatherActivity{
	@Override
	protected void setlayout() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		setContentView(R.layout.layout_controller);
		// These fields are declared in FatherActivity; this screen fills them with its own layout
		// and button IDs.
		item_current = 290;
		mLayoutID = R.id.linear_controller;
		mID = R.id.btn_ChangeToController_small;
	}

	@Override
	protected void init() {
		
		// 向FatherActivity中注册按钮----> （int ID ,int Keycode）
		buttonOKRegister(R.id.btn_OK, KeyEvent.KEYCODE_DPAD_CENTER);//确定
		buttonRegister(R.id.btn_MUTE,KeyEvent.KEYCODE_VOLUME_MUTE);//静音
		buttonRegister(R.id.btn_HOME, KeyEvent.KEYCODE_HOME);//主页
		buttonRegister(R.id.btn_MENU, KeyEvent.KEYCODE_MENU);//菜单
		buttonRegister(R.id.btn_EXIT, KeyEvent.KEYCODE_BACK);//退出
		buttonRegister(R.id.btn_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);//向左
		buttonRegister(R.id.btn_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);//向右
		buttonRegister(R.id.btn_UP, KeyEvent.KEYCODE_DPAD_UP);//向上
		buttonRegister(R.id.btn_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);//向下
		buttonRegister(R.id.btn_volUp, KeyEvent.KEYCODE_VOLUME_UP);//上调音量
		buttonRegister(R.id.btn_volDown, KeyEvent.KEYCODE_VOLUME_DOWN);//下调音量
		buttonRegister(R.id.btn_playOrpause, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);//播放和暂停
		buttonRegister(R.id.btn_FB, KeyEvent.KEYCODE_MEDIA_REWIND);//快退
		buttonRegister(R.id.btn_FF, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);//快进
	}

}
