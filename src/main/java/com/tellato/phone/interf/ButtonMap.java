/*
 * Declares one named field per button, grouped as digits and letters, control and playback
 * buttons, color buttons, keyboard symbol and modifier keys, and five fields typed ChangeButton.
 * Interface fields are implicitly public, static and final, so every field here is a constant
 * fixed at null that no code can assign. Implementing classes and callers can only read these
 * names. Any code that needs live button objects must keep its own references.
 */
package com.tellato.phone.interf;

import com.tellato.phone.javabean.ChangeButton;
import com.tellato.phone.javabean.MyButton;

public interface ButtonMap {
	/**
	 * Digits run from 1 to 9 and then 0, followed by the letters A to Z, with one field each.
	 */
	static MyButton btn_1 = null;
	static MyButton btn_2 = null;
	static MyButton btn_3 = null;
	static MyButton btn_4 = null;
	static MyButton btn_5 = null;
	static MyButton btn_6 = null;
	static MyButton btn_7 = null;
	static MyButton btn_8 = null;
	static MyButton btn_9 = null;
	static MyButton btn_0 = null;
	static MyButton btn_A = null;
	static MyButton btn_B = null;
	static MyButton btn_C = null;
	static MyButton btn_D = null;
	static MyButton btn_E = null;
	static MyButton btn_F = null;
	static MyButton btn_G = null;
	static MyButton btn_H = null;
	static MyButton btn_I = null;
	static MyButton btn_J = null;
	static MyButton btn_K = null;
	static MyButton btn_L = null;
	static MyButton btn_M = null;
	static MyButton btn_N = null;
	static MyButton btn_O = null;
	static MyButton btn_P = null;
	static MyButton btn_Q = null;
	static MyButton btn_R = null;
	static MyButton btn_S = null;
	static MyButton btn_T = null;
	static MyButton btn_U = null;
	static MyButton btn_V = null;
	static MyButton btn_W = null;
	static MyButton btn_X = null;
	static MyButton btn_Y = null;
	static MyButton btn_Z = null;
	
	/**
	 * These are control and playback buttons, all typed MyButton like the rows above.
	 */
	static MyButton btn_ok = null;
	static MyButton btn_exit = null;
	static MyButton btn_power = null;
	static MyButton btn_sub = null;
	static MyButton btn_ttx = null;
	static MyButton btn_mute = null;
	static MyButton btn_epg = null;
	static MyButton btn_app = null;
	static MyButton btn_home = null;
	static MyButton btn_notice = null;
	static MyButton btn_menu = null;
	static MyButton btn_fav = null;
	static MyButton btn_info = null;
	static MyButton btn_left = null;
	static MyButton btn_right = null;
	static MyButton btn_up = null;
	static MyButton btn_down = null;
	static MyButton btn_volUp = null;
	static MyButton btn_volDown = null;
	static MyButton btn_recall = null;
	static MyButton btn_pvr = null;
	static MyButton btn_audio = null;
	static MyButton btn_ratio = null;
	static MyButton btn_play = null;
	static MyButton btn_pause = null;
	static MyButton btn_stop = null;
	static MyButton btn_record = null;
	static MyButton btn_fb = null;
	static MyButton btn_ff = null;
	
	/**
	 * This group holds the color buttons plus a combined play-or-pause field, kept separate from
	 * btn_play and btn_pause above.
	 */
	static MyButton btn_red = null;
	static MyButton btn_green = null;
	static MyButton btn_yellow = null;
	static MyButton btn_blue = null;
	static MyButton btn_playOrpause = null;
	
	/**
	 * The upper-case names here follow keyboard key names such as ENTER, SHIFT and TAB, while the
	 * earlier groups use lower case.
	 */
	static MyButton btn_ENTER = null;
	static MyButton btn_GRAVE = null;
	static MyButton btn_AT = null;
	static MyButton btn_LEFT_BRACKET = null;
	static MyButton btn_RIGHT_BRACKET = null;
	static MyButton btn_SEMICOLON = null;
	static MyButton btn_APOSTROPHE = null;
	static MyButton btn_SLASH = null;
	static MyButton btn_MINUS = null;
	static MyButton btn_EQUALS = null;
	static MyButton btn_BACKSLASH = null;
	static MyButton btn_PLUS = null;
	static MyButton btn_POUND = null;
	static MyButton btn_STAR = null;
	static MyButton btn_SYM = null;
	static MyButton btn_TAB = null;
	static MyButton btn_SHIFT = null;
	static MyButton btn_ALT = null;
	static MyButton btn_COMMA = null;
	static MyButton btn_DEL = null;
	static MyButton btn_SPACE = null;
	static MyButton btn_PERIOD = null;
	
	/**
	 * These are the only fields typed ChangeButton rather than MyButton, and like the rest they
	 * stay null.
	 */
	static ChangeButton btn_ChangeToController = null;
	static ChangeButton btn_ChangeToController_small = null;
	static ChangeButton btn_ChangeToKeyboard = null;
	static ChangeButton btn_ChangeToMouse = null;
	static ChangeButton btn_ChangeToSensor = null;
}
