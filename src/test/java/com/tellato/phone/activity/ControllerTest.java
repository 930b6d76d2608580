/*
 * Checks the remote control screens against the loopback box. Each button click must reach the box
 * as exactly one KEY line, and the mouse pad must send MOUSE deltas and CLICK lines. The change
 * buttons and option menus must open the right screen and finish the current one. The setup
 * connects first, so every screen writes to a live box. The last test closes the box to check that
 * key presses with no box do not finish the screen.
 */
package com.tellato.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tellato.dtv.programsend.EPGActivity;
import com.tellato.dtv.programsend.ProgramListActivity;
import com.tellato.phone.BoxRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
	@Rule
	public BoxRule box = new BoxRule();

	@Before
	public void connect() {
		box.connect();
	}

	/**
	 * Reads the next started activity, which consumes it, so call it once per screen change.
	 */
	private static void assertOpened(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	/**
	 * All clicks go first, then every expected line is awaited, then each is counted, so a key
	 * sent twice fails even if it arrived in time; order is not checked, only that each code
	 * appears once.
	 */
	private void assertKeys(Activity a, int[] ids, int[] codes) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		for (int code : codes) {
			box.awaitLine("KEY\t" + code);
		}
		for (int code : codes) {
			assertEquals(1, box.count("KEY\t" + code));
		}
	}

	@Test
	public void remoteControlSendsItsKeysAndChangesScreen() {
		MainController a = Robolectric.buildActivity(MainController.class).setup().get();
		assertKeys(a, new int[] { R.id.btn_POWER, R.id.btn_1, R.id.btn_0, R.id.btn_FAV, R.id.btn_RED, R.id.btn_OK },
				new int[] { 26, 8, 7, 1003, 183, 23 });
		a.findViewById(R.id.btn_ChangeToMouse).performClick();
		assertOpened(a, MouseTouch.class);
	}

	@Test
	public void smallRemoteJoinsItsChangeRow() {
		SmallController a = Robolectric.buildActivity(SmallController.class).setup().get();
		assertKeys(a, new int[] { R.id.btn_OK, R.id.btn_playOrpause, R.id.btn_FF },
				new int[] { 23, 85, 90 });
		assertEquals(View.GONE, a.findViewById(R.id.btn_ChangeToController_small).getVisibility());
		a.findViewById(R.id.btn_ChangeToProgramList).performClick();
		assertOpened(a, ProgramListActivity.class);
	}

	@Test
	public void keyboardSendsKeyCodes() {
		MyKeyboard a = Robolectric.buildActivity(MyKeyboard.class).setup().get();
		assertKeys(a, new int[] { R.id.btn_A, R.id.btn_Z, R.id.btn_0, R.id.btn_9, R.id.btn_ENTER, R.id.btn_SHIFT },
				new int[] { 29, 54, 7, 16, 66, 59 });
		assertEquals(View.GONE, a.findViewById(R.id.btn_ChangeToKeyboard).getVisibility());
	}

	@Test
	public void mousePadSendsMovesAndClicks() {
		MouseTouch a = Robolectric.buildActivity(MouseTouch.class).setup().get();
		View pad = a.findViewById(R.id.btn_touch);
		// All events share one timestamp and the pad sends the change in position: from (10,10) to
		// (30,15) gives MOUSE 20 5, then to (25,15) gives MOUSE -5 0.
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 15, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 25, 15, 0));
		a.findViewById(R.id.btn_mouse_left).performClick();
		a.findViewById(R.id.btn_mouse_right).performClick();
		// Waiting only for the right click, the last action, is enough for the other checks only
		// if earlier lines arrive first.
		box.awaitLine("CLICK\tright");
		assertTrue(box.box.received().contains("MOUSE\t20\t5"));
		assertTrue(box.box.received().contains("MOUSE\t-5\t0"));
		assertTrue(box.box.received().contains("CLICK\tleft"));
	}

	@Test
	public void screenMenuOffersTheOtherScreens() {
		MainController a = Robolectric.buildActivity(MainController.class).setup().get();
		RoboMenu menu = new RoboMenu(a);
		// The main controller's menu has four items without 289, and item 291 opens the keyboard;
		// the list screen's menu leaves out 295 and hides its own change button, and the EPG
		// screen returns false, so it shows no menu.
		assertTrue(a.onCreateOptionsMenu(menu));
		assertNull(menu.findItem(289));
		assertEquals(4, menu.size());
		a.onOptionsItemSelected(menu.findItem(291));
		assertOpened(a, MyKeyboard.class);

		ProgramListActivity list = Robolectric.buildActivity(ProgramListActivity.class).setup().get();
		RoboMenu listMenu = new RoboMenu(list);
		list.onCreateOptionsMenu(listMenu);
		assertNull(listMenu.findItem(295));
		assertEquals(View.GONE, list.findViewById(R.id.btn_ChangeToProgramList).getVisibility());
		list.findViewById(R.id.btn_ChangeToKeyboard).performClick();
		assertOpened(list, MyKeyboard.class);

		EPGActivity epg = Robolectric.buildActivity(EPGActivity.class).setup().get();
		assertFalse(epg.onCreateOptionsMenu(new RoboMenu(epg)));
	}

	@Test
	public void keysWithTheBoxGoneDoNotCrash() throws Exception {
		MainController a = Robolectric.buildActivity(MainController.class).setup().get();
		// Closing the box first makes every click write to a dead connection; the sleeps give
		// those writes time to fail, and idling runs whatever they posted to the UI thread.
		box.box.close();
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.btn_POWER).performClick();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}
}
