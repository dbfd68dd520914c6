/*
 * Exercises the session store on its SQLite file: inserting sessions with their numbers and stats,
 * fetching all or by id, deleting one and deleting all. Each test gets an adapter opened in
 * @Before and closed in @After. count() opens the same file directly to check that child rows in
 * the numbers and system_stats tables go with their session.
 */
package com.dalrero.adapters;

import static com.dalrero.AppSteps.session;
import static com.dalrero.AppSteps.stat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

	/**
	 * Opened before and closed after each test.
	 */
	private DatabaseAdapter db;

	@Before
	public void open() {
		db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void storesSessionsNewestFirstAndDeletesThem() throws Exception {
		long older = 1700000000000L; // 2023-11-14, whole seconds
		GameSession first = session(older, 90, 200, 180, RouletteNumber.DOUBLE_ZERO, RouletteNumber.SEVEN);
		first.stats.add(stat(RouletteSystem.KILO, RouletteNumber.SEVEN, 2, -20));
		// 49 days and one second after the first session, with 150 in and 190 out and one Humble
		// stat.
		GameSession second = session(older + 49 * 86400000L + 1000L, 90, 150, 190, RouletteNumber.THREE);
		second.stats.add(stat(RouletteSystem.HUMBLE, RouletteNumber.THREE, 1, 40));
		// The newer session (January 2024) goes in first, so only the date orders them.
		long secondId = db.insertSession(second);
		long firstId = db.insertSession(first);

		// Sessions come back newest first, dates exact, and numbers in the order they were spun.
		ArrayList<GameSession> all = db.fetchAllSessions();
		assertEquals(2, all.size());
		GameSession newest = all.get(0);
		assertEquals(secondId, newest.id);
		assertEquals(second.startDate, newest.startDate);
		assertEquals(second.endDate, newest.endDate);
		assertEquals(150, newest.initChips);
		assertEquals(190, newest.endChips);
		GameSession oldest = all.get(1);
		assertEquals(first.startDate, oldest.startDate);
		assertEquals(RouletteNumber.DOUBLE_ZERO, oldest.numbers.get(0).number);
		assertEquals(RouletteNumber.SEVEN, oldest.numbers.get(1).number);
		SystemStats st = oldest.stats.get(0);
		assertEquals(RouletteSystem.KILO, st.system);
		assertEquals(RouletteNumber.SEVEN, st.number);
		assertEquals(2, st.numberPos);
		assertEquals(-20, st.winningChips);

		// The id is narrowed to int for this call; the session returns with both of its numbers.
		GameSession one = db.fetchSessionById((int) firstId);
		assertEquals(200, one.initChips);
		assertEquals(2, one.numbers.size());

		// Deleting returns true once, then false for an id no longer stored; only that session's
		// child rows go, leaving one of each from the other session.
		assertTrue(db.deleteSession(firstId));
		assertFalse(db.deleteSession(firstId));
		all = db.fetchAllSessions();
		assertEquals(1, all.size());
		assertEquals(secondId, all.get(0).id);
		assertEquals(1, count("numbers"));
		assertEquals(1, count("system_stats"));

		// Deleting all clears the sessions and both child tables.
		db.deleteSessions();
		assertTrue(db.fetchAllSessions().isEmpty());
		assertEquals(0, count("numbers") + count("system_stats"));
	}

	private static long count(String table) {
		// Flags 0 opens the file read-write; the connection is closed even if the count throws.
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("roulette_attack.db").getPath(), null, 0);
		try {
			return DatabaseUtils.queryNumEntries(raw, table);
		} finally {
			raw.close();
		}
	}
}
