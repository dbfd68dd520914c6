/*
 * Checks the screen for one stored session: its time, date, chip counters, summed list of applied
 * systems, spin grid with marks, stats dialog and deletion. detailOf() stores a single session and
 * opens the first list row, so each test sees only the session it built. session() takes start
 * time, minutes, initial and end chips, then the spun numbers in order. Stats added to
 * session.stats before storing are the only source of both the grid marks and the system sums.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.counter;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.grid;
import static com.dalrero.AppSteps.idle;
import static com.dalrero.AppSteps.openDetail;
import static com.dalrero.AppSteps.openStats;
import static com.dalrero.AppSteps.passedCheck;
import static com.dalrero.AppSteps.session;
import static com.dalrero.AppSteps.stat;
import static com.dalrero.AppSteps.store;
import static com.dalrero.AppSteps.stored;
import static com.dalrero.AppSteps.texts;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatsDetailActivityTest {

	/**
	 * The date is compared with DateUtils formatting of this same instant, never with a
	 * written-out date.
	 */
	private static final long START = 1700000000000L;

	/**
	 * Row 0 is the only row, since one session is stored.
	 */
	private static StatsDetailActivity detailOf(GameSession session) {
		passedCheck();
		store(session);
		return openDetail(openStats(), 0);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTimeDateChipsAndTheSignedBalance() {
		// 90 minutes prints as 1 hour and 30 minutes; 200 in and 150 out gives -50, padded to four
		// slots.
		StatsDetailActivity detail = detailOf(session(START, 90, 200, 150, RouletteNumber.ONE));
		View screen = detail.getWindow().getDecorView();
		assertEquals("Session time: 1 hs, 30 mins", text(screen, R.id.time));
		assertEquals(DateUtils.dateToMacFormatString(new java.util.Date(START)), text(screen, R.id.date));
		assertEquals(" 200", counter(detail, R.id.init_chips_counter_one, R.id.init_chips_counter_two,
				R.id.init_chips_counter_three, R.id.init_chips_counter_four));
		assertEquals(" 150", counter(detail, R.id.end_chips_counter_one, R.id.end_chips_counter_two,
				R.id.end_chips_counter_three, R.id.end_chips_counter_four));
		assertEquals(" -50", counter(detail, R.id.balance_counter_one, R.id.balance_counter_two,
				R.id.balance_counter_three, R.id.balance_counter_four));
		// Without stats both the title and the list are GONE, not merely empty.
		assertEquals(View.GONE, detail.findViewById(R.id.appliedSystemsTitle).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.appliedSystemsLayout).getVisibility());
	}

	@Test
	public void appliedSystemsAreSummedOncePerSystemHighestFirst() {
		GameSession session = session(START, 30, 200, 212, RouletteNumber.DOUBLE_ZERO, RouletteNumber.FIVE,
				RouletteNumber.EIGHT, RouletteNumber.THREE);
		// Kilo appears twice, 30 and -10, and is summed into one row of +20; rows then go highest
		// first: Kilo +20, Positive/Negative +8, Humble -36.
		session.stats.add(stat(RouletteSystem.HUMBLE, RouletteNumber.EIGHT, 3, -36));
		session.stats.add(stat(RouletteSystem.KILO, RouletteNumber.DOUBLE_ZERO, 1, 30));
		session.stats.add(stat(RouletteSystem.POSITIVE_NEGATIVE, RouletteNumber.EIGHT, 3, 8));
		session.stats.add(stat(RouletteSystem.KILO, RouletteNumber.THREE, 4, -10));
		StatsDetailActivity detail = detailOf(session);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.appliedSystemsTitle).getVisibility());
		ListView systems = (ListView) detail.findViewById(R.id.appliedSystemsLayout);
		assertEquals(View.VISIBLE, systems.getVisibility());
		// Each expected string is a row's name text joined to its balance text.
		String[] expected = { "Kilo+20", "Positive/Negative+8", "Humble-36" };
		assertEquals(expected.length, systems.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = systems.getAdapter().getView(i, null, systems);
			assertEquals(expected[i], text(row, R.id.systemStatName) + text(row, R.id.systemStatBalance));
		}
	}

	@Test
	public void markedSpinsOpenTheirNumberStats() {
		GameSession session = session(START, 30, 200, 172, RouletteNumber.DOUBLE_ZERO, RouletteNumber.FIVE,
				RouletteNumber.EIGHT);
		// Stats sit at spin positions 1 and 3 (00 and 8), so grid items 0 and 2 are marked and
		// item 1 is not; the positive stat gets the plain mark and the negative one the negative
		// mark.
		session.stats.add(stat(RouletteSystem.KILO, RouletteNumber.DOUBLE_ZERO, 1, 8));
		session.stats.add(stat(RouletteSystem.HUMBLE, RouletteNumber.EIGHT, 3, -36));
		StatsDetailActivity detail = detailOf(session);
		android.widget.GridView series = grid(detail, R.id.seriesStatsGrid);
		// Zero means no mark: that view must not be visible and its drawable is not checked.
		int[] marks = { R.drawable.number_highlighted, 0, R.drawable.number_highlighted_neg };
		for (int i = 0; i < marks.length; i++) {
			ImageView mark = (ImageView) series.getAdapter().getView(i, null, series).findViewById(R.id.numberHighlighted);
			assertEquals(marks[i] != 0, mark.getVisibility() == View.VISIBLE);
			if (marks[i] != 0) {
				assertEquals(marks[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
			}
		}

		// idle() runs queued main-thread work so any dialog from the click is shown before
		// dialog() looks; the unmarked spin opens nothing.
		series.performItemClick(null, 1, 0);
		idle();
		assertNull(dialog());
		series.performItemClick(null, 0, 0);
		idle();
		AlertDialog stats = dialog();
		assertEquals("Number Stats", title(stats));
		// Lists the system, signed balance, the number as the wheel shows it ("00") and the spin
		// position, each text followed by a line break.
		assertEquals("Kilo System\nChips balance: +8\nNumber: 00\nBall number: 1\n",
				texts(stats.findViewById(R.id.statsLayout)));
		series.performItemClick(null, 2, 0);
		idle();
		assertTrue(texts(dialog().findViewById(R.id.statsLayout)).startsWith("Humble System\nChips balance: -36\n"));
	}

	@Test
	public void deleteAsksThenRemovesTheSessionAndItsRows() {
		GameSession session = session(START, 30, 200, 208, RouletteNumber.ONE);
		session.stats.add(stat(RouletteSystem.KILO, RouletteNumber.ONE, 1, 8));
		StatsDetailActivity detail = detailOf(session);
		// Cancelling keeps the session, as a fresh list still counts one row; confirming removes
		// it with its stat rows and finishes the screen.
		click(detail.findViewById(R.id.delete));
		AlertDialog confirm = dialog();
		assertEquals("Delete session?", title(confirm));
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, openStats().getListView().getAdapter().getCount());

		click(detail.findViewById(R.id.delete));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Game session deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertTrue(stored().isEmpty());
	}
}
