/*
 * Drives the settings screen under Robolectric and checks, through the preferences returned by
 * prefs(), what each control stores and how the screen reads it back. Each test builds a fresh
 * screen with open(). Stored values carry over between opens within a test, so a second open()
 * shows what the first one wrote. The tests cover the six help check boxes, the aggressive-mode
 * warning, the help reset dialog and the roulette type radio group.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.prefs;
import static com.dalrero.AppSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.dalrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Parallel to KEYS: the box at index i must write the key at the same index, so reordering one
	 * array without the other breaks the first test.
	 */
	private static final int[] BOXES = { R.id.use_kilo_help, R.id.use_correlative_help, R.id.use_parallelism_help,
			R.id.use_squares_help, R.id.use_pos_neg_help, R.id.use_humble_help };
	private static final String[] KEYS = { "helpKiloAssistance", "helpCorrelativeAssistance",
			"helpParallelismAssistance", "helpSquaresAssistance", "helpPosNegAssistance", "helpThirdLawAssistance" };

	/**
	 * setup() takes the activity through create, start and resume, so its views are laid out and
	 * it has stored its initial preferences before the caller looks.
	 */
	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void eachHelpBoxWritesItsOwnKeyAndReopensAsStored() {
		SettingsActivity settings = open();
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) settings.findViewById(BOXES[i]);
			// The starting state is not assumed: the expected value after the click is its
			// negation, and using it as the fallback makes a missing key fail the check.
			boolean before = box.isChecked();
			click(box);
			assertEquals(KEYS[i], !before, prefs().getBoolean(KEYS[i], before));
			// One new key per box, beside the roulette type that opening the screen stores.
			assertEquals(i + 2, prefs().getAll().size());
		}
		// Reopening checks the other direction: each box must show the value stored under its own
		// key.
		settings = open();
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(KEYS[i], prefs().getBoolean(KEYS[i], false), ((CheckBox) settings.findViewById(BOXES[i])).isChecked());
		}
	}

	@Test
	public void aggressiveWarningStopsOnDontShowAgainAndResetBringsHelpBack() {
		SettingsActivity settings = open();
		CheckBox aggressive = (CheckBox) settings.findViewById(R.id.aggresive_check);
		// Checking the box stores the flag and raises the warning; its negative button sets the
		// warning's preference key to false.
		click(aggressive);
		assertTrue(prefs().getBoolean("aggresiveCheckKey", false));
		AlertDialog warning = dialog();
		assertEquals("Aggressive Mode", title(warning));
		click(warning, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean("dialogAggressiveModeKey", true));

		// Unchecking and checking again now shows no dialog at all.
		click(aggressive);
		click(aggressive);
		assertNull(dialog());

		// Confirming the reset sets every listed help key back to true, and the last two clicks
		// show that the aggressive warning returns too, though its key is not in the list.
		click(settings.findViewById(R.id.restart_help_check));
		AlertDialog reset = dialog();
		assertEquals("Reset Help?", title(reset));
		click(reset, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Messages have been reset", ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "dialogHelpProgression", "dialogHelpChips", "dialogHelpAddedNumber",
				"dialogHelpSystem", "dialogNumbersToPlay", "dialogSystemWin", "dialogHelpWelcome", "dialogHelpHumble",
				"dialogHelpBoredom", "addNumberPrompt" }) {
			assertTrue(key, prefs().getBoolean(key, false));
		}
		click(aggressive);
		click(aggressive);
		assertEquals("Aggressive Mode", title(dialog()));
	}

	@Test
	public void rouletteTypeIsStoredAndDefaultsToSingleZero() {
		// Opening the screen alone stores single zero, which is why the first test counts that key
		// before any box is clicked.
		SettingsActivity settings = open();
		assertEquals("EUROPEAN_ROULETTE_SINGLE_ZERO", prefs().getString("rouletteSelectionKey", null));
		click(settings.findViewById(R.id.butEuropeanDouble));
		assertEquals("EUROPEAN_ROULETTE_DOUBLE_ZERO", prefs().getString("rouletteSelectionKey", null));
		click(settings.findViewById(R.id.butAmerican));
		assertEquals("AMERICAN_ROULETTE", prefs().getString("rouletteSelectionKey", null));
		// After reopening, the group checks the button matching the stored value, and picking
		// single zero again overwrites it.
		settings = open();
		assertEquals(R.id.butAmerican, ((android.widget.RadioGroup) settings.findViewById(R.id.rouletteRadioGroup)).getCheckedRadioButtonId());
		click(settings.findViewById(R.id.butEuropeanSingle));
		assertEquals("EUROPEAN_ROULETTE_SINGLE_ZERO", prefs().getString("rouletteSelectionKey", null));
	}
}
