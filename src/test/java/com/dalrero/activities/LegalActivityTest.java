/*
 * Tests LegalActivity in its two modes. MainActivity opens it as a dialog, with accept and decline
 * buttons, while the terms are not accepted. The menu opens it with isDialog false to show the
 * terms only. In dialog mode, decline and Back both return result code 33, which makes
 * MainActivity finish. Accepting stores legalAccepted and a roulette type taken from the default
 * locale.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.click;
import static com.dalrero.AppSteps.passedCheck;
import static com.dalrero.AppSteps.prefs;
import static com.dalrero.AppSteps.startMain;
import static com.dalrero.AppSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dalrero.R;
import com.dalrero.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

	/**
	 * The default locale is shared by the whole JVM, so it is saved here and restored after each
	 * test; otherwise the US and UK settings would carry over into other tests.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** MainActivity opens the terms as a dialog while they are not accepted. */
	private static MainActivity firstStart() {
		// passedCheck sets legalAccepted, and removing it afterwards makes the start launch the
		// terms.
		passedCheck();
		prefs().edit().remove("legalAccepted").commit();
		return startMain();
	}

	@Test
	public void acceptStoresTheTermsAndTheLocalesRoulette() {
		// Under a US locale, accepting picks AMERICAN_ROULETTE; with a UK locale,
		// Tools.updateLocales switches to the single-zero European wheel.
		Locale.setDefault(Locale.US);
		Intent terms = started(firstStart());
		LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, terms).setup().get();
		assertEquals(View.VISIBLE, legal.findViewById(R.id.relBut).getVisibility());
		click(legal.findViewById(R.id.acceptButton));
		assertTrue(legal.isFinishing());
		assertTrue(prefs().getBoolean("legalAccepted", false));
		assertEquals("AMERICAN_ROULETTE", prefs().getString("rouletteSelectionKey", null));

		Locale.setDefault(Locale.UK);
		Tools.updateLocales(prefs());
		assertEquals("EUROPEAN_ROULETTE_SINGLE_ZERO", prefs().getString("rouletteSelectionKey", null));
	}

	@Test
	public void declineOrBackClosesTheApp() {
		MainActivity main = firstStart();
		Intent terms = started(main);
		LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, terms).setup().get();
		click(legal.findViewById(R.id.notAcceptButton));
		assertTrue(legal.isFinishing());
		assertEquals(33, shadowOf(legal).getResultCode());
		// Hands result 33 back to MainActivity as the platform would when the terms close, and
		// MainActivity then finishes.
		shadowOf(main).receiveResult(terms, 33, shadowOf(legal).getResultIntent());
		assertTrue(main.isFinishing());
		assertFalse(prefs().getBoolean("legalAccepted", false));

		// A new instance from the same intent checks that Back gives the same result as the
		// decline button.
		legal = Robolectric.buildActivity(LegalActivity.class, terms).setup().get();
		legal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(legal.isFinishing());
		assertEquals(33, shadowOf(legal).getResultCode());
	}

	@Test
	public void fromTheMenuItOnlyShowsTheTerms() throws Exception {
		// With isDialog false, the button bar is hidden and the page is loaded from the legal.html
		// asset.
		Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), LegalActivity.class).putExtra("isDialog", false);
		LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, fromMenu).setup().get();
		assertEquals(View.GONE, legal.findViewById(R.id.relBut).getVisibility());
		WebView terms = (WebView) legal.findViewById(R.id.legal_explanation);
		assertEquals("file:///android_asset/legal.html", shadowOf(terms).getLastLoadedUrl());
		try (InputStream in = legal.getAssets().open("legal.html")) {
			assertTrue(Tools.convertStreamToString(in).contains("No winnings are promised"));
		}
		legal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the menu does not set the decline code 33.
		assertFalse(shadowOf(legal).getResultCode() == 33);
	}
}
