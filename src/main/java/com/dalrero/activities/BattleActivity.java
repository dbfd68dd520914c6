/*
 * Runs one live roulette session. The user taps each spun number into a series, and every new
 * number is passed to six betting-system engines (Kilo, Correlative, Parallelism, PosNeg, Humble,
 * Squares). For a system that is idle, an engine may recommend starting it. For a system in play,
 * the spin is settled as a win, which pays out and ends the cycle, or as a loss, which charges the
 * next round of bets. Each system keeps its own progression, factor, last-win and last-check
 * fields and its current numbers, all sharing one chip counter, one series list and one stats
 * list. When the activity pauses with a non-empty series, the session is written to the database,
 * replacing the previous write.
 */
package com.dalrero.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrero.R;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.adapters.GalleryNumberAdapter;
import com.dalrero.adapters.GridPlayingNumberAdapter;
import com.dalrero.adapters.GridSeriesAdapter;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.enums.RouletteType;
import com.dalrero.model.CorrelativeEngine;
import com.dalrero.model.GameSession;
import com.dalrero.model.HumbleEngine;
import com.dalrero.model.KiloEngine;
import com.dalrero.model.ParallelismEngine;
import com.dalrero.model.PlayingNumber;
import com.dalrero.model.PosNegEngine;
import com.dalrero.model.SquaresEngine;
import com.dalrero.model.SystemStats;
import com.dalrero.utils.AnalyticsHelper;
import com.dalrero.utils.NumberWrapper;
import com.dalrero.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Session state lives only in instance fields. onCreate rebuilds everything from preferences and
 * reads nothing from the saved-instance bundle beyond passing it to super.
 */
public class BattleActivity extends Activity {

	/**
	 * Parsed once in onCreate from the stored enum name. The Humble engine and the PosNeg
	 * recommendation gate both read it.
	 */
	private RouletteType rouletteType;
	private SharedPreferences prefs;
	/**
	 * Opened and closed around each call in saveGameSession rather than held open.
	 */
	private DatabaseAdapter databaseAdapter;

	// Recommendation variables
	private int kiloLastCheck;
	/**
	 * The LastCheck counters hold the series size at which the user last declined a recommendation
	 * for that system. A new recommendation needs the series to grow past lastCheck + wait.
	 */
	private int correlativeLastCheck;
	private int parallelismLastCheck;
	private int posNegLastCheck;
	private int humbleLastCheck;
	private int squaresLastCheck;
	/**
	 * Set by any shown recommendation. checkBoredom reads it only when the series reaches exactly
	 * 20 numbers.
	 */
	private boolean recommendedAnySystem;

	// Systems variables
	private int kiloProgression;
	/**
	 * For each system, Progression is the chips staked since its cycle began and Factor is the
	 * chips placed on each number (reset to 1). LastWin is the series size when the last cycle
	 * ended; it starts at -1 for most systems and at 0 for Squares.
	 */
	private int kiloFactor;
	private int kiloLastWin;
	/**
	 * Numbers bet for the coming spin. The stake for that spin is size() times kiloFactor, which
	 * updateTextViews has already taken from chipsInGame.
	 */
	private ArrayList<Integer> numbersInKiloGame;
	private int correlativeProgression;
	private int correlativeFactor;
	private int correlativeLastWin;
	private int parallelismProgression;
	private int parallelismFactor;
	private int parallelismLastWin;
	private int posNegProgression;
	private int posNegFactor;
	private int posNegLastWin;
	private int humbleProgression;
	private int humbleFactor;
	private int humbleLastWin;
	/**
	 * Series position from which HumbleEngine builds its numbers. A manual start sets it to
	 * numbers.size(); an accepted recommendation sets it to humbleLastWin.
	 */
	private int humbleStartedBall;
	private int squaresProgression;
	private int squaresFactor;
	private int squaresLastWin;

	// Other stuff
	private ArrayList<Integer> numbersInCorrelativeGame;
	private ArrayList<Integer> numbersInParallelismGame;
	private ArrayList<Integer> numbersInPosNegGame;
	private ArrayList<Integer> numbersInHumbleGame;
	/**
	 * PosNeg stakes are half the factor per number. See the division by 2 in addNumber,
	 * updateTextViews and treatPosNegWin.
	 */
	private ArrayList<Integer> numbersInSquaresGame;
	/**
	 * Recomputed on every spin, even when Squares is idle. Its previous value is fed to
	 * SquaresEngine.getLastPosWin on the next spin before it is replaced.
	 */
	private ArrayList<Integer> latestNumsToPlayInSquares;
	/**
	 * Loaded from preferences in onCreate. These flags only gate the recommendation dialogs; a
	 * system already in play is settled whatever its flag.
	 */
	private boolean helpKiloAssistance;
	private boolean helpCorrelativeAssistance;
	private boolean helpParallelismAssistance;
	private boolean helpPosNegAssistance;
	/**
	 * Read from the "helpThirdLawAssistance" key, which defaults to false, unlike the other five
	 * keys, which default to true.
	 */
	private boolean helpHumbleAssistance;
	private boolean helpSquaresAssistance;
	/**
	 * Set to true in onCreate and never changed here. While true, each update* method lowers its
	 * wait, so recommendations come sooner.
	 */
	private boolean aggressiveMode;

	/**
	 * Stakes are subtracted when bets are placed and payouts are added on a win. A spin that loses
	 * therefore changes nothing here by itself.
	 */
	private int chipsInGame;
	/**
	 * Snapshot of the starting chips. Balance percentages in showWinningDialog and checkBalance
	 * are relative to it.
	 */
	private int startedChips;
	/**
	 * Set while the gallery click handler runs so that a second click arriving in the meantime is
	 * ignored.
	 */
	private boolean semaphore;
	/**
	 * Set by the Continue button of abandonSessionWarning so the 20% advice appears at most once
	 * per session.
	 */
	private boolean ignoreChipsWarning;
	/**
	 * Allows only one undo per added number. removeNumber sets it and addNumber clears it.
	 */
	private boolean alreadyRemoved;

	/**
	 * Systems currently played. Every recommendation requires this list to be empty. Entries are
	 * only added or removed from dialog button handlers.
	 */
	private ArrayList<RouletteSystem> systemsInAction;
	private ArrayList<NumberWrapper> numbers;
	private ArrayList<PlayingNumber> playingNumbersList;
	/**
	 * One entry per finished cycle, holding net chips and the 1-based series position of the
	 * number that ended it.
	 */
	private ArrayList<SystemStats> stats;

	private Date startedDate;
	/**
	 * Row id from the last insert, 0 until the first save. saveGameSession deletes this row before
	 * inserting again, so repeated pauses leave one row for the session.
	 */
	private long insertedSessionId;

	private Gallery numbersGallery;
	private GridView numbersPlayingGrid;
	private GridView seriesGrid;

	/**
	 * Four digit slots for the chip count, filled right-aligned by drawChipsCounter.
	 */
	private ImageView chipsCounterOne;
	private ImageView chipsCounterTwo;
	private ImageView chipsCounterThree;
	private ImageView chipsCounterFour;
	/**
	 * Shown only when the progression has four digits and no slot is left for the minus sign.
	 */
	private ImageView progCounterExtra;
	private ImageView progCounterOne;
	private ImageView progCounterTwo;
	private ImageView progCounterThree;
	private ImageView progCounterFour;

	/**
	 * Each button's grey image means idle and its normal image means in play. The entry, win and
	 * exit paths swap these images.
	 */
	private ImageButton kiloBut;
	private ImageButton correlativeBut;
	private ImageButton parallelismBut;
	private ImageButton positiveNegativeBut;
	private ImageButton humbleBut;
	private ImageButton squaresBut;

	/**
	 * Shown while no numbers are to be played and hidden otherwise, except on SDK "3", where it is
	 * never toggled.
	 */
	private TextView noPlayingNumbersText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and listeners below depend on the battle layout, so setContentView must run before
		// any findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle);
		AnalyticsHelper.trackPageView("BattlePage", this);

