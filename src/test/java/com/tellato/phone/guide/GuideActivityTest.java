/*
 * Robolectric tests of GuideActivity's button panel. The first test connects the rule's box,
 * clicks each child of the panel that holds the program-list button, and checks in order which
 * activity each click starts. The second starts its own DtvBox, passing false to startBox, and
 * checks that the program-list button is then hidden.
 */
package com.tellato.phone.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.tellato.dtv.programsend.ProgramListActivity;
import com.tellato.phone.BoxRule;
import com.tellato.phone.activity.MainController;
import com.tellato.phone.activity.MouseTouch;
import com.tellato.phone.activity.MyKeyboard;
import com.tellato.phone.activity.R;
import com.tellato.phone.activity.SettingActivity;
import com.tellato.phone.util.NetConnect;

import dtvbox.DtvBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Rule
	public BoxRule box = new BoxRule();

	@Test
	public void eachButtonOpensItsScreen() {
		box.connect();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup buttons = (ViewGroup) guide.findViewById(R.id.btn_ChangeToProgramList).getParent();
		Class<?>[] screens = { MainController.class, MyKeyboard.class, MouseTouch.class,
				ProgramListActivity.class, SettingActivity.class };
		// Checking the count first makes an added or removed button fail here, instead of pairing
		// children with the wrong screens by index.
		assertEquals(screens.length, buttons.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each assertion sees only
			// what this click started.
			buttons.getChildAt(i).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void programListNeedsABoundDtv() throws Exception {
		DtvBox noDtv = BoxRule.startBox(DtvBox.VERSION, false);
		try {
			assertEquals(0, NetConnect.connet("127.0.0.1", noDtv.port()));
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			assertEquals(View.GONE, guide.findViewById(R.id.btn_ChangeToProgramList).getVisibility());
		} finally {
			// Closed in finally so that the box's sockets are released even when an assertion
			// fails.
			noDtv.close();
		}
	}
}
