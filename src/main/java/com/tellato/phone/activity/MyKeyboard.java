/*
 * Makes each key of the keyboard layout send a KEY line with its KeyEvent code through
 * FatherActivity.buttonRegister. Digits and letters get their codes from their position in the two
 * id arrays; the other keys are bound one by one.
 */
package com.tellato.phone.activity;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

/**
 * A keyboard whose keys each send their KeyEvent code.
 */
public class MyKeyboard extends FatherActivity {
	/**
	 * Index i sends KEYCODE_0 + i, so the order must stay 0 to 9: btn_3 at index 3 sends the code
	 * of 3.
	 */
	private static final int[] DIGIT_IDS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3,
			R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };
	/**
	 * Index i sends KEYCODE_A + i, so the ids must stay in alphabet order: btn_C at index 2 sends
	 * KEYCODE_C.
	 */
	private static final int[] LETTER_IDS = { R.id.btn_A, R.id.btn_B, R.id.btn_C, R.id.btn_D,
			R.id.btn_E, R.id.btn_F, R.id.btn_G, R.id.btn_H, R.id.btn_I, R.id.btn_J, R.id.btn_K,
			R.id.btn_L, R.id.btn_M, R.id.btn_N, R.id.btn_O, R.id.btn_P, R.id.btn_Q, R.id.btn_R,
			R.id.btn_S, R.id.btn_T, R.id.btn_U, R.id.btn_V, R.id.btn_W, R.id.btn_X, R.id.btn_Y,
			R.id.btn_Z };

	@Override
	protected void setlayout() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_keyboard);
		// FatherActivity leaves menu item 291 out of the options menu and hides mID's button in
		// the mLayoutID row, so this screen does not offer itself.
		item_current = 291;
		mLayoutID = R.id.linear_keyboard;
		mID = R.id.btn_ChangeToKeyboard;
	}

	@Override
	protected void init() {
		// KEYCODE_0..KEYCODE_9 and KEYCODE_A..KEYCODE_Z are consecutive.
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			buttonRegister(DIGIT_IDS[i], KeyEvent.KEYCODE_0 + i);
		}
		for (int i = 0; i < LETTER_IDS.length; i++) {
			buttonRegister(LETTER_IDS[i], KeyEvent.KEYCODE_A + i);
		}
		// buttonOKRegister only calls buttonRegister, so Enter sends a KEY line like the other
		// keys.
		buttonOKRegister(R.id.btn_ENTER, KeyEvent.KEYCODE_ENTER);
		buttonRegister(R.id.btn_GRAVE, KeyEvent.KEYCODE_GRAVE);
		buttonRegister(R.id.btn_AT, KeyEvent.KEYCODE_AT);
		buttonRegister(R.id.btn_LEFT_BRACKET, KeyEvent.KEYCODE_LEFT_BRACKET);
		buttonRegister(R.id.btn_RIGHT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET);
		buttonRegister(R.id.btn_SEMICOLON, KeyEvent.KEYCODE_SEMICOLON);
		buttonRegister(R.id.btn_APOSTROPHE, KeyEvent.KEYCODE_APOSTROPHE);
		buttonRegister(R.id.btn_SLASH, KeyEvent.KEYCODE_SLASH);
		buttonRegister(R.id.btn_MINUS, KeyEvent.KEYCODE_MINUS);
		buttonRegister(R.id.btn_EQUALS, KeyEvent.KEYCODE_EQUALS);
		buttonRegister(R.id.btn_BACKSLASH, KeyEvent.KEYCODE_BACKSLASH);
		buttonRegister(R.id.btn_PLUS, KeyEvent.KEYCODE_PLUS);
		buttonRegister(R.id.btn_POUND, KeyEvent.KEYCODE_POUND);
		buttonRegister(R.id.btn_STAR, KeyEvent.KEYCODE_STAR);
		buttonRegister(R.id.btn_SYM, KeyEvent.KEYCODE_SYM);
		buttonRegister(R.id.btn_TAB, KeyEvent.KEYCODE_TAB);
		// Shift and Alt send the left-hand key codes.
		buttonRegister(R.id.btn_SHIFT, KeyEvent.KEYCODE_SHIFT_LEFT);
		buttonRegister(R.id.btn_ALT, KeyEvent.KEYCODE_ALT_LEFT);
		buttonRegister(R.id.btn_COMMA, KeyEvent.KEYCODE_COMMA);
		buttonRegister(R.id.btn_DEL, KeyEvent.KEYCODE_DEL);
		buttonRegister(R.id.btn_SPACE, KeyEvent.KEYCODE_SPACE);
		buttonRegister(R.id.btn_PERIOD, KeyEvent.KEYCODE_PERIOD);
	}
}
