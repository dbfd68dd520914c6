/*
 * Stores roulette game sessions in SQLite across three tables: sessions, per-system stats and
 * drawn numbers, with the child rows tied to a session through session_id. open() must run before
 * any other method, because it creates the helper and the writable database that every query uses;
 * close() releases both. Session inserts and deletes each run in one transaction, so a session and
 * its child rows are written or removed together. Reads rebuild GameSession objects and fill each
 * one's stats and numbers with one extra query per child table.
 */
package com.dalrero.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.DateUtils;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;

public class DatabaseAdapter {

	private static final String DATABASE_NAME = "roulette_attack.db";
	/**
	 * Raising this value makes DatabaseHelper.onUpgrade drop all three tables and recreate them
	 * empty, so every stored session is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_SESSIONS = "sessions";
	private static final String TABLE_SYSTEM_STATS = "system_stats";
	private static final String TABLE_NUMBERS = "numbers";

	/**
	 * Dates are stored as the strings made by DateUtils.dateToFullString and are parsed back with
	 * DateUtils.stringToFullDate.
	 */
	private static final String CREATE_SESSIONS_TABLE = "create table " + TABLE_SESSIONS + " (id INTEGER primary key autoincrement, start_date datetime, end_date datetime"
			+ ", init_chips UNSIGNED INTEGER,  end_chips INTEGER)";

	/**
	 * The system column holds the RouletteSystem constant name, which is read back with valueOf.
	 * session_id has no declared foreign key, so the delete methods remove child rows by hand.
	 */
	private static final String CREATE_SYSTEM_STATS_TABLE = "create table " + TABLE_SYSTEM_STATS
			+ " (id INTEGER primary key autoincrement, system varchar(255),  number TINYINT, ball UNSIGNED  SMALLINT"
			+ ", chips_balance SMALLINT, session_id INTEGER)";

	/**
	 * One row per drawn number, holding RouletteNumber.value and the owning session's id.
	 */
	private static final String CREATE_NUMBERS_TABLE = "create table " + TABLE_NUMBERS
			+ " (id INTEGER primary key autoincrement, number UNSIGNED TINYINT , session_id INTEGER)";

	/**
	 * Both stay null until open() is called.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx;

	public DatabaseAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase runs DatabaseHelper.onCreate the first time the database file is made,
	 * or onUpgrade when the version changes, and may throw SQLException. It returns this so a
	 * caller can write new DatabaseAdapter(ctx).open().
	 */
	public DatabaseAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Each close has its own try, so an exception from the first one does not skip the second.
	 * That includes the NullPointerException thrown when open() was never called.
	 */
	public void close() {
		try {
			mDb.close();
		} catch (Exception e) {
		}
		try {
			mDbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Callers must pair this with endTransaction in a finally block. Work is committed only if
	 * setTransactionSuccessful was called in between; otherwise endTransaction rolls it back.
	 */
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	/**
	 * Sessions come back ordered by start_date, newest first. Each session then runs two more
	 * queries for its stats and numbers, so 10 sessions cost 1 + 2×10 = 21 queries. An empty table
	 * gives an empty list.
	 */
	public ArrayList<GameSession> fetchAllSessions() {

		ArrayList<GameSession> sessions = new ArrayList<GameSession>();

		String[] columns = { "id", "start_date", "end_date", "init_chips", "end_chips" };
		Cursor cur = mDb.query(TABLE_SESSIONS, columns, null, null, null, null, " start_date desc", null);

		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
		// runs.
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			GameSession gameSession = new GameSession();
			gameSession.id = cur.getInt(0);
			gameSession.startDate = DateUtils.stringToFullDate(cur.getString(1));
			gameSession.endDate = DateUtils.stringToFullDate(cur.getString(2));
			gameSession.initChips = cur.getInt(3);
			gameSession.endChips = cur.getInt(4);
			gameSession.stats = fetchStatsBySession(gameSession.id);
			gameSession.numbers = fetchNumbersBySession(gameSession.id);
			sessions.add(gameSession);
		}
		cur.close();
		return sessions;
	}

	/**
	 * The getInt/getString indexes follow the order of the columns array. valueOf throws
	 * IllegalArgumentException if a stored system name matches no RouletteSystem constant.
	 */
	private ArrayList<SystemStats> fetchStatsBySession(int id) {
		ArrayList<SystemStats> stats = new ArrayList<SystemStats>();
		String[] columns = { "id", "system", "number", "ball", "chips_balance" };
		Cursor cur = mDb.query(TABLE_SYSTEM_STATS, columns, "session_id=" + id, null, null, null, null, null);
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			SystemStats stat = new SystemStats();
			stat.id = cur.getInt(0);
			stat.system = RouletteSystem.valueOf(cur.getString(1));
			stat.number = RouletteNumber.getByValue(cur.getInt(2));
			// The ball column maps to numberPos and chips_balance maps to winningChips, mirroring
			// insertStats.
			stat.numberPos = cur.getInt(3);
			stat.winningChips = cur.getInt(4);
			stats.add(stat);
		}
		cur.close();
		return stats;
	}

