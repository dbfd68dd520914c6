/*
 * Fills the session store, opens the statistics list and checks how each stored session is drawn
 * and how the total balance counter is signed. Each test calls passedCheck() and stores sessions
 * with store() before openStats() shows them. The counter test opens a session's detail, deletes
 * it there and hands the result back to the list with receiveResult. The list then reloads from
 * the store, so its row count and total follow each deletion.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.counter;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.openDetail;
import static com.dalrero.AppSteps.openStats;
import static com.dalrero.AppSteps.passedCheck;
import static com.dalrero.AppSteps.session;
import static com.dalrero.AppSteps.store;
import static com.dalrero.AppSteps.stored;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

	/**
	 * Milliseconds in one day, used to place sessions some days before now.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Joins the six counter slots, first to last, into one string with padding as spaces, e.g. "
	 * -352".
	 */
	private static String total(StatsActivity stats) {
		return counter(stats, R.id.bal_counter_one, R.id.bal_counter_two, R.id.bal_counter_three,
				R.id.bal_counter_four, R.id.bal_counter_five, R.id.bal_counter_six);
	}

	/**
	 * Reads which drawable resource the image was created from, so images are compared by resource
	 * id.
	 */
	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only the sixth slot of the total counter is checked for its sign colour.
	 */
	private static int slotSix(StatsActivity stats) {
		return shadowOf(((ImageView) stats.findViewById(R.id.bal_counter_six)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsSessionsNewestFirstWithDateBalanceArrowAndSensor() {
		passedCheck();
		long now = System.currentTimeMillis();
		// Stored out of date order (10 days, one minute, 5 days ago); the arguments are start
		// time, minutes, initial chips and end chips.
		store(session(now - 10 * DAY, 60, 200, 180));
		store(session(now - 60000L, 1, 200, 230));
		store(session(now - 5 * DAY, 60, 200, 200));
		ListView list = openStats().getListView();
		// Expected newest first: the one-minute-old session gained 30 (200 to 230), the five-day
		// one broke even, the ten-day one lost 20. Only the newest date may begin with "Today"; an
		// empty cell means it must not.
		String[][] rows = { { "+30", "Today" }, { "0", "" }, { "-20", "" } };
		// Arrow and sensor images follow the sign of each balance: up with plus, right with the
		// plain sensor, down with minus.
		int[][] images = { { R.drawable.stats_arrow_up, R.drawable.sensor_plus_one },
				{ R.drawable.stats_arrow_right, R.drawable.sensor },
				{ R.drawable.stats_arrow_down, R.drawable.sensor_minus_one } };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.sessionBalance)).getText().toString());
			String date = ((TextView) row.findViewById(R.id.sessionDate)).getText().toString();
			assertEquals(date, !rows[i][1].isEmpty(), date.startsWith("Today"));
			assertEquals(images[i][0], image(row, R.id.sessionHandImage));
			assertEquals(images[i][1], image(row, R.id.sessionBars));
		}
	}

	@Test
	public void totalCounterSignsGainsAndLossesAndReloadsAfterTheDetail() {
		passedCheck();
		// A gain of 352 (200 to 552) and a loss of 704 (1000 to 296) give a total of -352.
		store(session(1700000000000L, 60, 200, 552));
		store(session(1700100000000L, 60, 1000, 296));
		StatsActivity stats = openStats();
		assertEquals("  -352", total(stats));
		assertEquals(R.drawable.counter_two_red, slotSix(stats));

		// Row 0 is the newer session, the one that lost 704, so deleting it leaves +352 and turns
		// the slot green.
		StatsDetailActivity detail = openDetail(stats, 0);
		click(detail.findViewById(R.id.delete));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The list only reloads when a result arrives, so the result is delivered by hand, passing
		// the detail's starting intent as the request.
		shadowOf(stats).receiveResult(detail.getIntent(), 0, null);
		assertEquals(1, stats.getListView().getAdapter().getCount());
		assertEquals("  +352", total(stats));
		assertEquals(R.drawable.counter_two_green, slotSix(stats));

		detail = openDetail(stats, 0);
		click(detail.findViewById(R.id.delete));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(stats).receiveResult(detail.getIntent(), 0, null);
		// With nothing stored the total is a bare zero and the slot shows the zero image.
		assertEquals("     0", total(stats));
		assertEquals(R.drawable.counter_zero, slotSix(stats));
	}

	@Test
	public void deleteAllAsksThenEmptiesTheTablesAndCloses() {
		passedCheck();
		store(session(1700000000000L, 60, 200, 230));
		StatsActivity stats = openStats();
		// Cancelling leaves the session; a second openStats() reads the store again to prove it.
		click(stats.findViewById(R.id.deleteAll));
		AlertDialog confirm = dialog();
		assertEquals("Delete sessions", title(confirm));
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, openStats().getListView().getAdapter().getCount());

		// Confirming shows the toast and finishes the list, and stored() being empty shows the
		// rows are gone.
		click(stats.findViewById(R.id.deleteAll));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Game sessions deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(stats.isFinishing());
		assertTrue(stored().isEmpty());
	}
}
