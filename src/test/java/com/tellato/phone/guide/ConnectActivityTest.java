/*
 * Tests the connect screen against the loopback box: manual entry, scanning, the port dialog, auto
 * login, and the close and back paths. A successful connect shows as the screen finishing and
 * starting the guide. Failures show as the toast or dialog the screen raises. Dead and silent
 * ports come from short-lived ServerSockets, and version mismatches from a second box one version
 * ahead. Settings pass between screens through PreferencesVisiter.
 */
package com.tellato.phone.guide;

import static com.tellato.phone.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tellato.phone.BoxRule;
import com.tellato.phone.activity.R;
import com.tellato.phone.util.NetUtil;
import com.tellato.phone.util.PreferencesVisiter;

import dtvbox.DtvBox;

import java.net.ServerSocket;
import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
	@Rule
	public BoxRule box = new BoxRule();

	private static PreferencesVisiter setting() {
		return new PreferencesVisiter(RuntimeEnvironment.getApplication());
	}

	private static ConnectActivity start() {
		return Robolectric.buildActivity(ConnectActivity.class).setup().get();
	}

	/**
	 * Sets the field as typing would; the form reads it only when OK is clicked.
	 */
	private static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Fills in 127.0.0.<ip4>, so every manual connect in these tests targets loopback.
	 */
	private static void manualConnect(Activity a, String ip4, int port) {
		a.findViewById(R.id.btn_manual).performClick();
		text(a, R.id.ip1, "127");
		text(a, R.id.ip2, "0");
		text(a, R.id.ip3, "0");
		text(a, R.id.ip4, ip4);
		text(a, R.id.write_port, String.valueOf(port));
		a.findViewById(R.id.button_ok).performClick();
	}

	/**
	 * Connecting runs off the UI thread, so the finish is awaited before the started intent is
	 * read.
	 */
	private static void assertGuideOpened(Activity a) {
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Waits for the toast that the connect screen shows when the connect dialog closes.
	 */
	private static void assertToast(Activity a, int text) {
		// Clearing toasts first keeps an earlier one from ending the wait; focus is re-sent on
		// every poll so the toast can show whenever the connect attempt has ended.
		ShadowToast.reset();
		waitFor(() -> {
			a.onWindowFocusChanged(true);
			return ShadowToast.getTextOfLatestToast() != null;
		});
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualConnectSavesTheSettingsAndOpensTheGuide() {
		ConnectActivity a = start();
		((CheckBox) a.findViewById(R.id.checkip)).setChecked(true);
		manualConnect(a, "1", box.box.port());
		assertGuideOpened(a);
		// A successful connect stores the joined address and the port.
		assertEquals("127.0.0.1", setting().readLastIp());
		assertEquals(box.box.port(), setting().readPort());

		// remember-IP was on, so the next start shows the octets again
		ConnectActivity again = start();
		assertEquals("127", text(again.getWindow().getDecorView(), R.id.ip1));
		assertEquals("1", text(again.getWindow().getDecorView(), R.id.ip4));
		assertTrue(((CheckBox) again.findViewById(R.id.checkip)).isChecked());
	}

	@Test
	public void manualFormRejectsWrongInput() {
		ConnectActivity a = start();
		// An octet of 300 and an empty octet both give the ip_wrong dialog; the reset lets the
		// second dialog be told apart from the first.
		manualConnect(a, "300", box.box.port());
		assertEquals(a.getString(R.string.ip_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.reset();
		manualConnect(a, "", box.box.port());
		assertEquals(a.getString(R.string.ip_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		text(a, R.id.ip4, "1");
		text(a, R.id.write_port, "");
		// With a valid address, an empty port gives port_empty, while 5000, 65536 (one past the
		// largest TCP port) and a number too big for an int each give port_wrong.
		a.findViewById(R.id.button_ok).performClick();
		assertEquals(a.getString(R.string.port_empty), ShadowToast.getTextOfLatestToast());
		for (String port : new String[] {"5000", "65536", "99999999999"}) {
			ShadowToast.reset();
			text(a, R.id.write_port, port);
			a.findViewById(R.id.button_ok).performClick();
			assertEquals(a.getString(R.string.port_wrong), ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected input reached the box.
		assertTrue(box.box.received().isEmpty());

		a.findViewById(R.id.btn_default_port).performClick();
		// The default port button fills in 5867.
		assertEquals("5867", text(a.getWindow().getDecorView(), R.id.write_port));
	}

	@Test
	public void failedConnectsSayWhy() throws Exception {
		ConnectActivity a = start();
		int closedPort;
		// Binding port 0 picks a free port, and closing it at once leaves no listener, so the
		// connect is refused and connect_false is shown.
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		manualConnect(a, "1", closedPort);
		assertToast(a, R.string.connect_false);

		// This socket listens but never answers, so the connect ends in the timeout message.
		try (ServerSocket silent = new ServerSocket(0)) {
			manualConnect(a, "1", silent.getLocalPort());
			assertToast(a, R.string.timeout);
		}

		// A box one version ahead is refused with version_mismatch; through all three failures the
		// screen stays open.
		DtvBox other = BoxRule.startBox(DtvBox.VERSION + 1, true);
		try {
			manualConnect(a, "1", other.port());
			assertToast(a, R.string.version_mismatch);
		} finally {
			other.close();
		}
		assertFalse(a.isFinishing());
	}

	/**
	 * The connect screen that scans this machine for a box on the port.
	 */
	private static ConnectActivity startScanning(int port) {
		// The static NetUtil.IP and the stored port decide where the scan looks, so both are set
		// before start() builds the screen.
		NetUtil.IP = "127.0.0.1";
		PreferencesVisiter setting = setting();
		setting.writePort(port);
		setting.commit();
		return start();
	}

	private static ListView scan(ConnectActivity a) {
		ListView list = a.findViewById(R.id.list_scan);
		a.findViewById(R.id.btn_startscan).performClick();
		// The start button shows again once the scan is over.
		waitFor(() -> a.findViewById(R.id.btn_startscan).getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void scanListsTheBoxAndConnectsToIt() {
		ConnectActivity a = startScanning(box.box.port());
		ListView list = scan(a);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Living Room Box", text(row, R.id.text_connect_name));
		assertEquals("127.0.0.1", text(row, R.id.text_connect_ip));
		list.performItemClick(row, 0, 0);
		assertGuideOpened(a);
	}

	@Test
	public void scanRefusesAnotherVersionAndSaysWhenNothingAnswers() throws Exception {
		DtvBox other = BoxRule.startBox(DtvBox.VERSION + 1, true);
		try {
			ConnectActivity a = startScanning(other.port());
			ListView list = scan(a);
			// The newer box is listed, but choosing it gives version_mismatch and it never
			// receives HELLO\t1.
			list.performItemClick(null, 0, 0);
			assertEquals(a.getString(R.string.version_mismatch), ShadowToast.getTextOfLatestToast());
			assertFalse(other.received().contains("HELLO\t1"));
		} finally {
			other.close();
		}

		int closedPort;
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		ConnectActivity a = startScanning(closedPort);
		// With nothing listening, the list stays empty and scan_false is toasted.
		assertEquals(0, scan(a).getAdapter().getCount());
		assertEquals(a.getString(R.string.scan_false), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingMenuSavesThePort() {
		ConnectActivity a = start();
		// Menu item 258 opens the port dialog; 4000, 65536 and a number past int range give
		// port_wrong, 6000 is saved, and the focus change makes the screen show it in the port
		// field.
		shadowOf(a).clickMenuItem(258);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String port : new String[] {"4000", "65536", "99999999999"}) {
			ShadowToast.reset();
			((TextView) dialog.findViewById(R.id.port_edit)).setText(port);
			dialog.findViewById(R.id.btn_portOk).performClick();
			assertEquals(a.getString(R.string.port_wrong), ShadowToast.getTextOfLatestToast());
		}
		((TextView) dialog.findViewById(R.id.port_edit)).setText("6000");
		dialog.findViewById(R.id.btn_portOk).performClick();
		assertEquals(6000, setting().readPort());
		a.onWindowFocusChanged(true);
		assertEquals("6000", text(a.getWindow().getDecorView(), R.id.write_port));

		// The dialog's default button stores 5867.
		shadowOf(a).clickMenuItem(258);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_portDefault).performClick();
		assertEquals(5867, setting().readPort());
	}

	@Test
	@SuppressWarnings("removal")
	public void closeSavesTheCheckBoxesAndExits() {
		ConnectActivity a = start();
		((CheckBox) a.findViewById(R.id.checkip)).setChecked(true);
		// Every permission is allowed, but System.exit throws, so the exit can be caught while the
		// test process keeps running; the manager is cleared in finally either way.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			// Menu item 259 finishes the screen and exits, and the checked remember-IP box is
			// stored on the way.
			shadowOf(a).clickMenuItem(259);
			fail("the app did not exit");
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(a.isFinishing());
		assertTrue(setting().readRecord());
	}

	@Test
	public void backAsksBeforeClosing() {
		ConnectActivity a = start();
		// Back only asks, with the close_info dialog; the screen stays open.
		a.onBackPressed();
		assertEquals(a.getString(R.string.close_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.isFinishing());
	}

	@Test
	public void autoLoginConnectsToTheLastBox() {
		// With auto login on and a stored address and port pointing at the box, just starting the
		// screen connects and opens the guide.
		PreferencesVisiter setting = setting();
		setting.writeAuto(true);
		setting.writeLastIp("127.0.0.1");
		setting.writePort(box.box.port());
		setting.commit();
		assertGuideOpened(start());
	}
}
