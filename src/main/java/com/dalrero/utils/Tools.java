package com.dalrero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.enums.RouletteType;
import com.dalrero.model.GameSession;
import com.dalrero.model.PlayingNumber;
import com.dalrero.model.SystemStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

public class Tools
{
	/**
	 * This must be set before the dip conversions are used; while it stays 0 every result is 0.
	 * Example: density 1.5 and dip 10 give 15 pixels.
	 */
	public static float density;
	
	/**
	 * Converts an InputStream into a String (line breaks are dropped)
	 * @param is the stream
	 * @return String with the streams content
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// A null stream yields "". Line breaks are dropped, so "a\nb" becomes "ab".
		String result = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
			finally {
				// The stream is closed even when reading throws.
				is.close();
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Get Android ID
	 * @param act the Activity
	 * @return a String containing the device id
	 */
	public static String getAndroidId(Activity act) {
		String androidId = "";
		try {
			// Any exception is swallowed and "" is returned.
			androidId = Settings.System.getString(act.getContentResolver(), "android_id");
		} catch (Exception e) { }
		return androidId;
	}
	
	/**
	 * Converts DIP to Pixels
	 * @param dip the float value to convert
	 * @return the pixel float value 
	 */
	public static float dipFloatToPixel(float dip) {
		return density * dip;
	}
	
	/**
	 * Converts DIP to Pixels
	 * @param dip the float value to convert
	 * @return the pixel value as int
	 */
	public static int dipToPixel(float dip) {
		// Rounds to the nearest pixel, unlike dipFloatToPixel.
		return Math.round(density * dip);
	}

