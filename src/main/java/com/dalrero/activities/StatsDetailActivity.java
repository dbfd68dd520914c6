/*
 * Loads one saved game session by its id and shows it: duration, start date, starting and ending
 * chips, balance, the applied systems and a grid of the spun numbers. onCreate fetches the session
 * into the gameSession field, looks up every counter ImageView, then calls the draw methods,
 * addAppliedSystems and updateGridSeries, all of which read that shared field. The counter fields
 * must be assigned before any draw method runs. Tapping a marked grid cell opens a dialog with
 * that position's stats. The delete button asks for confirmation, removes the session from the
 * database and closes the screen on success.
 */
package com.dalrero.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrero.R;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.adapters.GridSeriesAdapter;
import com.dalrero.adapters.ListStatSystemAdapter;
import com.dalrero.model.GameSession;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.AnalyticsHelper;
import com.dalrero.utils.DateUtils;
import com.dalrero.utils.NumberWrapper;
import com.dalrero.utils.RouletteSystemWrapper;
import com.dalrero.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;

public class StatsDetailActivity extends Activity {

	/**
	 * Set once in onCreate and read by every draw method, the grid click listener and the delete
	 * handler, so it must be assigned before any of them run.
	 */
	private GameSession gameSession;
	private GridView numbersGrid;
    private TextView dateView;
	private DatabaseAdapter databaseAdapter;

	/**
	 * Each counter has four slots, left to right. Values are right-aligned, so the last slot
	 * always holds the final character and unused leading slots stay empty.
	 */
	private ImageView balanceCounterOne;
	private ImageView balanceCounterTwo;
	private ImageView balanceCounterThree;
	private ImageView balanceCounterFour;

	private ImageView initChipsCounterOne;
	private ImageView initChipsCounterTwo;
	private ImageView initChipsCounterThree;
	private ImageView initChipsCounterFour;