	/**
	 * Numbers come back in whatever order the query returns them, since it has no ORDER BY.
	 */
	private ArrayList<NumberWrapper> fetchNumbersBySession(int id) {
		ArrayList<NumberWrapper> numbers = new ArrayList<NumberWrapper>();
		String[] columns = { "id", "number" };
		Cursor cur = mDb.query(TABLE_NUMBERS, columns, "session_id=" + id, null, null, null, null, null);
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			NumberWrapper nw = new NumberWrapper();
			nw.id = cur.getInt(0);
			nw.number = RouletteNumber.getByValue(cur.getInt(1));
			// Only the number value is stored, so the win flag is always reset to false when
			// reading.
			nw.isVictorious = false;
			numbers.add(nw);
		}
		cur.close();
		return numbers;
	}

	/**
	 * The session row is inserted first because its new row id becomes the session_id of every
	 * number and stat row. If any insert throws, setTransactionSuccessful is never reached,
	 * endTransaction rolls back all the rows and the exception reaches the caller.
	 */
	public long insertSession(GameSession gameSession) {
		long id;
		try {
			beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("end_date", DateUtils.dateToFullString(gameSession.endDate));
			initialValues.put("start_date", DateUtils.dateToFullString(gameSession.startDate));
			initialValues.put("init_chips", gameSession.initChips);
			initialValues.put("end_chips", gameSession.endChips);
			id = mDb.insert(TABLE_SESSIONS, null, initialValues);
			insertNumbers(gameSession.numbers, id);
			insertStats(gameSession.stats, id);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return id;
	}

	/**
	 * The enum name is written with toString() so that fetchStatsBySession can restore it with
	 * valueOf. An empty list inserts nothing.
	 */
	private void insertStats(ArrayList<SystemStats> stats, long sessionId) {
		for (SystemStats stat : stats) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("system", stat.system.toString());
			initialValues.put("number", stat.number.value);
			initialValues.put("ball", stat.numberPos);
			initialValues.put("chips_balance", stat.winningChips);
			initialValues.put("session_id", sessionId);
			mDb.insert(TABLE_SYSTEM_STATS, null, initialValues);
		}
	}

	/**
	 * Only number.value is written; the wrapper's other fields are not persisted.
	 */
	private void insertNumbers(ArrayList<NumberWrapper> numbers, long sessionId) {
		for (NumberWrapper numberWrapper : numbers) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("number", numberWrapper.number.value);
			initialValues.put("session_id", sessionId);
			mDb.insert(TABLE_NUMBERS, null, initialValues);
		}
	}

	/**
	 * Returns null when no session has that id. Exceptions while reading are printed and not
	 * rethrown. The session object is returned with whatever fields were filled before the failure.
	 */
	public GameSession fetchSessionById(int sessionId) {
		GameSession gameSession = null;
		String[] columns = { "id", "start_date", "end_date", "init_chips", "end_chips" };
		Cursor cur = mDb.query(TABLE_SESSIONS, columns, "id= " + sessionId, null, null, null, null, null);
		if (cur != null) {
			try {
				// This early return still closes the cursor through the finally block.
				if (!cur.moveToFirst()) return null;
				gameSession = new GameSession();
				gameSession.id = cur.getInt(0);
				gameSession.startDate = DateUtils.stringToFullDate(cur.getString(1));
				gameSession.endDate = DateUtils.stringToFullDate(cur.getString(2));
				gameSession.initChips = cur.getInt(3);
				gameSession.endChips = cur.getInt(4);
				gameSession.numbers = fetchNumbersBySession(sessionId);
				gameSession.stats = fetchStatsBySession(sessionId);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cur.close();
			}
		}

		return gameSession;
	}

	/**
	 * Child rows are deleted before the session row, all in one transaction. The method returns
	 * true only when a sessions row was removed. An id that has child rows but no session deletes
	 * those children and returns false. Any exception returns false, and because
	 * setTransactionSuccessful was not reached, everything is rolled back.
	 */
	public boolean deleteSession(long sessionId) {
		try {
			beginTransaction();
			mDb.delete(TABLE_SYSTEM_STATS, "session_id = " + sessionId, null);
			mDb.delete(TABLE_NUMBERS, "session_id = " + sessionId, null);
			int result = mDb.delete(TABLE_SESSIONS, "id = " + sessionId, null);
			setTransactionSuccessful();
			return result > 0;
		} catch (Exception e) {
			return false;
		} finally {
			endTransaction();
		}
	}

	/**
	 * Empties all three tables in one transaction. On failure the deletes are rolled back and the
	 * exception propagates to the caller.
	 */
	public void deleteSessions() throws Exception {
		try {
			beginTransaction();
			mDb.delete(TABLE_SYSTEM_STATS, null, null);
			mDb.delete(TABLE_NUMBERS, null, null);
			mDb.delete(TABLE_SESSIONS, null, null);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when the database file does not yet exist, and
	 * onUpgrade when DATABASE_VERSION differs from the stored version.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SESSIONS_TABLE);
			db.execSQL(CREATE_SYSTEM_STATS_TABLE);
			db.execSQL(CREATE_NUMBERS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all data and then rebuilds the schema through onCreate.
			db.execSQL("DROP TABLE IF EXISTS sessions");
			db.execSQL("DROP TABLE IF EXISTS system_stats");
			db.execSQL("DROP TABLE IF EXISTS numbers");
			onCreate(db);
		}
	}
}
