/*
 * Runs ProgramListActivity under Robolectric against the box BoxRule provides: each test connects,
 * builds the activity, then clicks rows, buttons and dialogs and checks the rendered rows and the
 * lines the box receives. Box answers arrive through ProgramRunnable's reader thread, so checks
 * that depend on them go through waitFor instead of asserting once.
 */
package com.tellato.dtv.programsend;

import static com.tellato.phone.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellato.phone.BoxRule;
import com.tellato.phone.activity.R;
import com.tellato.phone.util.PreferencesVisiter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {
	@Rule
	public BoxRule box = new BoxRule();

	private ProgramListActivity a;
	private ListView list;

	@Before
	public void open() {
		// Connecting comes first so the activity is created with a box to talk to.
		box.connect();
		a = Robolectric.buildActivity(ProgramListActivity.class).setup().get();
		list = a.findViewById(R.id.list_programlist);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		// Renders a fresh row with no recycled view, so each call shows the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(i), R.id.program_list_name));
		}
		return names;
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private void assertPlaying(int position) {
		// The mark may move after a box answer arrives, so this waits instead of checking once.
		waitFor(() -> row(position).findViewById(R.id.image_program_play).getVisibility() == View.VISIBLE);
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void enterPin(String pin) {
		enter(R.id.edit_pass, pin);
	}

	/**
	 * Types into the latest dialog's field and presses OK.
	 */
	private static void enter(int field, String text) {
		AlertDialog dialog = latestDialog();
		((TextView) dialog.findViewById(field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted to the main looper, so its result is in place before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheTvProgramsAndCyclesTheTypes() {
		assertEquals(Arrays.asList("News One", "Sport Live", "Movie Max", "Kids Club", "Nature HD"), names());
		assertEquals("0002", text(row(1), R.id.program_list_num));
		assertEquals(View.GONE, row(1).findViewById(R.id.image_program_play).getVisibility());
		// Movie Max is the scrambled program and Kids Club the locked one; later tests rely on
		// both.
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.p_scramble).getVisibility());
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.p_lock).getVisibility());
		assertPlaying(0);
		// The line under the current program is the present and following events joined by a
		// newline, as ShortEPG.getPFEpgs builds it.
		waitFor(() -> text(row(0), R.id.text_epg).equals("06:00 Morning News\n20:00 Evening News"));

		// btn_right cycles TV, radio, favourites and back to TV; btn_left steps the other way, so
		// from TV it lands on favourites.
		click(R.id.btn_right);
		assertEquals(a.getString(R.string.radio), text(a.getWindow().getDecorView(), R.id.text_tital));
		assertEquals(Arrays.asList("Radio Jazz", "Radio Pop", "Classic FM"), names());
		click(R.id.btn_right);
		// Favourites mix TV and radio, since getFavorList checks only the flag.
		assertEquals(Arrays.asList("News One", "Radio Jazz"), names());
		click(R.id.btn_right);
		assertEquals(a.getString(R.string.tv), text(a.getWindow().getDecorView(), R.id.text_tital));
		click(R.id.btn_left);
		assertEquals(a.getString(R.string.favor), text(a.getWindow().getDecorView(), R.id.text_tital));
	}

	@Test
	public void ftaAndSearchFilterTheList() {
		click(R.id.btn_fta);
		assertEquals(Arrays.asList("News One", "Sport Live", "Kids Club", "Nature HD"), names());
		click(R.id.btn_all);
		assertEquals(5, names().size());
		click(R.id.btn_search);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_search).getVisibility());
		((TextView) a.findViewById(R.id.edit_find)).setText("nEwS");
		assertEquals(Arrays.asList("News One"), names());
		list.performItemClick(row(0), 0, 0);
		// PLAY carries id, type and pin: the type is 0 while show_tv is off, and the pin is empty
		// for an unlocked program.
		box.awaitLine("PLAY\t1\t0\t");
		click(R.id.btn_clear);
		assertEquals(5, names().size());
	}

	@Test
	public void searchStaysWhileTheEpgIsPolled() {
		click(R.id.btn_search);
		((TextView) a.findViewById(R.id.edit_find)).setText("nEwS");
		final int[] epgs = {0};
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				epgs[0] += msg.what == 114 ? 1 : 0;
			}
		};
		ProgramRunnable.instance().setHandler(handler);
		waitFor(() -> {
			// Each round moves the main looper's clock on by 10 seconds, the ShortEPGGetter
			// PERIOD, so any poll due in that time runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return epgs[0] > 0;
		});
		// ProgramRunnable is a singleton, so a handler left registered would keep receiving
		// messages in later tests.
		ProgramRunnable.instance().removeHandler(handler);
		assertEquals("nEwS", text(a.getWindow().getDecorView(), R.id.edit_find));
		assertEquals(Arrays.asList("News One"), names());
	}

	@Test
	public void clickPlaysOnTheBoxAndMovesTheHighlight() {
		list.performItemClick(row(1), 1, 0);
		box.awaitLine("PLAY\t2\t0\t");
		assertPlaying(1);
	}

	@Test
	public void lockedProgramAsksForThePin() {
		list.performItemClick(row(3), 3, 0);
		assertEquals(a.getString(R.string.enter_parent_pin), shadowOf(latestDialog()).getTitle());
		enterPin("123");
		assertEquals(a.getString(R.string.must_enter_6num), text(latestDialog().getWindow().getDecorView(), R.id.text_error));
		enterPin("000000");
		// The wrong-pin message may come after an answer from the box, so this waits.
		waitFor(() -> text(latestDialog().getWindow().getDecorView(), R.id.text_error)
				.equals(a.getString(R.string.parent_pin_wrong)));
		enterPin("123456");
		box.awaitLine("PLAY\t4\t0\t123456");
		assertPlaying(3);
	}

	@Test
	public void showTvOpensThePlayerForATvProgram() {
		// setShowTV commits at once, so the next click already reads it and PLAY's type field
		// becomes 1.
		new PreferencesVisiter(a).setShowTV(true);
		list.performItemClick(row(1), 1, 0);
		box.awaitLine("PLAY\t2\t1\t");
		waitFor(a::isFinishing);
		assertEquals(TVPlayerActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Long-presses the row and picks the edit item; waits for the box's new list.
	 */
	private void edit(int position, int item) {
		// ProgramRunnable swaps in a list of new Program objects on each END, and getAllList
		// copies the list but not its entries, so a different first entry shows that a new list
		// arrived.
		Program before = ProgramRunnable.instance().getAllList().get(0);
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, 0);
		ListView items = (ListView) shadowOf(latestDialog()).getView();
		items.performItemClick(null, item, 0);
		// Items 0 to 3 (favour, lock, skip, delete) are answered by a new list; item 4 opens the
		// rename dialog instead, so it is not waited on.
		if (item < 4) {
			waitFor(() -> ProgramRunnable.instance().getAllList().get(0) != before);
		}
	}

	@Test
	public void longPressEditsTheProgramOnTheBox() {
		edit(1, 0);
		// Favour is flag 54 and the row's program id is 2.
		box.awaitLine("EDIT\t54\t2");
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.p_like).getVisibility());
		edit(1, 1);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.p_lock).getVisibility());
		edit(1, 2);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.p_skip).getVisibility());
		assertTrue(ProgramRunnable.instance().getAllList().get(1).isSkip());

		edit(4, 3);
		// Delete is flag 53; Nature HD, id 5, leaves the list.
		box.awaitLine("EDIT\t53\t5");
		assertEquals(4, names().size());

		edit(1, 4);
		enter(R.id.edit, "");
		assertEquals(a.getString(R.string.input_cannot_null), ShadowToast.getTextOfLatestToast());
		edit(1, 4);
		enter(R.id.edit, "Sport Two");
		box.awaitLine("RENAME\t2\tSport Two");
		waitFor(() -> ProgramRunnable.instance().getAllList().get(1).getName().equals("Sport Two"));
		assertEquals("Sport Two", names().get(1));
	}

	@Test
	public void epgShowsTheDaysOfTheCurrentProgram() {
		row(0).findViewById(R.id.btn_epg).performClick();
		assertEquals(EPGActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Robolectric only records the started intent, so the EPG screen is built by hand.
		EPGActivity epg = Robolectric.buildActivity(EPGActivity.class).setup().get();
		ListView events = epg.findViewById(R.id.list_epg);
		waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
		assertEquals("06:00 Morning News", text(events.getAdapter().getView(0, null, events), R.id.text_item));
		waitFor(() -> text(epg.getWindow().getDecorView(), R.id.text_epg_time).length() > 0);
		String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		String clock = text(epg.getWindow().getDecorView(), R.id.text_epg_time);
		assertTrue(clock.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// getValue() runs 1 Monday to 7 Sunday; % 7 turns Sunday into 0 to fit weekdays, e.g. 7 %
		// 7 = 0 gives Sun and 3 gives Wed.
		int today = java.time.LocalDate.now().getDayOfWeek().getValue() % 7;
		assertEquals(weekdays[today], text(epg.getWindow().getDecorView(), R.id.btn_week1));
		assertEquals(weekdays[(today + 1) % 7], text(epg.getWindow().getDecorView(), R.id.btn_week2));

		epg.findViewById(R.id.btn_week2).performClick();
		waitFor(() -> events.getAdapter().getCount() == 2
				&& text(events.getAdapter().getView(0, null, events), R.id.text_item).equals("06:00 Breakfast Show"));
	}

	@Test
	public void epgAsksAgainForADayWithoutEvents() {
		list.performItemClick(row(4), 4, 0);
		box.awaitLine("PLAY\t5\t0\t");
		EPGActivity epg = Robolectric.buildActivity(EPGActivity.class).setup().get();
		// Nature HD has no events for today, so the screen asks for day 0 again; a second request
		// shows the retry.
		waitFor(() -> box.count("EPG\t0") >= 2);
		ListView events = epg.findViewById(R.id.list_epg);
		assertTrue(events.getAdapter() == null || events.getAdapter().getCount() == 0);
	}
}
