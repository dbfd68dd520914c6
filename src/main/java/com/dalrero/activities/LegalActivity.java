/*
 * Shows the legal text from a bundled HTML asset over a tiled pattern background and records the
 * user's answer. The launching intent's boolean extra "isDialog" picks the mode: when true the
 * accept and decline buttons are shown and the back key counts as declining, and when false the
 * buttons are hidden. Accepting stores legalAccepted in the ROULETTE_LITE preferences and
 * finishes. Declining finishes with result code 33, which MainActivity.onActivityResult answers by
 * finishing as well.
 */
package com.dalrero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrero.R;
import com.dalrero.utils.AnalyticsHelper;
import com.dalrero.utils.Tools;

public class LegalActivity extends Activity{
		
	private boolean isDialog; 
	
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    AnalyticsHelper.trackPageView("LegalPage", this);
	    setContentView(R.layout.legal);
	    // The launching intent must carry extras, because getExtras() returns null when none were
	    // put and this line would then throw.
	    isDialog = getIntent().getExtras().getBoolean("isDialog");
	    View butLayout = findViewById(R.id.relBut);
	    if (isDialog){
	    	butLayout.setVisibility(RelativeLayout.VISIBLE);
	    }else{
	    	butLayout.setVisibility(RelativeLayout.GONE);
	    }
	    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.legalLayout); 
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_pattern);
		BitmapDrawable dr = new BitmapDrawable(bitmap);
		// Repeating on both axes tiles the pattern across the whole layout instead of stretching
		// one copy of the bitmap.
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(dr);
		WebView explanationView = (WebView) findViewById(R.id.legal_explanation);
		// A transparent web view lets the tiled background show behind the legal HTML.
		explanationView.setBackgroundColor(Color.TRANSPARENT);
		explanationView.loadUrl("file:///android_asset/legal.html");
		Button acceptButton = (Button)findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				accept(v);
 			}
 		});
        Button notAcceptButton = (Button)findViewById(R.id.notAcceptButton);
        notAcceptButton.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				notAccept(v);
 			}
 		});
	}
    
	public void accept(View v){
		SharedPreferences prefs = this.getSharedPreferences("ROULETTE_LITE", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("legalAccepted", true).commit();
		Tools.updateLocales(prefs);
    	finish();
	}
	
	public void notAccept(View v){
		Intent intent = new Intent();
    	// Code 33 tells the caller that the terms were declined, so MainActivity closes too.
    	setResult(33, intent);
    	finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In dialog mode, back is reported as a decline with code 33. In the other mode no
			// result is set, so the caller gets the default cancel code and stays open.
			if (isDialog){
				Intent intent = new Intent();
		    	setResult(33, intent);
		    	finish();
			}    
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
}