	/**
	 * Checks if a specific Date is today
	 * @param date the Date
	 * @return true it it is today, false on the other case
	 */
	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	/**
	 * Checks if two Dates are the same (date only)
	 * @param dateA
	 * @param dateB
	 * @return true if both dates fall on the same day
	 */
	public static boolean isSameDay(Date dateA, Date dateB) 
	{
	    // Both calendars use the default time zone, so "same day" means the same calendar day in
	    // the device's zone.
	    Calendar calDateA = GregorianCalendar.getInstance();
	    calDateA.setTime(dateA);

	    Calendar calDateB = GregorianCalendar.getInstance();
	    calDateB.setTime(dateB);
	    
	    return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
	            && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
	            && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Finds a number in the List
	 * @param number
	 * @param numbers
	 * @return true if number is found, false on the other case
	 */
	public static boolean findNumberInList(RouletteNumber number, ArrayList<Integer> numbers) {
		boolean contained = false;
		for (Integer num : numbers) {
			// Each list element is unboxed, so a null element would throw.
			if (number.value == num) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	/**
	 * Strategic engine
	 */
	
	/**
	 * Gets the NonPlaying system list as an String array
	 * @param systems all the systems
	 * @param res the Resources
	 * @return an String array containing the Non Playing System names
	 */
	public static CharSequence[] getNonPlayingSystem(ArrayList<RouletteSystem> systems, Resources res) {
		ArrayList<RouletteSystem> nonPlayingSystems = new ArrayList<RouletteSystem>();		
		// The order follows RouletteSystem.values(), so the resulting names stay in declaration
		// order.
		for (RouletteSystem system : RouletteSystem.values()) {
			if (!systems.contains(system)) {
				nonPlayingSystems.add(system);
			}
		}
		
		String[] items = new String[nonPlayingSystems.size()];
		int i = 0;
		for (RouletteSystem system : nonPlayingSystems) {
			items[i] = res.getString(system.name);
			i++;
		}
		
		return items;
	}
	
	/**
	 * Get the matching RouletteSystem from an String
	 * @param selectedSystem
	 * @param res the Resources
	 * @return the RouletteSystem
	 */
	public static RouletteSystem getSystemEnumFromString(String selectedSystem,Resources res) {
		// The match is on the localized name, so it reverses getNonPlayingSystem for the same
		// Resources. Returns null when no name matches.
		RouletteSystem resp = null;
		for (RouletteSystem system : RouletteSystem.values()) {
			if (res.getString(system.name).equals(selectedSystem)) {
				resp = system;
				break;
			}
		}		
		return resp;
	}

	/**
	 * Identifies a number based on its color
	 * @param number
	 * @return red, black or green drawable resource id
	 */
	public static int resolveNumberColor(RouletteNumber number) {
		// Colour codes are 0 green, 1 black and 2 red. Any other code returns 0, which is not a
		// drawable.
		int drawId = 0;
		switch(number.color) {
		case 1: // black
			drawId = R.drawable.number_black;
			break;
		case 2: // red
			drawId = R.drawable.number_red;
			break;
		case 0: // green
			drawId = R.drawable.number_green;
			break;
		}
		
		return drawId;
	}
	
	/**
	 * Identifies a number based on its color 
	 * @param number
	 * @return red, black or green drawable resource id
	 */
	public static int resolveBigNumberColor(Integer number) {
		// This takes the numeric value and looks up the enum first, unlike resolveNumberColor.
		RouletteNumber num = RouletteNumber.getByValue(number);
		int drawId = 0;
		switch(num.color) {
		case 1: // black
			drawId = R.drawable.number_black_big;
			break;
		case 2: // red
			drawId = R.drawable.number_red_big;
			break;
		case 0: // green
			drawId = R.drawable.number_green_big;
			break;
		}		
		return drawId;
	}
	
	/**
	 * Filters the SystemsStats <pos> line 
	 * @param stats the SystemsStats list
	 * @param pos the position to filter 
	 * @return the SystemsStats filtered
	 */
	public static ArrayList<SystemStats> findStat(ArrayList<SystemStats> stats, int pos) {
		ArrayList<SystemStats> response = new ArrayList<SystemStats>();
		for (SystemStats systemStats : stats) {
			// Matching lines keep their original order.
			if (pos == systemStats.numberPos) {
				response.add(systemStats);			
			}
		}
		return response;
	}
	
	/**
	 * Gets the number int array from an int
	 * @param number
	 * @return the numeric array from an int
	 */
	public static char[] intToStringArray(int number) {
		// A negative count yields a leading '-'. Example: -42 gives '-', '4', '2', and the image
		// lookups below map the '-' to counter_empty.
		String resp = String.valueOf(number);
		return resp.toCharArray();
	}
	
	/**
	 * Creates the numeric drawable id from an string
	 * @param digit
	 * @return the drawable id
	 */
	public static int stringToImageId(char digit) 
	{
		int resp;

		// Any non-digit character maps to the empty counter image.
		if('0' == digit){ resp = R.drawable.counter_zero; }
		else if('1' == digit){ resp = R.drawable.counter_one; }
		else if('2' == digit){ resp = R.drawable.counter_two; }
		else if('3' == digit){ resp = R.drawable.counter_three; }
		else if('4' == digit){ resp = R.drawable.counter_four; }
		else if('5' == digit){ resp = R.drawable.counter_five; }
		else if('6' == digit){ resp = R.drawable.counter_six; }
		else if('7' == digit){ resp = R.drawable.counter_seven; }
		else if('8' == digit){ resp = R.drawable.counter_eight; }
		else if('9' == digit){ resp = R.drawable.counter_nine; }
		else { resp = R.drawable.counter_empty; }

		return resp;
	}
	
	/**
	 * Resolves the number image from the number an the balance
	 * @param balance
	 * @param digit
	 * @return the number drawable id
	 */
	public static int stringToColoredImageId(int balance, char digit) 
	{
		int resp;

		// A zero or negative balance uses the red digits; only a strictly positive balance uses
		// green.
		if ('0' == digit) {resp = balance > 0  ? R.drawable.counter_zero_green : R.drawable.counter_zero_red;}
		else if('1' == digit){ resp = balance > 0 ? R.drawable.counter_one_green : R.drawable.counter_one_red; }
		else if('2' == digit){ resp = balance > 0 ? R.drawable.counter_two_green : R.drawable.counter_two_red; }
		else if('3' == digit){ resp = balance > 0 ? R.drawable.counter_three_green : R.drawable.counter_three_red; }
		else if('4' == digit){ resp = balance > 0 ? R.drawable.counter_four_green : R.drawable.counter_four_red; }
		else if('5' == digit){ resp = balance > 0 ? R.drawable.counter_five_green : R.drawable.counter_five_red; }
		else if('6' == digit){ resp = balance > 0 ? R.drawable.counter_six_green : R.drawable.counter_six_red; }
		else if('7' == digit){ resp = balance > 0 ? R.drawable.counter_seven_green : R.drawable.counter_seven_red; }
		else if('8' == digit){ resp = balance > 0 ? R.drawable.counter_eight_green : R.drawable.counter_eight_red; }
		else if('9' == digit){ resp = balance > 0 ? R.drawable.counter_nine_green : R.drawable.counter_nine_red; }
		else { resp = R.drawable.counter_empty; }

		return resp;
	}

	/**
	 * Gets a random int value between two values
	 * @param min the lowest value
	 * @param max the highest value
	 * @return a random int value
	 */
	public static int randomBetweenValues(int min, int max) {
		Random rand = new Random();
		// Both ends are inclusive. Example: min 1, max 6 gives nextInt(6), which is 0..5, plus 1,
		// so 1..6. A new Random is created on each call.
		int val = rand.nextInt(Math.abs(max - min + 1)) + min;
		return val;
	}

	/**
	 * Adds the Pos/Neg default playing lines 
	 * @param numbersPosNeg previous added numbers
	 * @param posNegFactor the corresponding chip qty to assign
	 * @param nums the overall added numbers container
	 */
	public static void addPosNegToList(ArrayList<Integer> numbersPosNeg, int posNegFactor, ArrayList<PlayingNumber> nums) {
		// Only whether numbersPosNeg is empty matters; its contents are never read. When it is
		// non-empty, the same ten splits are always added, each with posNegFactor chips.
		if (!numbersPosNeg.isEmpty()) {
			nums.add(new PlayingNumber(RouletteNumber.ONE,RouletteNumber.TWO,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.FOUR,RouletteNumber.SEVEN,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.ELEVEN,RouletteNumber.TWELVE,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.THIRTEEN,RouletteNumber.FOURTEEN,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.FIFTEEN,RouletteNumber.EIGHTEEN,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.TWENTY,RouletteNumber.TWENTY_ONE,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.SIXTEEN,RouletteNumber.NINETEEN,posNegFactor));			
			nums.add(new PlayingNumber(RouletteNumber.TWENTY_SEVEN,RouletteNumber.THIRTY,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.TWENTY_EIGHT,RouletteNumber.TWENTY_NINE,posNegFactor));
			nums.add(new PlayingNumber(RouletteNumber.THIRTY_THREE,RouletteNumber.THIRTY_SIX,posNegFactor));			
		}
	}
	
	/**
	 * Adds the playing numbers to the number container
	 * @param numbers the numbers to add
	 * @param factor the chips qty to assign
	 * @param finalList the number container
	 */
	public static void addPlayingNumbersToList(ArrayList<Integer> numbers,	int factor, ArrayList<PlayingNumber> finalList) {
		for (Integer num : numbers) {
			PlayingNumber pn = new PlayingNumber();
			pn.numberOne = RouletteNumber.getByValue(num);
			pn.numberTwo = null;
			pn.chips = factor;
			
			// A number that repeats in numbers, or is already single in finalList, is merged
			// rather than added again. Example: 7 listed twice with factor 2 gives one entry with
			// 4 chips.
			PlayingNumber repeatedNum = checkRepeated(finalList,pn);
			if (repeatedNum != null) {
				repeatedNum.chips += factor;
			} else {
				finalList.add(pn);
			}
		}
	}
	
	/**
	 * Checks if a number is already inside the list and not splitted
	 * @param finalList the numbers container
	 * @param pn the number to check
	 * @return null if not found , the number on the other case
	 */
	private static PlayingNumber checkRepeated(ArrayList<PlayingNumber> finalList, PlayingNumber pn) {
		PlayingNumber resp = null;
		for (PlayingNumber playingNumber : finalList) {
			// Only unsplit entries (numberTwo null) can absorb chips, so a split that holds the
			// same number stays separate.
			if (playingNumber.numberOne.value == pn.numberOne.value && playingNumber.numberTwo == null) {
				resp = playingNumber;
				break;
			}
		}		
		return resp;
	}
		
	/**
	 * Gets the drawable id for a splitted number
	 * @param number the number to find the id
	 * @return the drawable id
	 */
	public static int resolveSplitColor(PlayingNumber number) {
		// numberTwo must be non-null, so this suits split entries only. Any pair not matching the
		// first three colour combinations gets the red-black image.
		int drawId = number.numberOne.color == 1 && number.numberTwo.color == 1 ? R.drawable.number_black_black_big : 
			number.numberOne.color == 2 && number.numberTwo.color == 2 ? R.drawable.number_red_red_big : 
				number.numberOne.color == 1 && number.numberTwo.color == 2 ? R.drawable.number_black_red_big : 
					R.drawable.number_red_black_big;		
		return drawId;
	}
	
	/**
	 * Stats related.
	 */

	/**
	 * Calculates the overall balance from an GameSession list
	 * @param sessions the GameSession list
	 * @return the overall balance
	 */
	public static int calculateTotalBalance(ArrayList<GameSession> sessions) {
		int totalBalance = 0;
		for (GameSession session : sessions) {
			// A session's balance is endChips minus initChips, so a session that lost chips
			// subtracts from the total.
			int balance = session.endChips - session.initChips;
			totalBalance += balance;
		}
		return totalBalance;
	}
	
	/**
	 * Gets an applied system list from an system stats list. i.e, the system stats could have
	 * 3 lines for palanqueta, 2 lines for positive system & 1 line for positive/negative system.
	 * The return would be a list of three lines.
	 * @param stats the SystemStats list
	 * @return the systems list
	 */
	public static ArrayList<RouletteSystemWrapper> getAppliedSystems(ArrayList<SystemStats> stats) {		
		RouletteSystemWrapper wrap = null;
		ArrayList<RouletteSystemWrapper> systems = new ArrayList<RouletteSystemWrapper>();

		// Systems keep the order of their first appearance in stats. Each balance sums
		// winningChips over every line of that system, not just the current one.
		for (SystemStats stat : stats) {
			if (!isSystemPlayed(systems,stat.system)) {
				wrap = new RouletteSystemWrapper();
				wrap.system = stat.system;
				wrap.balance = sumSystemBalance(stats,stat.system);
				systems.add(wrap);
			}
		}	
		return systems;
	}

	private static int sumSystemBalance(ArrayList<SystemStats> stats, RouletteSystem system) {
		int sum = 0;
		for (SystemStats systemStats : stats) {
			if (systemStats.system.equals(system)) {
				sum += systemStats.winningChips;
			}
		}	
		return sum;
	}

	private static boolean isSystemPlayed(ArrayList<RouletteSystemWrapper> systems, RouletteSystem system) {
		boolean isPlayed = false;
		for (RouletteSystemWrapper systemWrap : systems) {
			if (systemWrap.system.equals(system)) {
				isPlayed = true;
				break;
			}
		}
		return isPlayed;
	}

	
	/**
	 * Displays the number stats
	 * @param systemsStats the statistic numbers
	 * @param act the Activity
	 */
	public static void showStatsDialog(ArrayList<SystemStats> systemsStats, Activity act) {
	    
		View layout = View.inflate( act, R.layout.stats_layout_dialog, null);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
		dialogBuilder.setTitle("Number Stats");
		dialogBuilder.setView(layout);
		dialogBuilder.setIcon(R.drawable.stats);

		LinearLayout mainLayout = (LinearLayout) layout.findViewById(R.id.statsLayout);
		int i = 0;
		for (SystemStats systemStats : systemsStats) {
			addRow(mainLayout,systemStats,act);
			// A separator goes between rows only, never after the last one.
			if (i < systemsStats.size() - 1) {
				ImageView iv = new ImageView(act);
				iv.setImageResource(R.drawable.hr);
				iv.setPadding(0,10,0,10);
				mainLayout.addView(iv);
			}
			i++;
		}
		
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.show();
	}

	private static void addRow(LinearLayout layout, SystemStats systemStats,Activity act) {
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(10, 0, 0, 0);
		
		ImageView iv = new ImageView(act);
		iv.setImageResource(systemStats.system.image);		

		TextView systemText = new TextView(act);
		systemText.setTextColor(Color.WHITE);
		systemText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		systemText.setText(act.getString(systemStats.system.name) + " System");
		int topPadding = RouletteSystem.POSITIVE_NEGATIVE == systemStats.system ? 2 : 13;
		systemText.setPadding(10, topPadding, 0, 0);
		systemText.setTextSize(17.0f);
		
		ll.addView(iv);
		ll.addView(systemText);
		
		layout.addView(ll);

		TextView chipsText = new TextView(act);
		chipsText.setTextColor(Color.WHITE);
		String chips = String.valueOf(systemStats.winningChips);
		// Only positive balances get an explicit '+'. Negatives already carry '-', and zero prints
		// as "0".
		if (systemStats.winningChips > 0) {
			chips = "+" + String.valueOf(systemStats.winningChips);
		}
		chipsText.setText("Chips balance: " + chips);
		chipsText.setPadding(10, 5, 0, 0);
		chipsText.setTextSize(15.0f);
		layout.addView(chipsText);
		
		TextView numberText = new TextView(act);
		numberText.setTextColor(Color.WHITE);
		String num = String.valueOf(systemStats.number.value);
		// A value of -1 is shown as "00".
		if (systemStats.number.value == -1) {
			num = "00";
		}
		numberText.setText("Number: " + num);
		numberText.setPadding(10, 5, 0, 0);
		numberText.setTextSize(15.0f);
		layout.addView(numberText);
		
		TextView ballNumberText = new TextView(act);
		ballNumberText.setTextColor(Color.WHITE);
		ballNumberText.setText("Ball number: " + String.valueOf(systemStats.numberPos));
		ballNumberText.setTextSize(15.0f);
		ballNumberText.setPadding(10, 5, 0, 5);
		layout.addView(ballNumberText);
	}

	/**
	 * Evaluates the gain-loss status
	 * @param balance the overall balance to the current moment of the session
	 * @param startedChips the session initial chips qty
	 * @return the gain-loss icon drawable id
	 */
	public static int getStatSensorImage(int balance, int startedChips) {		
		float percentage;
		
		// A start of zero gives a balance of zero NaN, which fails every range and shows the
		// neutral sensor. Any other balance gives Infinity, which counts as 75% and above.
		// Example: balance -30 on 200 started chips is 15%, so sensor_minus_one. A balance of
		// exactly 0 is 0%, which is not above 0, so it also gets the neutral sensor.
		percentage = Math.abs((balance*100.0f)/startedChips);
		// Only the sign of balance picks the minus or plus image; the magnitude comes from the
		// absolute percentage.
		return percentage > 0 && percentage < 25 ? balance < 0 ? R.drawable.sensor_minus_one : R.drawable.sensor_plus_one : // Ranges 0% 24,99%
				percentage >= 25 && percentage < 50 ? balance < 0 ? R.drawable.sensor_minus_two : R.drawable.sensor_plus_two : // Ranges 25% 49,99%
					percentage >= 50 && percentage < 75 ? balance < 0 ? R.drawable.sensor_minus_three : R.drawable.sensor_plus_three : // Ranges 50% 74,99%
						percentage >= 75 ? balance < 0 ? R.drawable.sensor_minus_four : R.drawable.sensor_plus_four : R.drawable.sensor; // Ranges 75% and above
	}

	/**
	 * Generates a printable String from minutes
	 * @param mins the minutes
	 * @return the String
	 */
	public static String getSessionTime(long mins) {		
		// Example: 125 gives "2 hs, 5 mins" and 61 gives "1 hs, 1 min". Under an hour, 1 gives "1
		// minute" and 0 gives "0 minutes".
		long hours = mins / 60;
		if (hours == 0) {
			return mins == 1 ? mins + " minute" : mins + " minutes";			
		} else {
			mins = mins - (60*hours);
			String strMin = " mins";
			if (mins == 1) {
				strMin = " min";
			}
			return hours + " hs, " + mins + strMin;
		}
	}

	/**
	 * Set the locale
	 * @param prefs the preferences
	 */
	public static void updateLocales(SharedPreferences prefs) {
		String country = Locale.getDefault().getCountry();
		// Every call overwrites the stored roulette choice according to the default locale's
		// country. commit() writes synchronously.
		if ("US".equals(country)) {
			prefs.edit().putString("rouletteSelectionKey", RouletteType.AMERICAN_ROULETTE.toString()).commit();
		} else {
			prefs.edit().putString("rouletteSelectionKey", RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.toString()).commit();
		}
	}

	/**
	 * Gets the App Version
	 * @param packageManager the PackageManager
	 * @return the version name as String
	 */
	public static String getVersionName(PackageManager packageManager) {
		String appVersion = "";
		PackageInfo pi;
		try {
			// The package name is fixed here. On NameNotFoundException, "" is returned.
			pi = packageManager.getPackageInfo("com.dalrero", PackageManager.GET_META_DATA);
			appVersion = pi.versionName;							
		} catch (PackageManager.NameNotFoundException e) {		}
		return appVersion;
	}
}