	private ImageView endChipsCounterOne;
	private ImageView endChipsCounterTwo;
	private ImageView endChipsCounterThree;
	private ImageView endChipsCounterFour;
	private ListView appliedSystemsList;
	/**
	 * Built from the session stats and sorted in addAppliedSystems; it backs the applied-systems
	 * list adapter.
	 */
	private ArrayList<RouletteSystemWrapper> appliedSystems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_detail);

		databaseAdapter = new DatabaseAdapter(this);
		
		AnalyticsHelper.trackPageView("StatsDetailPage", this);

		// The launching intent must carry an int extra "sessionId"; Bundle.getInt returns 0 when
		// the key is absent.
		int sessionId = getIntent().getExtras().getInt("sessionId");
		
		// The adapter is opened only around the fetch and closed at once; the delete handler
		// reopens and closes it the same way.
		databaseAdapter.open();
		gameSession = databaseAdapter.fetchSessionById(sessionId);
		databaseAdapter.close();

		View delete = findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSession(v);
			}
		});
		
		// Start minus end is negative, so the sign is dropped below. Example: a 90-minute session
		// gives -5,400,000 ms, then -5,400,000 / 60,000 = -90, and abs gives 90. Integer division
		// truncates, so 119,999 ms shows as 1 minute.
		long sessionTimeInMillis = gameSession.startDate.getTime() - gameSession.endDate.getTime();
		
		String sessionTime = Tools.getSessionTime(Math.abs(sessionTimeInMillis / (60 * 1000)));
		
		TextView timeView = (TextView)findViewById(R.id.time);
		timeView.setText("Session time: "+sessionTime);

		numbersGrid = (GridView) findViewById(R.id.seriesStatsGrid);
        dateView = (TextView) findViewById(R.id.date);
		
		// Positive means chips were gained: starting with 100 and ending with 75 gives -25, which
		// drawBalanceCounter shows with a minus sign.
		int balance = gameSession.endChips - gameSession.initChips;

        dateView.setText(DateUtils.dateToMacFormatString(gameSession.startDate));
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.statsDetailLayout);
		// The pattern bitmap is repeated on both axes to fill the whole layout background.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_pattern);
		BitmapDrawable dr = new BitmapDrawable(bitmap);
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(dr);

		appliedSystemsList = (ListView)findViewById(R.id.appliedSystemsLayout);
		
		initChipsCounterOne = (ImageView)findViewById(R.id.init_chips_counter_one);
		initChipsCounterTwo = (ImageView)findViewById(R.id.init_chips_counter_two);
		initChipsCounterThree = (ImageView)findViewById(R.id.init_chips_counter_three);
		initChipsCounterFour = (ImageView)findViewById(R.id.init_chips_counter_four);

		endChipsCounterOne = (ImageView)findViewById(R.id.end_chips_counter_one);
		endChipsCounterTwo = (ImageView)findViewById(R.id.end_chips_counter_two);
		endChipsCounterThree = (ImageView)findViewById(R.id.end_chips_counter_three);
		endChipsCounterFour = (ImageView)findViewById(R.id.end_chips_counter_four);
		
		balanceCounterOne = (ImageView)findViewById(R.id.balance_counter_one);
		balanceCounterTwo = (ImageView)findViewById(R.id.balance_counter_two);
		balanceCounterThree = (ImageView)findViewById(R.id.balance_counter_three);
		balanceCounterFour = (ImageView)findViewById(R.id.balance_counter_four);
		
		// These run only after all twelve counter ImageViews have been found above, because each
		// draw method writes straight into them.
		drawInitChipsCounter();
		
		drawEndChipsCounter();
		
		drawBalanceCounter(balance);
		
		addAppliedSystems();
		
		updateGridSeries();
	}

	/**
	 * Flags each number as a win or a defeat before handing the list to the grid adapter, then
	 * wires taps to the stats dialog.
	 */
	private void updateGridSeries() {

		// The first number checks stats whose numberPos is 1, the third checks numberPos 3, and so
		// on.
		int pos = 1; // set pos to coincide with index in layout logic

		for (NumberWrapper wrapper : gameSession.numbers) {
			checkForStat(pos, wrapper);

			pos++;
		}

		numbersGrid.setAdapter(new GridSeriesAdapter(this, gameSession.numbers));

		numbersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

				NumberWrapper nw = gameSession.numbers.get(position);
				// Grid positions start at 0 but numberPos starts at 1, so tapping position 4 looks
				// up stats recorded for numberPos 5.
				ArrayList<SystemStats> winningStats = Tools.findStat(gameSession.stats, position + 1);

				// The dialog opens only when checkForStat flagged the cell and findStat returned
				// at least one stat; taps on other cells do nothing.
				if ((nw.isVictorious || nw.isDefeat) && !winningStats.isEmpty()){
					Tools.showStatsDialog(winningStats, StatsDetailActivity.this);
				}
			}

		});
	}

	/**
	 * Scans every stat for this position. A zero winningChips counts as a win. Flags are only ever
	 * set to true, so one number with both a non-negative and a negative stat ends up with both
	 * flags.
	 */
	private void checkForStat(int pos, NumberWrapper wrapper) {
		for (SystemStats stat : gameSession.stats) {
			if (pos == stat.numberPos) {

				if (stat.winningChips >= 0) {
					wrapper.isVictorious = true;
					
				} else {
					wrapper.isDefeat = true;
				}
			}
		}
	}

	/**
	 * The list is always built and sorted. The title and list are made visible only when the
	 * session has stats; otherwise they keep the visibility set in the layout.
	 */
	private void addAppliedSystems() {
		
		appliedSystems = Tools.getAppliedSystems(gameSession.stats);
		Collections.sort(appliedSystems);

		if(!gameSession.stats.isEmpty()){
			
			RelativeLayout appliedSystemsTitle = (RelativeLayout)findViewById(R.id.appliedSystemsTitle);
			appliedSystemsTitle.setVisibility(View.VISIBLE);

			appliedSystemsList.setVisibility(View.VISIBLE);
		
			appliedSystemsList.setAdapter(new ListStatSystemAdapter(this, appliedSystems));
			appliedSystemsList.setDivider(getResources().getDrawable(R.drawable.hr));
		}
	}
	
	/**
	 * Resets all four slots to empty, then writes the characters of |balance| right-aligned, with
	 * the sign in the slot just left of the first character. For example, -25 giving two
	 * characters puts the minus in slot two and the characters in slots three and four. At four
	 * characters there is no slot left for a sign. Any other length leaves all four slots empty.
	 */
	private void drawBalanceCounter(int balance) {

		int imageId;
		
		char[] balanceString = Tools.intToStringArray(Math.abs(balance));
		
		balanceCounterOne.setImageResource(R.drawable.counter_empty);
		balanceCounterTwo.setImageResource(R.drawable.counter_empty);
		balanceCounterThree.setImageResource(R.drawable.counter_empty);
		balanceCounterFour.setImageResource(R.drawable.counter_empty);
		
		if (balanceString.length == 1) {

			setSymbol(balance, balanceCounterThree);

			// A zero balance takes the plain image, and setSymbol draws nothing for zero, so slot
			// three stays empty. A non-zero balance goes to stringToColoredImageId, which is also
			// passed the balance. Longer arrays can only come from non-zero values, so they always
			// take this path.
			if(balance == 0){
				imageId = Tools.stringToImageId(balanceString[0]);
			}else{
				imageId = Tools.stringToColoredImageId(balance, balanceString[0]);
			}
			
			balanceCounterFour.setImageResource(imageId);

		} else if (balanceString.length == 2) {
			
			setSymbol(balance, balanceCounterTwo);
			
			imageId = Tools.stringToColoredImageId(balance, balanceString[0]);
			balanceCounterThree.setImageResource(imageId);

			imageId = Tools.stringToColoredImageId(balance, balanceString[1]);
			balanceCounterFour.setImageResource(imageId);

		} else if (balanceString.length == 3) {
			
			setSymbol(balance, balanceCounterOne);
			
			imageId = Tools.stringToColoredImageId(balance, balanceString[0]);
			balanceCounterTwo.setImageResource(imageId);

			imageId = Tools.stringToColoredImageId(balance, balanceString[1]);
			balanceCounterThree.setImageResource(imageId);

			imageId = Tools.stringToColoredImageId(balance, balanceString[2]);
			balanceCounterFour.setImageResource(imageId);

		} else if (balanceString.length == 4) {
			
			imageId = Tools.stringToColoredImageId(balance, balanceString[0]);
			balanceCounterOne.setImageResource(imageId);
			
			imageId = Tools.stringToColoredImageId(balance, balanceString[1]);
			balanceCounterTwo.setImageResource(imageId);
			
			imageId = Tools.stringToColoredImageId(balance, balanceString[2]);
			balanceCounterThree.setImageResource(imageId);

			imageId = Tools.stringToColoredImageId(balance, balanceString[3]);
			balanceCounterFour.setImageResource(imageId);
		}

	}

	/**
	 * Zero matches neither branch, so v keeps whatever image it already has, which is the empty
	 * counter after the reset in drawBalanceCounter.
	 */
	private void setSymbol(int balance, ImageView v) {
		if(balance > 0){
			v.setImageResource(R.drawable.counter_plus_green);
		}else if(balance < 0){
			v.setImageResource(R.drawable.counter_minus_red);
		}
	}
	
	/**
	 * Uses the same right-aligned four-slot layout as the balance, with plain images and no sign.
	 * A character array longer than four leaves all slots empty.
	 */
	public void drawEndChipsCounter() {

		int imageId;
		
		char[] endChipsString = Tools.intToStringArray(gameSession.endChips);
		
		endChipsCounterOne.setImageResource(R.drawable.counter_empty);
		endChipsCounterTwo.setImageResource(R.drawable.counter_empty);
		endChipsCounterThree.setImageResource(R.drawable.counter_empty);
		endChipsCounterFour.setImageResource(R.drawable.counter_empty);
		
		if (endChipsString.length == 1) {

			imageId = Tools.stringToImageId(endChipsString[0]);
			endChipsCounterFour.setImageResource(imageId);

		} else if (endChipsString.length == 2) {

			imageId = Tools.stringToImageId(endChipsString[0]);
			endChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(endChipsString[1]);
			endChipsCounterFour.setImageResource(imageId);

		} else if (endChipsString.length == 3) {

			imageId = Tools.stringToImageId(endChipsString[0]);
			endChipsCounterTwo.setImageResource(imageId);

			imageId = Tools.stringToImageId(endChipsString[1]);
			endChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(endChipsString[2]);
			endChipsCounterFour.setImageResource(imageId);

		} else if (endChipsString.length == 4) {

			imageId = Tools.stringToImageId(endChipsString[0]);
			endChipsCounterOne.setImageResource(imageId);
			
			imageId = Tools.stringToImageId(endChipsString[1]);
			endChipsCounterTwo.setImageResource(imageId);
			
			imageId = Tools.stringToImageId(endChipsString[2]);
			endChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(endChipsString[3]);
			endChipsCounterFour.setImageResource(imageId);
		}

	}

	/**
	 * Mirrors drawEndChipsCounter for the starting chips. Both reset their slots first, so calling
	 * either again overwrites the old value cleanly.
	 */
	public void drawInitChipsCounter() {
		
		int imageId;
		
		char[] initChipsString = Tools.intToStringArray(gameSession.initChips);
		
		initChipsCounterOne.setImageResource(R.drawable.counter_empty);
		initChipsCounterTwo.setImageResource(R.drawable.counter_empty);
		initChipsCounterThree.setImageResource(R.drawable.counter_empty);
		initChipsCounterFour.setImageResource(R.drawable.counter_empty);
		
		if (initChipsString.length == 1) {

			imageId = Tools.stringToImageId(initChipsString[0]);
			initChipsCounterFour.setImageResource(imageId);

		} else if (initChipsString.length == 2) {

			imageId = Tools.stringToImageId(initChipsString[0]);
			initChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(initChipsString[1]);
			initChipsCounterFour.setImageResource(imageId);

		} else if (initChipsString.length == 3) {

			imageId = Tools.stringToImageId(initChipsString[0]);
			initChipsCounterTwo.setImageResource(imageId);

			imageId = Tools.stringToImageId(initChipsString[1]);
			initChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(initChipsString[2]);
			initChipsCounterFour.setImageResource(imageId);

		} else if (initChipsString.length == 4) {

			imageId = Tools.stringToImageId(initChipsString[0]);
			initChipsCounterOne.setImageResource(imageId);
			
			imageId = Tools.stringToImageId(initChipsString[1]);
			initChipsCounterTwo.setImageResource(imageId);
			
			imageId = Tools.stringToImageId(initChipsString[2]);
			initChipsCounterThree.setImageResource(imageId);

			imageId = Tools.stringToImageId(initChipsString[3]);
			initChipsCounterFour.setImageResource(imageId);
		}

	}

	/**
	 * Click handler wired to the delete view in onCreate; it only opens the confirmation dialog,
	 * and nothing is deleted until the user confirms.
	 */
	public void deleteSession(View v){
		confirmDeleteDialog();
	}
	
	public void confirmDeleteDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Delete session?");
		dialogBuilder.setMessage("Are you sure you want to delete this session?");

		dialogBuilder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				databaseAdapter.open();
				// The session is removed only here, on the positive button. finish() runs only
				// when the delete reports success, so a failure keeps the screen open and shows a
				// toast.
				boolean success = databaseAdapter.deleteSession(gameSession.id);
				databaseAdapter.close();
				if(success){
					showShortToast("Game session deleted");
					finish();
				}else{
					showShortToast("Could not delete session...");
				}
			}
		});

		// A null listener means Cancel just dismisses the dialog without touching the database.
		dialogBuilder.setNegativeButton("Cancel", null);

		dialogBuilder.show();
	}
	
	public void showShortToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the trackPageView call in onCreate and runs before the superclass teardown.
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}

}