		// Init Prefs and database adapter
		prefs = getSharedPreferences("ROULETTE_LITE", MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored string is not a RouletteType
		// constant name.
		String rouletteTypeValue = prefs.getString(
				"rouletteSelectionKey",
				RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.toString());
		rouletteType = RouletteType.valueOf(rouletteTypeValue);
		// Constructed only here; saveGameSession opens it when needed.
		databaseAdapter = new DatabaseAdapter(this);

		// Init numbers & money
		numbers = new ArrayList<NumberWrapper>();
		// These lists start empty. Later redraws replace the adapters instead of mutating lists
		// the adapters hold.
		playingNumbersList = new ArrayList<PlayingNumber>();
		stats = new ArrayList<SystemStats>();
		latestNumsToPlayInSquares = new ArrayList<Integer>();

		numbersGallery = (Gallery) findViewById(R.id.numbers_gallery);
		// A missing "chips" preference gives 0. The same key is read again when the session is
		// saved, to record the initial chips.
		chipsInGame = prefs.getInt("chips", 0);
		startedChips = chipsInGame;

		chipsCounterOne = (ImageView) findViewById(R.id.chips_counter_one);
		chipsCounterTwo = (ImageView) findViewById(R.id.chips_counter_two);
		chipsCounterThree = (ImageView) findViewById(R.id.chips_counter_three);
		chipsCounterFour = (ImageView) findViewById(R.id.chips_counter_four);

		progCounterOne = (ImageView) findViewById(R.id.prog_counter_one);
		progCounterTwo = (ImageView) findViewById(R.id.prog_counter_two);
		progCounterThree = (ImageView) findViewById(R.id.prog_counter_three);
		progCounterFour = (ImageView) findViewById(R.id.prog_counter_four);
		progCounterExtra = (ImageView) findViewById(R.id.prog_counter_extra);

		// Init helps
		helpKiloAssistance = prefs.getBoolean("helpKiloAssistance",
				true);
		helpCorrelativeAssistance = prefs.getBoolean(
				"helpCorrelativeAssistance", true);
		helpParallelismAssistance = prefs.getBoolean(
				"helpParallelismAssistance", true);
		helpSquaresAssistance = prefs.getBoolean(
				"helpSquaresAssistance", true);
		helpHumbleAssistance = prefs.getBoolean(
				"helpThirdLawAssistance", false);
		helpPosNegAssistance = prefs.getBoolean(
				"helpPosNegAssistance", true);
		// Hard-coded, so the wait reductions in every update* method always apply.
		aggressiveMode = true;

		// Init systems
		systemsInAction = new ArrayList<RouletteSystem>();

		// Gallery
		numbersGallery.setAdapter(new GalleryNumberAdapter(this));

		// Xml
		kiloBut = (ImageButton) findViewById(R.id.kiloBut);
		correlativeBut = (ImageButton) findViewById(R.id.correlativeBut);
		positiveNegativeBut = (ImageButton) findViewById(R.id.positiveNegativeBut);
		parallelismBut = (ImageButton) findViewById(R.id.parallelismBut);
		squaresBut = (ImageButton) findViewById(R.id.squaresBut);
		humbleBut = (ImageButton) findViewById(R.id.humbleBut);

		// All six system buttons forward to add*System methods, and each of those only shows
		// systemDeniedDialog.
		kiloBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addKiloSystem(v);
			}
		});
		correlativeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCorrelativeSystem(v);
			}
		});
		positiveNegativeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addPositiveNegativeSystem(v);
			}
		});
		parallelismBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addParallelismSystem(v);
			}
		});
		humbleBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addHumbleSystem(v);
			}
		});
		squaresBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addSquaresSystem(v);
			}

		});

		LinearLayout chipsHelpLayout = (LinearLayout) findViewById(R.id.chipsHelpLayout);
		chipsHelpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChipsHelp(v);
			}
		});

		LinearLayout progressionHelpLayout = (LinearLayout) findViewById(R.id.progHelpLayout);
		progressionHelpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgressionHelp(v);
			}
		});

		noPlayingNumbersText = (TextView) findViewById(R.id.noPlayingNumbersText);

		// Init systems
		initKilo();
		// Each init resets that system's progression, factor and last-win fields and gives it a
		// fresh number list. initSquares also resets SquaresEngine's own state.
		initCorrelative();
		initParallelism();
		initPosNeg();
		initHumble();
		initSquares();

		// Misc
		semaphore = false;
		// Recommendations can make checkBoredom stay silent; until one is shown, the boredom
		// dialog is still possible at 20 numbers.
		recommendedAnySystem = false;

		// Init grids
		numbersPlayingGrid = (GridView) findViewById(R.id.playingNumbersGrid);
		// Bound to the empty list created above. updatePlayingNumbersView later binds a new
		// adapter to a freshly built list.
		numbersPlayingGrid
				.setAdapter(new GridPlayingNumberAdapter(this, playingNumbersList));

		seriesGrid = (GridView) findViewById(R.id.seriesGrid);
		seriesGrid.setAdapter(new GridSeriesAdapter(this, numbers));
		// Adapter positions are 0-based, while SystemStats.numberPos is numbers.size() at save
		// time, so it is 1-based. Tapping the third number (position 2) therefore looks up stats
		// with numberPos 3.
		seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				NumberWrapper nw = numbers.get(position);
				ArrayList<SystemStats> winningStats = Tools.findStat(stats,
						position + 1);

				// Branch order matters. The last number can never be removed while a system runs.
				// An unmarked last number can be undone once. A marked number with stats can show
				// stats and, if it is last and no undo has happened yet, also offer removal.
				if (position == numbers.size() - 1
						&& !systemsInAction.isEmpty()) {
					removeNumberDeniedDialog("Sorry, you can't remove a number if you are playing at least one system.");
				} else if (position == numbers.size() - 1
						&& !nw.isVictorious && !nw.isDefeat) {
					if (!alreadyRemoved) {
						removeLastNumberDialog(nw, winningStats);
					} else {
						removeNumberDeniedDialog("Sorry, you can only remove the last number only once, until a new number is added.");
					}
				} else if ((nw.isVictorious || nw.isDefeat)
						&& !winningStats.isEmpty()) {
					// A win or defeat on the last number offers both undo and stats, unless a number
					// was just removed; otherwise only the stats can be shown.
					if (position == numbers.size() - 1 && !alreadyRemoved) {
						removeOrStatsDialog(nw, winningStats);
					} else {
						Tools.showStatsDialog(winningStats, BattleActivity.this);
					}
				}
			}
		});

		numbersGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only a tap on the item the gallery already has selected adds a number. A tap on
				// any other item passes the equality check below and does nothing here.
				final RouletteNumber number = (RouletteNumber) numbersGallery
						.getItemAtPosition(position);

				if (!semaphore) {
					semaphore = true;
					RouletteNumber selectedInGrid = (RouletteNumber) numbersGallery
							.getSelectedItem();
					if (number == selectedInGrid) {
						// FLAG_IGNORE_GLOBAL_SETTING makes the long-press vibration play even when
						// haptic feedback is turned off system-wide.
						v.performHapticFeedback(
								HapticFeedbackConstants.LONG_PRESS,
								HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

						// When the prompt is off, the number is added at once; otherwise the
						// confirm dialog adds it on Confirm or on "Don't ask anymore".
						boolean prompt = prefs.getBoolean(
								"addNumberPrompt", true);
						if (prompt) {
							confirmAddNumberDialog(number);
						} else {
							addNumber(number);
							showAddedNumberHelp();
						}
					}
					// Released synchronously. When a dialog is shown, the number is added later
					// from the dialog's listener, after the flag is already false.
					semaphore = false;
				}
			}
		});

		// The chips counter is drawn before the first number. The progression counter stays at its
		// layout default until updateTextViews or cleanTextViews runs.
		drawChipsCounter();
		showWelcomeHelp();
		startedDate = new Date();


		// Set static dimensions
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.bkg_playing_nums);
		// The grid height is set to the pixel height of the decoded background bitmap so the grid
		// fits that background.
		numbersPlayingGrid.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, b.getHeight()));

		Bitmap bSeries = BitmapFactory.decodeResource(getResources(),
				R.drawable.bkg_series);
		seriesGrid.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, bSeries.getHeight()));
	}

	/**
	 * Shows the number's own image with three choices. Cancel does nothing. "Don't ask anymore"
	 * stores false under "addNumberPrompt" and then adds the number just as Confirm does.
	 */
	private void confirmAddNumberDialog(final RouletteNumber number) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View layout = View.inflate(this, R.layout.help_layout_dialog, null);
		dialogBuilder.setView(layout);

		TextView text = (TextView) layout.findViewById(R.id.helpText);
		text.setText(R.string.add_number_confirm_message);

		ImageView image = (ImageView) layout.findViewById(R.id.helpImage);
		image.setImageResource(number.getResource());

		dialogBuilder.setTitle("Add number");
		dialogBuilder.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addNumber(number);
						showAddedNumberHelp();
					}
				});

		dialogBuilder.setNeutralButton("Cancel", null);

		dialogBuilder.setNegativeButton("Don't ask anymore",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit()
								.putBoolean("addNumberPrompt",
										false).commit();
						addNumber(number);
						showAddedNumberHelp();
					}
				});

		dialogBuilder.show();
	}

	/**
	 * Offered only for the last number when it carries a win or defeat and has not yet been
	 * undone. Remove goes through removeNumber, which refunds a win.
	 */
	private void removeOrStatsDialog(final NumberWrapper numberWrapper,
			final ArrayList<SystemStats> winningStats) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Confirm operation");
		dialogBuilder
				.setMessage("This number has two actions associated. Please select one.");
		dialogBuilder.setPositiveButton("Show Stats",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Tools.showStatsDialog(winningStats, BattleActivity.this);
					}
				});

		dialogBuilder.setNeutralButton("Remove",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeNumber(numberWrapper, winningStats);
					}
				});

		dialogBuilder.setNegativeButton("Cancel", null);

		dialogBuilder.show();
	}

	public void removeNumberDeniedDialog(String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		// Used for both refusals in the series click handler: a system is running, or the one-time
		// undo is spent.
		dialogBuilder.setTitle("Opertion denied");
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton("OK", null);

		dialogBuilder.show();
	}

	private void removeLastNumberDialog(final NumberWrapper numberWrapper,
			final ArrayList<SystemStats> winningStats) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Remove number?");
		dialogBuilder
				.setMessage("Are you sure you want to remove the last number of the series?");
		dialogBuilder.setPositiveButton("Remove",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeNumber(numberWrapper, winningStats);
					}
				});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}

	/**
	 * Every stat tied to the number is removed. When the number held a win, their recorded net
	 * chips are taken back off the counter.
	 */
	private void removeNumber(NumberWrapper numberWrapper,
			ArrayList<SystemStats> winningStats) {

		// A win's net chips (payout minus progression) were added to chipsInGame, so they are
		// subtracted back. For a defeat, only the stats are dropped and chipsInGame is left as it
		// is.
		if (numberWrapper.isVictorious) {
			for (SystemStats systemStats : winningStats) {
				chipsInGame -= systemStats.winningChips;
			}
		}
		stats.removeAll(winningStats);
		// Always drops the last series entry, whatever wrapper is passed. The series click handler
		// only reaches this for the last position.
		numbers.remove(numbers.size() - 1);
		updateSeries();
		drawChipsCounter();
		// Blocks a second undo until addNumber clears the flag.
		alreadyRemoved = true;
	}

	/**
	 * Clears all four slots, then fills them right-aligned by character count. For example, 250
	 * gives length 3, so slots two to four show 2, 5 and 0 while slot one stays empty. Any length
	 * other than 1 to 4 leaves all slots empty.
	 */
	public void drawChipsCounter() {
		char[] chipsString = Tools.intToStringArray(chipsInGame);

		chipsCounterOne.setImageResource(R.drawable.counter_empty);
		chipsCounterTwo.setImageResource(R.drawable.counter_empty);
		chipsCounterThree.setImageResource(R.drawable.counter_empty);
		chipsCounterFour.setImageResource(R.drawable.counter_empty);

		if (chipsString.length == 1) {
			int imageId = Tools.stringToImageId(chipsString[0]);
			chipsCounterFour.setImageResource(imageId);
		} else if (chipsString.length == 2) {
			int imageId = Tools.stringToImageId(chipsString[0]);
			chipsCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[1]);
			chipsCounterFour.setImageResource(imageId);
		} else if (chipsString.length == 3) {
			int imageId = Tools.stringToImageId(chipsString[0]);
			chipsCounterTwo.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[1]);
			chipsCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[2]);
			chipsCounterFour.setImageResource(imageId);
		} else if (chipsString.length == 4) {
			int imageId = Tools.stringToImageId(chipsString[0]);
			chipsCounterOne.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[1]);
			chipsCounterTwo.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[2]);
			chipsCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(chipsString[3]);
			chipsCounterFour.setImageResource(imageId);
		}
	}

	/**
	 * Squares starts lastWin at 0 rather than -1. It is also the only init that resets engine-side
	 * state.
	 */
	private void initSquares() {
		squaresLastCheck = 0;
		squaresProgression = 0;
		squaresLastWin = 0;
		squaresFactor = 1;
		numbersInSquaresGame = new ArrayList<Integer>();
		SquaresEngine.initSquares();
	}

	/**
	 * humbleLastCheck is not reset here; it keeps the field default of 0 until a Humble
	 * recommendation is declined.
	 */
	private void initHumble() {
		humbleStartedBall = 1;
		humbleProgression = 0;
		humbleLastWin = -1;
		humbleFactor = 1;
		numbersInHumbleGame = new ArrayList<Integer>();
	}

	private void initPosNeg() {
		posNegLastCheck = 0;
		posNegProgression = 0;
		posNegLastWin = -1;
		posNegFactor = 1;
		numbersInPosNegGame = new ArrayList<Integer>();
	}

	private void initParallelism() {
		// Starting lastCheck at DISPLACEMENT means the first Parallelism recommendation needs the
		// series longer than DISPLACEMENT + wait.
		parallelismLastCheck = ParallelismEngine.DISPLACEMENT;
		parallelismProgression = 0;
		parallelismLastWin = -1;
		parallelismFactor = 1;
		numbersInParallelismGame = new ArrayList<Integer>();
	}

	private void initCorrelative() {
		correlativeLastCheck = 0;
		correlativeProgression = 0;
		correlativeLastWin = -1;
		correlativeFactor = 1;
		numbersInCorrelativeGame = new ArrayList<Integer>();
	}

	private void initKilo() {
		kiloLastCheck = 0;
		kiloProgression = 0;
		kiloLastWin = -1;
		kiloFactor = 1;
		numbersInKiloGame = new ArrayList<Integer>();
	}

	private void updateSeries() {
		// A new adapter is bound on every change, because the wrappers' win or defeat flags change
		// the cell appearance. setSelection then scrolls to the newest number.
		seriesGrid.setAdapter(new GridSeriesAdapter(this, numbers));
		seriesGrid.setSelection(numbers.size() - 1);
	}

	/**
	 * The wrapper is appended before updateSystems, so engines and win or loss handlers see the
	 * new number, numbers.size() counts it, and dialogs mark it as the last entry.
	 */
	public void addNumber(RouletteNumber number) {
		NumberWrapper nw = new NumberWrapper();
		nw.number = number;
		nw.isVictorious = false;
		numbers.add(nw);
		alreadyRemoved = false;
		updateSeries();
		updateSystems(number);
		checkBoredom();

		// Sums the stakes just placed by every system. PosNeg's term is halved after multiplying;
		// for example, 6 numbers at factor 3 gives 18 / 2 = 9. If Kilo alone bets 5 numbers at
		// factor 2, the sum is 10, and 10 chips or fewer left triggers showLostDialog.
		int sum = ((numbersInKiloGame.size() * kiloFactor)
				+ (numbersInCorrelativeGame.size() * correlativeFactor)
				+ (numbersInParallelismGame.size() * parallelismFactor)
				+ (numbersInPosNegGame.size() * posNegFactor / 2)
				+ (numbersInHumbleGame.size() * humbleFactor) + (numbersInSquaresGame
				.size() * squaresFactor));

		if (chipsInGame <= sum) {
			showLostDialog();
		}
	}

	private void checkBoredom() {
		// Equality makes this fire only once, when the 20th number is added, and only if no system
		// was ever recommended.
		if (!recommendedAnySystem && numbers.size() == 20) {
			showBoredomDialog();
		}
	}

	private void showBoredomDialog() {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpBoredom", true);
		if (showDialog) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.help);

			dialogBuilder.setTitle("Patience...");
			dialogBuilder
					.setMessage("Please be patient. The systems are waiting for a good series to recommend you the beggining of the attack.\nIs better to wait than to lose money...");
			dialogBuilder.setPositiveButton("OK", null);
			dialogBuilder.setNegativeButton("Don't show again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit()
									.putBoolean(
											"dialogHelpBoredom",
											false).commit();
						}
					});
			dialogBuilder.show();
		}
	}

	/**
	 * Fixed order: Kilo, Correlative, Parallelism, PosNeg, Humble, Squares. systemsInAction only
	 * changes when a dialog button is pressed, so several systems can be recommended on the same
	 * spin.
	 */
	private void updateSystems(RouletteNumber number) {
		updateKilo(number);
		updateCorrelative(number);
		updateParallelism(number);
		updatePositiveNegative(number);
		updateHumble(number);
		updateSquares(number);
	}

	/**
	 * The dialog cannot be cancelled. OK records each running system's progression as a loss, then
	 * finish() ends the activity, and onPause then stores the session.
	 */
	public void showLostDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Not enough chips...");
		dialogBuilder
				.setMessage("You don't have enough chips to continue the progressions. This game session will be saved in your phone.  Please take a look at it in the Stats screen when you can and verify you didn't make any mistakes.");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						for (RouletteSystem system : systemsInAction) {
							int progression = 0;

							switch (system) {
							case KILO:
								progression = kiloProgression;
								break;
							case POSITIVE_NEGATIVE:
								progression = posNegProgression;
								break;
							case PARALLELISM:
								progression = parallelismProgression;
								break;
							case SQUARES:
								progression = squaresProgression;
								break;
							case CORRELATIVE:
								progression = correlativeProgression;
								break;
							case HUMBLE:
								progression = humbleProgression;
								break;
							}

							saveStats(system, (progression * -1));
						}

						finish();
					}
				});

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	/**
	 * All six add*System handlers only show systemDeniedDialog; none of them starts a system.
	 */
	public void addKiloSystem(View view) {
		systemDeniedDialog();
	}

	public void addCorrelativeSystem(View view) {
		systemDeniedDialog();
	}

	public void addParallelismSystem(View view) {
		systemDeniedDialog();
	}

	public void addHumbleSystem(View view) {
		systemDeniedDialog();
	}

	public void addSquaresSystem(View view) {
		systemDeniedDialog();
	}

	public void addPositiveNegativeSystem(View view) {
		systemDeniedDialog();
	}

	public void systemDeniedDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Entrance denied");
		dialogBuilder.setMessage("You can't play manually any system in Lite version.");
		dialogBuilder.setPositiveButton("OK", null);

		dialogBuilder.show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * On Stop, the stake already placed on the current numbers is refunded, since that spin has
	 * not happened, and the loss is progression minus that stake. For example, progression 12 with
	 * 4 numbers at factor 2 refunds 8 and saves -4.
	 */
	public void confirmSystemExit(final RouletteSystem system) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder
				.setTitle("Exit " + getString(system.name) + " System");
		dialogBuilder.setIcon(system.imageWhite);

		dialogBuilder
				.setMessage("Are you sure you want to stop playing "
						+ getString(system.name) + " System?");
		dialogBuilder.setPositiveButton("Stop",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int chipsLost = 0;
						ArrayList<Integer> nums = null;
						int factor = 0;

						switch (system) {

						case KILO:
							chipsLost = kiloProgression;
							factor = kiloFactor;
							nums = numbersInKiloGame;
							chipsInGame += (numbersInKiloGame.size() * kiloFactor);
							kiloProgression = 0;
							numbersInKiloGame = new ArrayList<Integer>();
							kiloBut.setImageResource(system.imageGrey);
							break;

						case POSITIVE_NEGATIVE:
							chipsLost = posNegProgression;
							factor = posNegFactor;
							nums = numbersInPosNegGame;
							// Integer division happens before multiplying, so factor 1 refunds 0
							// and factor 3 refunds 1 per number.
							chipsInGame += (numbersInPosNegGame.size() * (posNegFactor / 2));
							posNegProgression = 0;
							numbersInPosNegGame = new ArrayList<Integer>();
							positiveNegativeBut.setImageResource(system.imageGrey);
							break;

						case PARALLELISM:
							chipsLost = parallelismProgression;
							factor = parallelismFactor;
							nums = numbersInParallelismGame;
							chipsInGame += (numbersInParallelismGame.size() * parallelismFactor);
							parallelismProgression = 0;
							numbersInParallelismGame = new ArrayList<Integer>();
							parallelismBut.setImageResource(system.imageGrey);
							break;

						case SQUARES:
							chipsLost = squaresProgression;
							factor = squaresFactor;
							nums = numbersInSquaresGame;
							chipsInGame += (numbersInSquaresGame.size() * squaresFactor);
							squaresProgression = 0;
							numbersInSquaresGame = new ArrayList<Integer>();
							squaresBut.setImageResource(system.imageGrey);
							break;

						case CORRELATIVE:
							chipsLost = correlativeProgression;
							factor = correlativeFactor;
							nums = numbersInCorrelativeGame;
							chipsInGame += (numbersInCorrelativeGame.size() * correlativeFactor);
							correlativeProgression = 0;
							numbersInCorrelativeGame = new ArrayList<Integer>();
							correlativeBut.setImageResource(system.imageGrey);
							break;

						case HUMBLE:
							chipsLost = humbleProgression;
							factor = humbleFactor;
							nums = numbersInHumbleGame;
							chipsInGame += (numbersInHumbleGame.size() * humbleFactor);
							humbleProgression = 0;
							numbersInHumbleGame = new ArrayList<Integer>();
							humbleBut.setImageResource(system.imageGrey);
							break;
						}

						systemsInAction.remove(system);
						// A null system makes updateTextViews skip all charging and only redraw
						// the counters and the playing numbers.
						updateTextViews(new ArrayList<Integer>(), 1, null);
						showToast(getString(system.name) + " has stopped...");

						// Save stats

						chipsLost -= (nums.size() * factor);
						// A zero loss saves no stats and leaves the last number unmarked.
						if (chipsLost != 0) {
							saveStats(system, (chipsLost * -1));

							// update series
							NumberWrapper nw = numbers.get(numbers.size() - 1);
							nw.isDefeat = true;
							updateSeries();
						}
					}
				});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}

	/**
	 * Starts a system from the current series without waiting for a recommendation. Each case asks
	 * its engine for numbers, marks the system as played and lets updateTextViews charge the first
	 * stake.
	 */
	public void confirmSystemEntry(final RouletteSystem system) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle(getString(system.name) + " System");
		dialogBuilder.setIcon(system.imageWhite);
		dialogBuilder
				.setMessage("Are you sure you want to start playing "
						+ getString(system.name) + " System?");

		dialogBuilder.setPositiveButton("Start",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ArrayList<Integer> numbersToPlay;
						int factor = 1;
						switch (system) {

						case KILO:
							numbersToPlay = KiloEngine.addNumbersToPlay(numbers);
							systemsInAction.add(RouletteSystem.KILO);
							numbersInKiloGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.KILO);
							kiloBut.setImageResource(system.image);
							break;
						case POSITIVE_NEGATIVE:
							numbersToPlay = PosNegEngine.addNumbersToPlay(numbers);
							systemsInAction
									.add(RouletteSystem.POSITIVE_NEGATIVE);
							numbersInPosNegGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.POSITIVE_NEGATIVE);
							positiveNegativeBut.setImageResource(system.image);
							break;

						case PARALLELISM:
							numbersToPlay = ParallelismEngine
									.addNumbersToPlay(numbers);
							systemsInAction.add(RouletteSystem.PARALLELISM);
							numbersInParallelismGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.PARALLELISM);
							parallelismBut.setImageResource(system.image);
							break;

						case SQUARES:
							numbersToPlay = SquaresEngine.addNumbersToPlay(
									numbers, squaresLastWin);
							systemsInAction.add(RouletteSystem.SQUARES);
							numbersInSquaresGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.SQUARES);
							squaresBut.setImageResource(system.image);
							break;

						case CORRELATIVE:
							numbersToPlay = CorrelativeEngine
									.addNumbersToPlay(numbers);
							systemsInAction.add(RouletteSystem.CORRELATIVE);
							numbersInCorrelativeGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.CORRELATIVE);
							correlativeBut.setImageResource(system.image);
							break;
						case HUMBLE:
							// Humble's numbers are built from the current series length. An empty
							// result still starts the system, and the Humble help explains that
							// numbers appear later.
							humbleStartedBall = numbers.size();
							numbersToPlay = HumbleEngine.addNumbersToPlay(
									numbers, humbleStartedBall, rouletteType);
							systemsInAction.add(RouletteSystem.HUMBLE);
							numbersInHumbleGame = numbersToPlay;
							updateTextViews(numbersToPlay, factor,
									RouletteSystem.HUMBLE);
							humbleBut.setImageResource(system.image);
							if (numbersToPlay.isEmpty()) {
								showHumbleHelp();
							}
							break;
						}
						showToast(getString(system.name) + " has started!");
					}
				});

		dialogBuilder.setNegativeButton("Cancel", null);

		dialogBuilder.show();
	}

	/**
	 * Callers have already added the payout and reset the system's fields. This marks the last
	 * number as a win and records chipsWon before the dialog appears, so dismissing it cannot skip
	 * the stats.
	 */
	private void showWinningDialog(final RouletteSystem system, int chipsWon) {
		drawChipsCounter();
		NumberWrapper nw = numbers.get(numbers.size() - 1);
		nw.isVictorious = true;
		updateSeries();
		saveStats(system, chipsWon);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle(getString(system.name) + " is victorious!");
		dialogBuilder.setIcon(system.imageWhite);
		String chips = String.valueOf(chipsWon);

		if (chipsWon > 0) {
			chips = "+" + chipsWon;
		}
		int balance = chipsInGame - startedChips;
		// Integer division truncates toward zero. A start of 200 with balance 30 gives 15; balance
		// -5 gives -1000 / 200 = -5, shown as "5% below".
		int percentage = (balance * 100) / startedChips;

		String extra = "";
		if (balance < 0) {
			extra = "\nYou are " + Math.abs(percentage)
					+ "% below from your initial chips.";
		} else if (balance > 0) {
			extra = "\nYou are " + Math.abs(percentage)
					+ "% above from your initial chips.";
		}

		dialogBuilder.setMessage(getString(system.name)
				+ " has achieved victory. Your balance is " + chips + " chips."
				+ extra);
		dialogBuilder.setPositiveButton("Awesome!",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (system) {

						case KILO:
							kiloBut.setImageResource(system.imageGrey);
							break;
						case POSITIVE_NEGATIVE:
							positiveNegativeBut.setImageResource(system.imageGrey);
							break;
						case PARALLELISM:
							parallelismBut.setImageResource(system.imageGrey);
							break;
						case SQUARES:
							// Squares alone also moves its lastWin and lastCheck to the series
							// size when the win dialog is dismissed, delaying its next
							// recommendation.
							squaresLastWin = numbers.size();
							squaresLastCheck = numbers.size();
							squaresBut.setImageResource(system.imageGrey);
							break;
						case CORRELATIVE:
							correlativeBut.setImageResource(system.imageGrey);
							break;
						case HUMBLE:
							humbleBut.setImageResource(system.imageGrey);
							break;
						}

						// The system leaves systemsInAction only when the dialog button is
						// pressed, so the next spin still treats it as played until then.
						systemsInAction.remove(system);
						cleanTextViews();
						showSystemWinHelp();
						checkBalance();
					}
				});
		dialogBuilder.show();
	}

	private void checkBalance() {
		int balance = chipsInGame - startedChips;
		int percentage = (balance * 100) / startedChips;
		// Strictly above 20. With 100 starting chips, 121 chips gives 21 and warns, while 120
		// gives 20 and does not.
		if (percentage > 20 && !ignoreChipsWarning) {

			abandonSessionWarning();
		}
	}

	private void abandonSessionWarning() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Abandon session advice");
		dialogBuilder
				.setMessage("You earned at least a 20% of the initial chips.\nWe recommend you to stop playing now, since the daily profit has been reached.");
		dialogBuilder.setPositiveButton("Stop now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		dialogBuilder.setNegativeButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ignoreChipsWarning = true;
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Ties the stat to the last number and its 1-based position. It needs a non-empty series,
	 * since it reads the last entry.
	 */
	private void saveStats(RouletteSystem system, int chipsWon) {
		SystemStats stat = new SystemStats();
		stat.system = system;
		stat.winningChips = chipsWon;
		stat.number = numbers.get(numbers.size() - 1).number;
		stat.numberPos = numbers.size();
		stats.add(stat);
	}

	/**
	 * Redraws after a win, when the system's fields are already reset, so nothing is charged.
	 */
	private void cleanTextViews() {
		updateProgressionView();
		updatePlayingNumbersView();
	}

	/**
	 * For the given system, asks its engine for a new factor based on progression, current factor
	 * and the number count. It then applies any cap, shows the raised-factor dialog, adds size ×
	 * factor to progression and takes it from chipsInGame. Finally it redraws all three counters.
	 */
	private void updateTextViews(ArrayList<Integer> numbersToPlay, int factor,
			RouletteSystem systemToUpdate) {
		if (systemToUpdate != null) {
			int prevFactor;
			switch (systemToUpdate) {

			case KILO:
				prevFactor = kiloFactor;
				kiloFactor = KiloEngine.analyseFactor(kiloProgression,
						kiloFactor, numbersToPlay.size());

				// A factor of 5 ends the progression
				if (kiloFactor == 5) {
					// Capping back to 4 keeps the factor at its last playable level. The early
					// return skips the charge and the redraw; the lost dialog then resets the
					// system.
					kiloFactor = 4;
					aggressiveProgressionLostDialog(RouletteSystem.KILO);
					return;
				}

				if (prevFactor < kiloFactor) {
					incrementFactorDialog(RouletteSystem.KILO, kiloFactor);
				}

				kiloProgression += (numbersToPlay.size() * kiloFactor);
				chipsInGame -= (numbersToPlay.size() * kiloFactor);
				break;

			case POSITIVE_NEGATIVE:
				prevFactor = posNegFactor;
				posNegFactor = PosNegEngine.analyseFactor(posNegProgression,
						posNegFactor, numbersToPlay.size());
				// A factor of 20 ends the progression
				if (posNegFactor == 20) {
					posNegFactor = 10;
					aggressiveProgressionLostDialog(RouletteSystem.POSITIVE_NEGATIVE);
					return;
				}

				if (prevFactor < posNegFactor) {
					incrementFactorDialog(RouletteSystem.POSITIVE_NEGATIVE,
							posNegFactor);
				}
				// These compound assignments narrow a float sum back to int. With progression 10,
				// 5 numbers at factor 3 adds 7.5 and stores 17; chips of 100 become 92.
				posNegProgression += (numbersToPlay.size() * (posNegFactor / 2f));
				chipsInGame -= (numbersToPlay.size() * (posNegFactor / 2f));

				break;

			case PARALLELISM:
				prevFactor = parallelismFactor;
				parallelismFactor = ParallelismEngine.analyseFactor(
						parallelismProgression, parallelismFactor,
						numbersToPlay.size());

				// Parallelism and Correlative have no factor cap. Their cycle ends on the
				// series-length check in their loss handlers instead.
				parallelismProgression += (numbersToPlay.size() * parallelismFactor);

				if (prevFactor < parallelismFactor) {
					incrementFactorDialog(RouletteSystem.PARALLELISM,
							parallelismFactor);
				}
				chipsInGame -= (numbersToPlay.size() * parallelismFactor);
				break;

			case SQUARES:
				prevFactor = squaresFactor;
				squaresFactor = SquaresEngine.analyseFactor(squaresProgression,
						squaresFactor, numbersToPlay.size());

				// A factor of 5 ends the progression
				if (squaresFactor == 5) {
					squaresFactor = 4;
					aggressiveProgressionLostDialog(RouletteSystem.SQUARES);
					return;
				}

				if (prevFactor < squaresFactor) {
					incrementFactorDialog(RouletteSystem.SQUARES, squaresFactor);
				}
				squaresProgression += (numbersToPlay.size() * squaresFactor);
				chipsInGame -= (numbersToPlay.size() * squaresFactor);
				break;

			case CORRELATIVE:
				prevFactor = correlativeFactor;
				correlativeFactor = CorrelativeEngine.analyseFactor(
						correlativeProgression, correlativeFactor,
						numbersToPlay.size());
				correlativeProgression += (numbersToPlay.size() * correlativeFactor);
				if (prevFactor < correlativeFactor) {
					incrementFactorDialog(RouletteSystem.CORRELATIVE,
							correlativeFactor);
				}
				chipsInGame -= (numbersToPlay.size() * correlativeFactor);
				break;

			case HUMBLE:
				prevFactor = humbleFactor;
				humbleFactor = HumbleEngine.analyseFactor(humbleProgression,
						humbleFactor, numbersToPlay.size());
				// A rise in Humble's factor ends the cycle. The break skips the charge but still
				// falls through to the redraw below.
				if (prevFactor < humbleFactor) {
					humbleLostDialog();
					break;
				}
				humbleProgression += (numbersToPlay.size() * humbleFactor);
				chipsInGame -= (numbersToPlay.size() * humbleFactor);
				break;
			}
		}
		updateProgressionView();
		updatePlayingNumbersView();
		drawChipsCounter();
	}

	/**
	 * Reached only from the capped factors of Kilo, PosNeg and Squares, so only those three have
	 * cases. The dialog cannot be cancelled, so the reset always runs.
	 */
	private void aggressiveProgressionLostDialog(final RouletteSystem system) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle(getString(system.name) + " System ended");
		dialogBuilder.setIcon(system.imageWhite);

		dialogBuilder
				.setMessage("Unfortunately, "
						+ getString(system.name)
						+ " System has finished without victory. The progression is too aggressive to continue.\nYou can keep playing other systems though to try to get back on your feet.");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (system) {

						case KILO:
							saveStats(system, (kiloProgression * -1));
							kiloFactor = 1;
							kiloProgression = 0;
							// Setting lastWin and lastCheck to the series size delays this
							// system's next recommendation by at least a full wait.
							kiloLastWin = numbers.size();
							kiloLastCheck = numbers.size();
							numbersInKiloGame = new ArrayList<Integer>();
							kiloBut.setImageResource(system.imageGrey);
							break;

						case POSITIVE_NEGATIVE:
							saveStats(system, (posNegProgression * -1));
							posNegFactor = 1;
							posNegProgression = 0;
							posNegLastWin = numbers.size();
							posNegLastCheck = numbers.size();
							numbersInPosNegGame = new ArrayList<Integer>();
							positiveNegativeBut.setImageResource(system.imageGrey);
							break;

						case SQUARES:
							saveStats(system, (squaresProgression * -1));
							squaresFactor = 1;
							squaresProgression = 0;
							squaresLastWin = numbers.size();
							squaresLastCheck = numbers.size();
							numbersInSquaresGame = new ArrayList<Integer>();
							squaresBut.setImageResource(system.imageGrey);
							break;
						}

						systemsInAction.remove(system);

						NumberWrapper nw = numbers.get(numbers.size() - 1);
						nw.isDefeat = true;
						updateSeries();

						updateProgressionView();
						updatePlayingNumbersView();
						drawChipsCounter();
					}
				});

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	/**
	 * The message shows the progression at the time the dialog is built. The factor rise that led
	 * here did not charge another round.
	 */
	private void humbleLostDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Humble System ended");
		dialogBuilder.setIcon(RouletteSystem.HUMBLE.imageWhite);
		dialogBuilder
				.setMessage("Humble System has finished. The progression has incremented to -"
						+ humbleProgression
						+ ". As you know, this system does not have a strong progression, and we just treat it as cycles of 36 chips maximum. You can start another cycle immediately if you want.");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveStats(RouletteSystem.HUMBLE,
								(humbleProgression * -1));

						// update series
						NumberWrapper nw = numbers.get(numbers.size() - 1);
						nw.isDefeat = true;
						updateSeries();

						humbleFactor = 1;
						humbleProgression = 0;
						// Unlike the aggressive-loss path, this does not move humbleLastCheck.
						humbleLastWin = numbers.size();
						numbersInHumbleGame = new ArrayList<Integer>();

						systemsInAction.remove(RouletteSystem.HUMBLE);
						humbleBut.setImageResource(RouletteSystem.HUMBLE.imageGrey);

						updateProgressionView();
						updatePlayingNumbersView();
					}
				});

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	private void incrementFactorDialog(RouletteSystem system, int factor) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Increment chips level");
		dialogBuilder.setIcon(system.imageWhite);

		dialogBuilder.setMessage("You have to play " + factor
				+ " chips to each number in " + getString(system.name)
				+ " System.");
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.show();
	}

	/**
	 * Progressions are chip amounts invested, so their sum is drawn as a negative figure.
	 */
	private void updateProgressionView() {
		int progSum = (kiloProgression + correlativeProgression
				+ parallelismProgression + posNegProgression
				+ humbleProgression + squaresProgression);

		drawProgressionCounter(progSum);
	}

	/**
	 * Puts a minus sign in the slot left of the digits. For example, 45 gives "-" in slot two and
	 * 4 and 5 in slots three and four. A sum of 0 leaves all slots empty, and more than four
	 * characters leaves them empty too.
	 */
	private void drawProgressionCounter(int progSum) {
		char[] progString = Tools.intToStringArray(progSum);

		progCounterOne.setImageResource(R.drawable.counter_empty);
		progCounterTwo.setImageResource(R.drawable.counter_empty);
		progCounterThree.setImageResource(R.drawable.counter_empty);
		progCounterFour.setImageResource(R.drawable.counter_empty);
		progCounterExtra.setVisibility(View.GONE);

		if (progString.length == 1 && progSum != 0) {
			progCounterThree.setImageResource(R.drawable.counter_minus);
			int imageId = Tools.stringToImageId(progString[0]);
			progCounterFour.setImageResource(imageId);
		} else if (progString.length == 2) {
			progCounterTwo.setImageResource(R.drawable.counter_minus);
			int imageId = Tools.stringToImageId(progString[0]);
			progCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[1]);
			progCounterFour.setImageResource(imageId);
		} else if (progString.length == 3) {
			progCounterOne.setImageResource(R.drawable.counter_minus);
			int imageId = Tools.stringToImageId(progString[0]);
			progCounterTwo.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[1]);
			progCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[2]);
			progCounterFour.setImageResource(imageId);
		} else if (progString.length == 4) {
			// Four digits fill every slot, so the extra view is made visible to hold what does not
			// fit. Each redraw hides it first.
			progCounterExtra.setVisibility(View.VISIBLE);

			int imageId = Tools.stringToImageId(progString[0]);
			progCounterOne.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[1]);
			progCounterTwo.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[2]);
			progCounterThree.setImageResource(imageId);
			imageId = Tools.stringToImageId(progString[3]);
			progCounterFour.setImageResource(imageId);
		}
	}

	/**
	 * Rebuilds the list from all six systems' current numbers and factors. PosNeg goes through its
	 * own helper, which receives its factor as stored. The result is ordered by PlayingNumber's
	 * natural order and bound to a new adapter.
	 */
	private void updatePlayingNumbersView() {
		playingNumbersList = new ArrayList<PlayingNumber>();
		Tools.addPosNegToList(numbersInPosNegGame, posNegFactor,
				playingNumbersList);
		Tools.addPlayingNumbersToList(numbersInKiloGame, kiloFactor,
				playingNumbersList);
		Tools.addPlayingNumbersToList(numbersInCorrelativeGame,
				correlativeFactor, playingNumbersList);
		Tools.addPlayingNumbersToList(numbersInParallelismGame,
				parallelismFactor, playingNumbersList);
		Tools.addPlayingNumbersToList(numbersInHumbleGame, humbleFactor,
				playingNumbersList);
		Tools.addPlayingNumbersToList(numbersInSquaresGame, squaresFactor,
				playingNumbersList);

		Collections.sort(playingNumbersList);

		numbersPlayingGrid
				.setAdapter(new GridPlayingNumberAdapter(this, playingNumbersList));

		if (!playingNumbersList.isEmpty()) {
			// Build.VERSION.SDK is the API level as a string; on level "3" the placeholder's
			// visibility is never changed.
			if (!Build.VERSION.SDK.equals("3")) {
				noPlayingNumbersText.setVisibility(View.INVISIBLE);
			}

			// Shown whenever any number is to be played, subject to its "Don't show again"
			// preference.
			showNumbersToPlayHelp();
		} else {
			if (!Build.VERSION.SDK.equals("3")) {
				noPlayingNumbersText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Of Course adds the system, stores the numbers passed in and lets updateTextViews charge the
	 * first round. "Not now..." only records the series size as that system's last check.
	 */
	private void systemAlertDialog(final RouletteSystem system,
			final ArrayList<Integer> numbersToPlay) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle(getString(system.name) + " System");
		dialogBuilder.setIcon(system.imageWhite);
		dialogBuilder.setMessage("This is a good opportunity to play "
				+ getString(system.name) + " System... Shall we?");
		dialogBuilder.setPositiveButton("Of Course!",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (system) {

						case KILO:
							systemsInAction.add(RouletteSystem.KILO);
							numbersInKiloGame = numbersToPlay;
							kiloBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, kiloFactor,
									RouletteSystem.KILO);
							break;

						case POSITIVE_NEGATIVE:
							systemsInAction
									.add(RouletteSystem.POSITIVE_NEGATIVE);
							numbersInPosNegGame = numbersToPlay;
							positiveNegativeBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, posNegFactor,
									RouletteSystem.POSITIVE_NEGATIVE);
							break;

						case PARALLELISM:
							systemsInAction.add(RouletteSystem.PARALLELISM);
							numbersInParallelismGame = numbersToPlay;
							parallelismBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, parallelismFactor,
									RouletteSystem.PARALLELISM);
							break;

						case SQUARES:
							systemsInAction.add(RouletteSystem.SQUARES);
							numbersInSquaresGame = numbersToPlay;
							squaresBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, squaresFactor,
									RouletteSystem.SQUARES);
							break;

						case CORRELATIVE:
							systemsInAction.add(RouletteSystem.CORRELATIVE);
							numbersInCorrelativeGame = numbersToPlay;
							correlativeBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, correlativeFactor,
									RouletteSystem.CORRELATIVE);
							break;

						case HUMBLE:
							// An accepted Humble recommendation starts from humbleLastWin, which
							// is the position the engine analysis used, not the current series
							// length.
							humbleStartedBall = humbleLastWin;
							systemsInAction.add(RouletteSystem.HUMBLE);
							numbersInHumbleGame = numbersToPlay;
							humbleBut.setImageResource(system.image);
							updateTextViews(numbersToPlay, humbleFactor,
									RouletteSystem.HUMBLE);
							break;
						}
					}
				});
		dialogBuilder.setNegativeButton("Not now...",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (system) {

						case KILO:
							kiloLastCheck = numbers.size();
							break;
						case POSITIVE_NEGATIVE:
							posNegLastCheck = numbers.size();
							break;
						case PARALLELISM:
							parallelismLastCheck = numbers.size();
							break;
						case SQUARES:
							squaresLastCheck = numbers.size();
							break;
						case CORRELATIVE:
							correlativeLastCheck = numbers.size();
							break;
						case HUMBLE:
							humbleLastCheck = numbers.size();
							break;
						}
					}
				});
		dialogBuilder.show();
	}

	private void updateSquares(RouletteNumber number) {
		// Sampled before any recommendation, so a system accepted from a dialog is first settled
		// on the next spin.
		boolean isSquaresPlayed = SquaresEngine.isSystemBeingPlayed(
				systemsInAction, RouletteSystem.SQUARES);
		// Drawn from waitingLimit to waitingLimit + 4 by Tools.randomBetweenValues, so the gap
		// before a recommendation varies from spin to spin.
		int wait = Tools.randomBetweenValues(
				RouletteSystem.SQUARES.waitingLimit,
				RouletteSystem.SQUARES.waitingLimit + 4);

		// Uses the list computed on the previous spin, so lastWin advances before this spin's list
		// is built from it.
		squaresLastWin = SquaresEngine.getLastPosWin(numbers,
				latestNumsToPlayInSquares, squaresLastWin);

		latestNumsToPlayInSquares = SquaresEngine.addNumbersToPlay(numbers,
				squaresLastWin);

		if (aggressiveMode) {
			wait -= 5;
		}

		// Both the last decline and the last win must be more than wait numbers back. For example,
		// with wait 6, lastCheck 10 and lastWin 12, the series must reach 19.
		if (helpSquaresAssistance && !isSquaresPlayed
				&& numbers.size() > (squaresLastCheck + wait)
				&& numbers.size() > (squaresLastWin + wait)
				&& systemsInAction.isEmpty() && !latestNumsToPlayInSquares.isEmpty()) {
			systemAlertDialog(RouletteSystem.SQUARES,
					latestNumsToPlayInSquares);
			recommendedAnySystem = true;
		}

		if (isSquaresPlayed) {
			boolean hasWon = Tools.findNumberInList(number, numbersInSquaresGame);

			if (hasWon) {
				treatSquaresWin();
			} else {
				treatSquaresLoss();
			}
		}
	}

	private void treatSquaresWin() {
		// A single-number win pays 36 chips per chip staked, which includes the returned stake.
		// chipsWon is net of everything invested; factor 1 with progression 20 gives 36 - 20 = 16.
		chipsInGame += squaresFactor * 36;
		int chipsWon = squaresFactor * 36 - squaresProgression;
		squaresLastWin = numbers.size();

		squaresFactor = 1;
		squaresProgression = 0;
		numbersInSquaresGame = new ArrayList<Integer>();
		// Engine state must be reset along with the fields, because the next cycle is built from
		// scratch.
		SquaresEngine.initSquares();
		showWinningDialog(RouletteSystem.SQUARES, chipsWon);
	}

	private void treatSquaresLoss() {
		// After a loss, the numbers are rebuilt from the series and lastWin, and updateTextViews
		// charges the next round, possibly at a raised factor.
		ArrayList<Integer> numbersToPlay = SquaresEngine.addNumbersToPlay(
				numbers, squaresLastWin);
		numbersInSquaresGame = numbersToPlay;

		updateTextViews(numbersToPlay, squaresFactor, RouletteSystem.SQUARES);
	}

	private void updateHumble(RouletteNumber number) {
		boolean isHumblePlayed = HumbleEngine.isSystemBeingPlayed(
				systemsInAction, RouletteSystem.HUMBLE);
		int wait = Tools.randomBetweenValues(RouletteSystem.HUMBLE.waitingLimit,
				RouletteSystem.HUMBLE.waitingLimit + 3);
		if (aggressiveMode) {
			wait -= 3;
		} 

		// The result is used three ways: -1 means nothing changes, 0 allows a recommendation, and
		// any other value moves humbleLastWin to that value plus one.
		int i = HumbleEngine.analyseHumble(numbers, humbleLastWin, wait,
				rouletteType);
		if (i != -1 && i != 0) {
			humbleLastWin = i + 1;
		}

		// Besides the usual gaps and empty systemsInAction, the recommendation requires the
		// analysis to have returned exactly 0.
		if (helpHumbleAssistance
				&& !isHumblePlayed
				&& numbers.size() > (humbleLastCheck + wait)
				&& numbers.size() > (humbleLastWin + wait)
				&& systemsInAction.isEmpty()
				&& i == 0) {
			systemAlertDialog(RouletteSystem.HUMBLE,
					HumbleEngine.addNumbersToPlay(numbers, humbleLastWin,
							rouletteType));
			recommendedAnySystem = true;
		}

		if (isHumblePlayed) {
			boolean hasWon = Tools.findNumberInList(number, numbersInHumbleGame);

			if (hasWon) {
				treatHumbleWin();
			} else {
				treatHumbleLoss();
			}
		}
	}

	private void treatHumbleWin() {
		chipsInGame += humbleFactor * 36;
		int chipsWon = humbleFactor * 36 - humbleProgression;

		humbleFactor = 1;
		humbleProgression = 0;
		humbleLastWin = numbers.size();
		numbersInHumbleGame = new ArrayList<Integer>();
		showWinningDialog(RouletteSystem.HUMBLE, chipsWon);
	}

	private void treatHumbleLoss() {
		ArrayList<Integer> numbersToPlay = HumbleEngine.addNumbersToPlay(
				numbers, humbleStartedBall, rouletteType);
		numbersInHumbleGame = numbersToPlay;
		updateTextViews(numbersToPlay, humbleFactor, RouletteSystem.HUMBLE);
	}

	private void updatePositiveNegative(RouletteNumber number) {
		boolean isPosNegPlayed = PosNegEngine.isSystemBeingPlayed(
				systemsInAction, RouletteSystem.POSITIVE_NEGATIVE);
		// PosNeg uses a fixed wait with no random range, lowered by 2 in aggressive mode.
		int wait = RouletteSystem.POSITIVE_NEGATIVE.waitingLimit;
		if (aggressiveMode) {
			wait -= 2;
		}

		// Unlike the other systems, the gap uses >= and is shortened by 3, it ignores
		// posNegLastWin, and it never recommends on American roulette.
		if (helpPosNegAssistance && !isPosNegPlayed
				&& numbers.size() >= posNegLastCheck + wait -3
				&& !RouletteType.AMERICAN_ROULETTE.equals(rouletteType)
				&& systemsInAction.isEmpty()) {
			ArrayList<Integer> numbersToPlay = PosNegEngine
					.analysePositiveNegative(numbers, wait);

			if (!numbersToPlay.isEmpty()) {
				systemAlertDialog(RouletteSystem.POSITIVE_NEGATIVE,
						numbersToPlay);
				recommendedAnySystem = true;
			}
		}

		if (isPosNegPlayed) {
			boolean hasWon = Tools.findNumberInList(number, numbersInPosNegGame);

			if (hasWon) {
				treatPosNegWin();
			} else {
				treatPosNegLoss();
			}
		}
	}

	private void treatPosNegWin() {
		// Stakes are half the factor per number, so the payout is 36 × factor / 2. Factor 3 gives
		// 54.0, which is narrowed when added to chipsInGame.
		float payout = 36 * (posNegFactor / 2f);
		chipsInGame += payout;
		int chipsWon = (int) payout - posNegProgression;

		posNegFactor = 1;
		posNegProgression = 0;
		posNegLastWin = numbers.size();
		numbersInPosNegGame = new ArrayList<Integer>();

		showWinningDialog(RouletteSystem.POSITIVE_NEGATIVE, chipsWon);
	}

	private void treatPosNegLoss() {
		ArrayList<Integer> numbersToPlay = PosNegEngine.addNumbersToPlay(numbers);
		numbersInPosNegGame = numbersToPlay;

		updateTextViews(numbersToPlay, posNegFactor,
				RouletteSystem.POSITIVE_NEGATIVE);
	}

	private void updateParallelism(RouletteNumber number) {
		boolean isParallelismPlayed = ParallelismEngine.isSystemBeingPlayed(
				systemsInAction, RouletteSystem.PARALLELISM);
		int wait = Tools.randomBetweenValues(
				RouletteSystem.PARALLELISM.waitingLimit,
				RouletteSystem.PARALLELISM.waitingLimit + 3);

		if (aggressiveMode) {
			wait -= 5;
		}

		// Only the last-decline gap is checked here. parallelismLastWin is passed to the engine
		// instead.
		if (helpParallelismAssistance && !isParallelismPlayed
				&& numbers.size() > (parallelismLastCheck + wait)
				&& systemsInAction.isEmpty()) {
			ArrayList<Integer> numbersToPlay = ParallelismEngine
					.analyseParallelism(numbers, parallelismLastWin, wait);

			if (!numbersToPlay.isEmpty()) {
				systemAlertDialog(RouletteSystem.PARALLELISM, numbersToPlay);
				recommendedAnySystem = true;
			}
		}

		if (isParallelismPlayed) {
			boolean hasWon = Tools.findNumberInList(number,
					numbersInParallelismGame);

			if (hasWon) {
				treatParallelismWin();
			} else {
				treatParallelismLoss();
			}
		}
	}

	private void treatParallelismWin() {
		chipsInGame += parallelismFactor * 36;
		// Net result of the cycle: payout minus all chips invested, which is negative when
		// progression exceeds the payout.
		int chipsWon = parallelismFactor * 36 - parallelismProgression;

		parallelismFactor = 1;
		parallelismProgression = 0;
		parallelismLastWin = numbers.size();
		numbersInParallelismGame = new ArrayList<Integer>();
		showWinningDialog(RouletteSystem.PARALLELISM, chipsWon);
	}

	private void treatParallelismLoss() {
		// The cycle ends when the series length is an exact multiple of 36. For example, 72 / 36 =
		// 2 and 2 * 36 = 72 ends it, while 73 gives 2 * 36 = 72 and the cycle goes on.
		int groups = numbers.size() / ParallelismEngine.DISPLACEMENT;
		if (numbers.size() == groups * ParallelismEngine.DISPLACEMENT) {
			parallelismLostDialog();
		} else {
			ArrayList<Integer> numbersToPlay = ParallelismEngine
					.addNumbersToPlay(numbers);
			numbersInParallelismGame = numbersToPlay;
			updateTextViews(numbersToPlay, parallelismFactor,
					RouletteSystem.PARALLELISM);
		}
	}

	private void parallelismLostDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Parallelism System ended");
		dialogBuilder.setIcon(RouletteSystem.PARALLELISM.imageWhite);
		dialogBuilder
				.setMessage("Unfortunately, Parallelism has finished without victory. The displacement has reached its maximum balls.\nYou can start another cycle immediately if you want.");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveStats(RouletteSystem.PARALLELISM,
								(parallelismProgression * -1));

						// update series
						NumberWrapper nw = numbers.get(numbers.size() - 1);
						nw.isDefeat = true;
						updateSeries();

						parallelismFactor = 1;
						parallelismProgression = 0;
						parallelismLastWin = numbers.size();
						numbersInParallelismGame = new ArrayList<Integer>();
						systemsInAction.remove(RouletteSystem.PARALLELISM);
						parallelismBut.setImageResource(RouletteSystem.PARALLELISM.imageGrey);
						updateProgressionView();
						updatePlayingNumbersView();
					}
				});

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	private void updateCorrelative(RouletteNumber number) {
		// Same pattern as Parallelism: lastWin goes to the engine, and the cycle length is bounded
		// by CorrelativeEngine.DISPLACEMENT.
		boolean isCorrelativePlayed = CorrelativeEngine.isSystemBeingPlayed(
				systemsInAction, RouletteSystem.CORRELATIVE);
		int wait = Tools.randomBetweenValues(
				RouletteSystem.CORRELATIVE.waitingLimit,
				RouletteSystem.CORRELATIVE.waitingLimit + 2);

		if (aggressiveMode) {
			wait -= 5;
		}

		if (helpCorrelativeAssistance && !isCorrelativePlayed
				&& numbers.size() > (correlativeLastCheck + wait)
				&& systemsInAction.isEmpty()) {
			ArrayList<Integer> numbersToPlay = CorrelativeEngine
					.analyseCorrelative(numbers, correlativeLastWin, wait);

			if (!numbersToPlay.isEmpty()) {
				systemAlertDialog(RouletteSystem.CORRELATIVE, numbersToPlay);
				recommendedAnySystem = true;
			}
		}

		if (isCorrelativePlayed) {
			boolean hasWon = Tools.findNumberInList(number,
					numbersInCorrelativeGame);

			if (hasWon) {
				treatCorrelativeWin();
			} else {
				treatCorrelativeLoss();
			}
		}
	}

	private void treatCorrelativeWin() {
		chipsInGame += correlativeFactor * 36;
		int chipsWon = correlativeFactor * 36 - correlativeProgression;

		correlativeFactor = 1;
		correlativeProgression = 0;
		correlativeLastWin = numbers.size();
		numbersInCorrelativeGame = new ArrayList<Integer>();
		showWinningDialog(RouletteSystem.CORRELATIVE, chipsWon);
	}

	private void treatCorrelativeLoss() {
		// The cycle ends when the series length is an exact multiple of
		// CorrelativeEngine.DISPLACEMENT; otherwise the next round is charged.
		int groups = numbers.size() / CorrelativeEngine.DISPLACEMENT;
		if (numbers.size() == groups * CorrelativeEngine.DISPLACEMENT) {
			correlativeLostDialog();
		} else {
			ArrayList<Integer> numbersToPlay = CorrelativeEngine
					.addNumbersToPlay(numbers);
			numbersInCorrelativeGame = numbersToPlay;
			updateTextViews(numbersToPlay, correlativeFactor,
					RouletteSystem.CORRELATIVE);
		}
	}

	private void correlativeLostDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Correlative System ended");
		dialogBuilder.setIcon(RouletteSystem.CORRELATIVE.imageWhite);
		dialogBuilder
				.setMessage("Unfortunately, Correlative has finished without victory. The displacement has reached its maximum balls.\nYou can start another cycle immediately if you want.");
		// The dialog cannot be cancelled. OK saves the loss, marks the last number as a defeat and
		// frees the system for a new cycle.
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveStats(RouletteSystem.CORRELATIVE,
								(correlativeProgression * -1));

						// update series
						NumberWrapper nw = numbers.get(numbers.size() - 1);
						nw.isDefeat = true;
						updateSeries();

						correlativeFactor = 1;
						correlativeProgression = 0;
						correlativeLastWin = numbers.size();
						numbersInCorrelativeGame = new ArrayList<Integer>();
						systemsInAction.remove(RouletteSystem.CORRELATIVE);
						correlativeBut.setImageResource(RouletteSystem.CORRELATIVE.imageGrey);
						updateProgressionView();
						updatePlayingNumbersView();

					}
				});

		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	private void updateKilo(RouletteNumber number) {
		boolean isKiloPlayed = KiloEngine.isSystemBeingPlayed(systemsInAction,
				RouletteSystem.KILO);
		int wait = Tools.randomBetweenValues(RouletteSystem.KILO.waitingLimit,
				RouletteSystem.KILO.waitingLimit + 4);
		if (aggressiveMode) {
			wait -= 5;
		}
		// Analysis runs over the whole series with -1 as its second argument. kiloLastWin only
		// gates the recommendation below and is moved when the result is neither -1 nor 0.
		int i = KiloEngine.analyseKilo(numbers, -1, wait);

		if (i != -1 && i != 0) {
			kiloLastWin = i + 1;
		}

		// Recommends Kilo only when the analysis returns 0 and both the last-decline and last-win
		// gaps exceed wait.
		if (helpKiloAssistance && !isKiloPlayed
				&& numbers.size() > (kiloLastCheck + wait)
				&& numbers.size() > (kiloLastWin + wait)
				&& systemsInAction.isEmpty() && i == 0) {
			systemAlertDialog(RouletteSystem.KILO,
					KiloEngine.addNumbersToPlay(numbers));
			recommendedAnySystem = true;
		}

		if (isKiloPlayed) {
			boolean hasWon = Tools.findNumberInList(number, numbersInKiloGame);

			if (hasWon) {
				treatKiloWin();
			} else {
				treatKiloLoss();
			}
		}
	}

	private void treatKiloWin() {
		chipsInGame += kiloFactor * 36;
		// kiloLastWin moves to the current size, so the next recommendation waits a full gap after
		// this win.
		int chipsWon = kiloFactor * 36 - kiloProgression;

		kiloLastWin = numbers.size();
		kiloFactor = 1;
		kiloProgression = 0;
		numbersInKiloGame = new ArrayList<Integer>();

		showWinningDialog(RouletteSystem.KILO, chipsWon);
	}

	private void treatKiloLoss() {
		// Kilo's numbers come from the series alone, so each loss recomputes them from scratch
		// before charging.
		ArrayList<Integer> numbersToPlay = KiloEngine.addNumbersToPlay(numbers);
        numbersInKiloGame = numbersToPlay;
		updateTextViews(numbersToPlay, kiloFactor, RouletteSystem.KILO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callSuper = true;
		// Back with a non-empty series opens the confirm dialog without calling super, so the
		// default back handling does not close the activity. With an empty series, back behaves
		// normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!numbers.isEmpty()) {
				confirmExitDialog();
				callSuper = false;
			} else {
				callSuper = super.onKeyDown(keyCode, event);
			}
		} else {
			callSuper = super.onKeyDown(keyCode, event);
		}

		return callSuper;
	}

	public void confirmExitDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Leave session?");
		dialogBuilder
				.setMessage("Are you sure you want to abandon this session? \nIt will be saved in your phone...");
		// Records the open losses and finishes. onPause then stores the session, stats included.
		dialogBuilder.setPositiveButton("Leave & Save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveAllStats();
						finish();
					}
				});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}

	/**
	 * Records each running system's full progression as a loss. Unlike confirmSystemExit, it
	 * refunds no stake placed on the current numbers.
	 */
	private void saveAllStats() {
		for (RouletteSystem system : systemsInAction) {
			int prog = 0;
			switch (system) {
			case KILO:
				prog = kiloProgression;
				break;
			case POSITIVE_NEGATIVE:
				prog = posNegProgression;
				break;
			case PARALLELISM:
				prog = parallelismProgression;
				break;
			case SQUARES:
				prog = squaresProgression;
				break;
			case CORRELATIVE:
				prog = correlativeProgression;
				break;
			case HUMBLE:
				prog = humbleProgression;
				break;
			}
			saveStats(system, (prog * -1));
		}
	}

	/**
	 * Deletes the row from the previous save before inserting, so each pause replaces it. On the
	 * first save, the id is still 0.
	 */
	private void saveGameSession() {

		// Delete any previous game session
		databaseAdapter.open();
		databaseAdapter.deleteSession(insertedSessionId);
		databaseAdapter.close();

		GameSession gameSession = new GameSession();
		gameSession.startDate = startedDate;
		gameSession.endDate = new Date();
		// Initial chips are reread from preferences rather than taken from startedChips.
		gameSession.initChips = prefs.getInt("chips", 0);
		gameSession.endChips = chipsInGame;
		gameSession.numbers = numbers;
		gameSession.stats = stats;

		databaseAdapter.open();
		insertedSessionId = databaseAdapter.insertSession(gameSession);
		databaseAdapter.close();

		// An insert result of -1 is treated as a failed save. That value is stored as the id and
		// used in the delete on the next save.
		if (insertedSessionId == -1) {
			showShortToast("Game session could not be saved...");
		} else {
			showShortToast("Game session saved");
		}
	}

	// Dialogs

	private void helpDialog(String title, String message, int imageId,
			final String key, RouletteSystem system) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View layout = View.inflate(this, R.layout.help_layout_dialog, null);

		dialogBuilder.setTitle(title);
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.setView(layout);
		dialogBuilder.setIcon(R.drawable.help);

		// Layout
		TextView text = (TextView) layout.findViewById(R.id.helpText);
		text.setText(message);

		ImageView image = (ImageView) layout.findViewById(R.id.helpImage);
		if (imageId != 0) {
			image.setImageResource(imageId);
		}

		dialogBuilder.setNegativeButton("Don't show again",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(key, false).commit();
					}
				});
		dialogBuilder.show();
	}

	// Help Dialogs

	public void showProgressionHelp(View v) {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpProgression", true);
		if (showDialog) {
			helpDialog(
					"Progression Help",
					"This is your progression view. Whenever you start playing a system, you can see how your progression is going and take any action you consider appropiate.\n\nIf the system's assistance is activated, we will do all the work for you.",
					R.drawable.help_progression,
					"dialogHelpProgression", null);
		}
	}

	public void showChipsHelp(View v) {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpChips", true);
		if (showDialog) {
			helpDialog(
					"Chips Help",
					"These are your chips. You can see at any time how much chips you have left.\n\nYou cannot modify the amount of chips once you started a session. We will do all the work for you.",
					R.drawable.help_chips, "dialogHelpChips",
					null);
		}
	}

	public void showAddedNumberHelp() {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpAddedNumber", true);
		if (showDialog) {
			helpDialog(
					"Number Added Help",
					"You have added a number to your series. The series are the numbers the roulette is throwing. So when a new number is thrown, you have to add it here.\n\nIf you made a mistake and added a wrong number, you can revert that action by clicking on it. Take into account that you can only revert the last number added.",
					R.drawable.help_newnumber,
					"dialogHelpAddedNumber", null);
		}
	}

	public void showWelcomeHelp() {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpWelcome", true);
		if (showDialog) {
			helpDialog(
					"Welcome!",
					"Welcome To Roulette Attack!\n\nAs the session moves on, you will receive many help alerts on how the engine works. You can disable them as they appear.\n\nIf you want to see them again in the future, just restore them in the Settings page.\n\nTo start playing, focus a number in the bottom wheel and tap on it.\n\nAs you add numbers, the engine will check the best system to play and recommend you to enter.\n\nYou can also start playing any system you want by tapping on it's symbol. Remember to read and understand all the explanations before doing this.\n\nSettings:\n* Aggressive Mode is off.\n* You are using an "
							+ rouletteType.name + ".", 0,
					"dialogHelpWelcome", null);
		}
	}

	public void showNumbersToPlayHelp() {
		boolean showDialog = prefs.getBoolean(
				"dialogNumbersToPlay", true);
		if (showDialog) {
			helpDialog(
					"Numbers To Play Help",
					"These are the numbers you have to bet. We will tell you in the bottom right part of the numbers the amount of chips to bet as well.\n\nPay attention because sometimes you will have to bet a split.",
					R.drawable.help_toplay,
					"dialogNumbersToPlay", null);
		}
	}

	public void showSystemWinHelp() {
		boolean showDialog = prefs.getBoolean(
				"dialogSystemWin", true);
		if (showDialog) {
			helpDialog(
					"System Stats Help",
					"A number has stats associated.\n\nCheck in your Series numbers a light blue or grey box around that number. This means you can click on it and see all the stats of that event.",
					R.drawable.help_highlighted,
					"dialogSystemWin", null);
		}
	}

	public void showHumbleHelp() {
		boolean showDialog = prefs.getBoolean(
				"dialogHelpHumble", true);
		if (showDialog) {
			helpDialog(
					"Humble Help",
					"There aren't numbers to bet yet.\n\nAs you add numbers to the series, the engine will process them and add the betting numbers to the 'Numbers To Play' section.\n\nYou will have to be a little patient...",
					0, "dialogHelpHumble", null);
		}
	}

	/**
	 * Unlike the other help methods, this one does not check its preference before showing.
	 */
	public void showSystemHelp(RouletteSystem system) {
		helpDialog(
				"System Entry Help",
				"This is your system's bar. Once you start playing a system, it will be colored in the bar. As the system moves on, we will tell you what numbers to play.\n\nYou can stop playing the system at any time by just clicking on it again. But take into account that all the chips you already invested in it will be lost.",
				R.drawable.help_system, "dialogHelpSystem",
				system);
	}

	@Override
	protected void onPause() {
		// Saves on every pause with a non-empty series, including the pause that follows finish(),
		// so leaving or losing always persists the session.
		if (!numbers.isEmpty()) {
			saveGameSession();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the tracker that onCreate's page-view call used before the activity is torn down.
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
}
