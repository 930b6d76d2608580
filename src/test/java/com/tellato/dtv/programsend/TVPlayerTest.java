/*
 * Drives the TV player screen against the loopback box that BoxRule starts for each test, with
 * Robolectric running the UI thread. The setup method opens the player through the program list
 * and sets controller, a and player, so every test depends on it having run. Each test then acts
 * through buttons, popups, lifecycle calls or the back key. It checks the lines the box received,
 * the LibVLC instance the screen plays with, or what the screen shows. Box replies arrive on other
 * threads, so results are awaited with waitFor, which idles the main looper between polls.
 */
package com.tellato.dtv.programsend;

import static com.tellato.dtv.programsend.ProgramListTest.text;
import static com.tellato.phone.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tellato.phone.BoxRule;
import com.tellato.phone.activity.R;
import com.tellato.phone.util.PreferencesVisiter;
import com.tellato.phone.util.WriteUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Util;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerTest {
	/**
	 * JUnit needs rule fields to be public; the rule starts a fresh box before each test and
	 * closes it, along with the connection, afterwards.
	 */
	@Rule
	public BoxRule box = new BoxRule();

	/**
	 * Pause, stop, restart and resume go through this controller so the activity's lifecycle
	 * callbacks run in order.
	 */
	private ActivityController<TVPlayerActivity> controller;
	private TVPlayerActivity a;
	/**
	 * The LibVLC instance the activity plays with, fetched through Util so tests can check tracks
	 * and playing state directly.
	 */
	private LibVLC player;

	/**
	 * Plays Sport Live (English and German sound, English subtitles) from the program list with
	 * Show TV on, as a user does.
	 */
	@Before
	public void openFromTheProgramList() throws Exception {
		// connect returns only once the box's current program message has arrived, before any
		// screen is built.
		box.connect();
		PreferencesVisiter setting = new PreferencesVisiter(RuntimeEnvironment.getApplication());
		setting.setShowTV(true);
		// Format 1 is what playsTheBoxStreamInTheStoredFormat expects to see as an RGB_565 surface
		// request.
		setting.setChromaFormat(1);
		ProgramListActivity list = Robolectric.buildActivity(ProgramListActivity.class).setup().get();
		((ListView) list.findViewById(R.id.list_programlist)).performItemClick(null, 1, 0);
		// The list finishes when it hands over to the player; its started intent is replayed into
		// a new player activity, so the player gets exactly what the list built.
		waitFor(list::isFinishing);
		Intent intent = shadowOf(list).getNextStartedActivity();
		controller = Robolectric.buildActivity(TVPlayerActivity.class, intent).setup();
		a = controller.get();
		player = Util.getLibVlcInstance(a);
		// Tests start only after the wait bar hides, which marks the end of loading.
		waitFor(() -> a.findViewById(R.id.progressbar_wait).getVisibility() == View.INVISIBLE);
	}

	/**
	 * Reads the latest popup window, so it returns the right view only when the clicked button
	 * really opens one.
	 */
	private View popup(int button) {
		a.findViewById(button).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private ListView osdList() {
		return a.findViewById(R.id.list_common);
	}

	@Test
	public void playsTheBoxStreamInTheStoredFormat() {
		assertTrue(player.isPlaying());
		assertEquals(3, player.getAudioTracksCount());
		SurfaceView surface = a.findViewById(R.id.player_surface);
		// The requested surface format follows the chroma setting stored in setup.
		assertEquals(PixelFormat.RGB_565, shadowOf(surface).getFakeSurfaceHolder().getRequestedFormat());
	}

	@Test
	public void comingBackPlaysAgain() {
		// Stopping the activity must stop playback; after restart, playback is awaited because it
		// resumes asynchronously.
		controller.pause().stop();
		assertFalse(player.isPlaying());
		controller.restart().resume();
		waitFor(player::isPlaying);
	}

	@Test
	public void asksAgainWhileTheUrlIsNotReady() throws Exception {
		// The rule's field is replaced, not just added to, so after() closes the new box.
		box.box.close();
		box.box = BoxRule.startBox(dtvbox.DtvBox.VERSION, true);
		box.connect();
		// Built without an intent, unlike the setup's player.
		TVPlayerActivity fresh = Robolectric.buildActivity(TVPlayerActivity.class).setup().get();
		box.awaitLine("URL");
		// Each poll advances the main looper clock by one second so delayed retries fire; a second
		// URL line shows the screen asked again, while the wait bar stays visible.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return box.count("URL") >= 2;
		});
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.progressbar_wait).getVisibility());
	}

	@Test
	public void programListPlaysAnotherProgram() {
		View list = popup(R.id.btn_list);
		ListView programs = list.findViewById(R.id.list_programs);
		// Position 2 cannot be played, so the notice shows with the cannot_play toast; position 4
		// sends PLAY for 5 and 1 and plays a two-track stream; position 3 asks for the parent PIN
		// instead.
		programs.performItemClick(null, 2, 0);
		waitFor(() -> a.findViewById(R.id.text_notice).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.cannot_play), ShadowToast.getTextOfLatestToast());

		programs.performItemClick(null, 4, 0);
		box.awaitLine("PLAY\t5\t1\t");
		waitFor(() -> player.isPlaying() && player.getAudioTracksCount() == 2);

		programs.performItemClick(null, 3, 0);
		assertEquals(a.getString(R.string.enter_parent_pin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void infoShowsTheProgramAndItsEvents() {
		popup(R.id.btn_buttons).findViewById(R.id.btn_info).performClick();
		View root = a.getWindow().getDecorView();
		assertEquals(View.VISIBLE, a.findViewById(R.id.osd_program_info).getVisibility());
		assertEquals("0002", text(root, R.id.program_num));
		assertEquals("Sport Live", text(root, R.id.program_name));
		// EPG events come later than number and name, so the present event is waited for; the date
		// only has to match a yyyy-mm-dd shape.
		waitFor(() -> text(root, R.id.program_epg_present).equals("09:00 Football Highlights"));
		assertEquals("15:00 Tennis Live", text(root, R.id.program_epg_follow));
		assertTrue(text(root, R.id.program_info_date_sys).matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	/**
	 * Casting before dividing keeps the fraction: for 720 by 540, int division would give 1
	 * instead of 1.33.
	 */
	private double frameRatio() {
		ViewGroup.LayoutParams lp = a.findViewById(R.id.player_surface_frame).getLayoutParams();
		return (double) lp.width / lp.height;
	}

	@Test
	public void ratioResizesTheSurface() {
		SurfaceView surface = a.findViewById(R.id.player_surface);
		// Reporting a 720x576 surface gives the screen a size to lay the frame out with; a width
		// above zero means it has done so.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, 720, 576);
		waitFor(() -> a.findViewById(R.id.player_surface_frame).getLayoutParams().width > 0);
		View root = a.getWindow().getDecorView();
		// By default the frame matches the window, so its ratio equals the decor view's.
		assertEquals((double) root.getWidth() / root.getHeight(), frameRatio(), 0.01);

		View buttons = popup(R.id.btn_buttons);
		buttons.findViewById(R.id.btn_ratio).performClick();
		assertEquals(3, osdList().getAdapter().getCount());
		// Of the three options, position 2 gives 4:3 and position 1 gives 16:9; the same buttons
		// popup view is reused for both clicks.
		osdList().performItemClick(null, 2, 0);
		assertEquals(4.0 / 3.0, frameRatio(), 0.01);
		buttons.findViewById(R.id.btn_ratio).performClick();
		osdList().performItemClick(null, 1, 0);
		assertEquals(16.0 / 9.0, frameRatio(), 0.01);
	}

	@Test
	public void audioTrackIsTheBoxs() {
		View buttons = popup(R.id.btn_buttons);
		buttons.findViewById(R.id.btn_audio_track).performClick();
		// Opening the audio track list first asks the box; choosing position 2 sends AUDIOTRACK 2
		// back to it.
		box.awaitLine("GETAUDIOTRACK");
		osdList().performItemClick(null, 2, 0);
		box.awaitLine("AUDIOTRACK\t2");
		// Each poll opens the list to read its selected position, then clicks the button again so
		// every poll ends as it began.
		waitFor(() -> {
			buttons.findViewById(R.id.btn_audio_track).performClick();
			boolean shown = osdList().getSelectedItemPosition() == 2;
			buttons.findViewById(R.id.btn_audio_track).performClick();
			return shown;
		});
	}

	@Test
	public void languagesOfTheStreamAreChosenInThePlayer() {
		View buttons = popup(R.id.btn_buttons);
		buttons.findViewById(R.id.btn_audio_language).performClick();
		assertEquals(3, osdList().getAdapter().getCount());
		// Here the choice goes to the player, not the box: entry 2 reads deu and sets audio track
		// 2, and subtitle entry 1 reads eng and sets SPU track 1.
		assertEquals("deu", text(osdList().getAdapter().getView(2, null, osdList()), R.id.common_list_item_text));
		osdList().performItemClick(null, 2, 0);
		assertEquals(2, player.getAudioTrack());

		buttons.findViewById(R.id.btn_subtitle).performClick();
		assertEquals("eng", text(osdList().getAdapter().getView(1, null, osdList()), R.id.common_list_item_text));
		osdList().performItemClick(null, 1, 0);
		assertEquals(1, player.getSpuTrack());
	}

	@Test
	public void backClosesThePopupThenStops() {
		popup(R.id.btn_buttons);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first back only dismisses the popup; the activity keeps running.
		a.onBackPressed();
		assertFalse(popup.isShowing());
		assertFalse(a.isFinishing());
		final ArrayList<Integer> seen = new ArrayList<Integer>();
		// Records the what code of every message the program runnable posts while the player
		// stops.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		ProgramRunnable.instance().setHandler(handler);
		a.onBackPressed();
		box.awaitLine("STOP");
		// A STOPPED sent for the phone's STOP would arrive before this answer.
		WriteUtil.instance().write("GETAUDIOTRACK");
		// Once 117 is seen, every message posted before it has been delivered, so the absence of
		// 131 checked below is not just a late arrival.
		waitFor(() -> seen.contains(117));
		ProgramRunnable.instance().removeHandler(handler);
		assertFalse(seen.contains(131));
		assertTrue(a.isFinishing());
		// Exactly one activity is started, the program list, and no toast is shown.
		assertEquals(ProgramListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void boxStoppingReturnsToTheList() {
		// Sends KEY with 86 over the box connection; the player then finishes and shows the
		// stop_play toast.
		WriteUtil.instance().write("KEY", 86);
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.stop_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerErrorShowsTheErrorDialog() {
		// Points the player at a loopback URL on port 1, which this test expects to fail, so the
		// screen's error dialog comes up.
		player.playMRL("http://127.0.0.1:1/live");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.encountered_error_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
