/*
 * Lets the user pick a roulette type and turn help options on or off, keeping each choice in the
 * private "ROULETTE_LITE" preferences file. onCreate binds seven check boxes and one radio group
 * to preference keys and registers their listeners. It then loads the stored values into the
 * widgets. Each listener writes its widget's new state back with a synchronous commit. The
 * aggressive-mode box can also raise a warning dialog gated by a flag that its own "Don't show
 * again" button clears, and the reset button, after confirmation, sets that flag and a list of
 * other dialog flags back to true.
 */
package com.dalrero.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalrero.R;
import com.dalrero.enums.RouletteType;
import com.dalrero.utils.AnalyticsHelper;

public class SettingsActivity extends Activity {

	/**
	 * Opened in onCreate and used by every listener and dialog callback, so it has to be set
	 * before any widget can fire.
	 */
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsHelper.trackPageView("SettingsPage",this);
		
		setContentView(R.layout.settings);
		
		// Any other code reading these keys has to open the same file name to see the values
		// written here.
		prefs = getSharedPreferences("ROULETTE_LITE", MODE_PRIVATE);
		
		CheckBox useKiloHelpCheck = (CheckBox)findViewById(R.id.use_kilo_help);
		CheckBox useCorrelativeHelpCheck = (CheckBox)findViewById(R.id.use_correlative_help);
		CheckBox useParallelismCheck = (CheckBox)findViewById(R.id.use_parallelism_help);
		CheckBox useSquaresCheck = (CheckBox)findViewById(R.id.use_squares_help);
		CheckBox usePosNegCheck = (CheckBox)findViewById(R.id.use_pos_neg_help);
		CheckBox useHumbleCheck = (CheckBox)findViewById(R.id.use_humble_help);		
		CheckBox aggressiveCheck = (CheckBox)findViewById(R.id.aggresive_check);		
		Button restartHelp = (Button)findViewById(R.id.restart_help_check);		
		
		// Each click listener only forwards the clicked view to a public update method, which
		// casts it back to CheckBox.
		restartHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restartHelp(v);
			}
		});
		
		useKiloHelpCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateKiloHelp(v);				
			}
		});

		useCorrelativeHelpCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateCorrelativeHelp(v);				
			}
		});

		useParallelismCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateParallelismHelp(v);				
			}
		});

		useSquaresCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateSquaresHelp(v);				
			}
		});

		usePosNegCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updatePosNegHelp(v);				
			}
		});	
		
		useHumbleCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateHumbleHelp(v);				
			}
		});			
		
		aggressiveCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateAggressiveMode(v);				
			}
		});			
		
		// Listeners are already attached, but setChecked does not fire an OnClickListener, so
		// loading saved state writes nothing back. With no stored value every help box starts
		// checked except the humble one, and aggressive mode starts off.
		aggressiveCheck.setChecked(prefs.getBoolean("aggresiveCheckKey",false));
		useKiloHelpCheck.setChecked(prefs.getBoolean("helpKiloAssistance",true));
		useCorrelativeHelpCheck.setChecked(prefs.getBoolean("helpCorrelativeAssistance",true));
		useParallelismCheck.setChecked(prefs.getBoolean("helpParallelismAssistance",true));
		useSquaresCheck.setChecked(prefs.getBoolean("helpSquaresAssistance",true));
		usePosNegCheck.setChecked(prefs.getBoolean("helpPosNegAssistance",true));
		useHumbleCheck.setChecked(prefs.getBoolean("helpThirdLawAssistance",false));
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.rouletteRadioGroup);
		
		// Maps the checked button id to a RouletteType name and stores it; an id matching none of
		// the three buttons stores an empty string.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String selection = "";
				if(checkedId == R.id.butEuropeanSingle){
					selection = RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.toString();
				}else if(checkedId == R.id.butEuropeanDouble){
					selection = RouletteType.EUROPEAN_ROULETTE_DOUBLE_ZERO.toString();
				}else if(checkedId == R.id.butAmerican){
					selection = RouletteType.AMERICAN_ROULETTE.toString();
				}
				prefs.edit().putString("rouletteSelectionKey", selection).commit();				
			}
		});
		
		// With nothing stored, the single-zero type is assumed; otherwise the name written by the
		// listener above is parsed back with valueOf.
		RouletteType type = RouletteType.valueOf(prefs.getString("rouletteSelectionKey", RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.toString()));		

		// Any type other than the two European ones selects the American button. Unless that
		// button is already checked, check fires the listener above, which commits the same
		// selection back to preferences.
		if(RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.equals(type)){
			rg.check(R.id.butEuropeanSingle);
		}else if(RouletteType.EUROPEAN_ROULETTE_DOUBLE_ZERO.equals(type)){
			rg.check(R.id.butEuropeanDouble);
		}else{
			rg.check(R.id.butAmerican);
		}
		
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.settingsLayout); 
		// The pattern is decoded once and tiled in both directions so it repeats to fill the
		// layout at any size.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bkg_pattern);  
		BitmapDrawable dr = new BitmapDrawable(bitmap);  
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(dr);
	}

	public void updateKiloHelp(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpKiloAssistance", check.isChecked()).commit();
	}

	public void updateCorrelativeHelp(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpCorrelativeAssistance", check.isChecked()).commit();
	}
	
	public void updateParallelismHelp(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpParallelismAssistance", check.isChecked()).commit();
	}	
	
	public void updateSquaresHelp(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpSquaresAssistance", check.isChecked()).commit();
	}
	
	public void updatePosNegHelp(View v){		
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpPosNegAssistance", check.isChecked()).commit();
	}
	
	public void updateHumbleHelp(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("helpThirdLawAssistance", check.isChecked()).commit();
	}
	
	/**
	 * The new state is saved first, so the preference changes whether or not the warning appears.
	 * The warning shows only when the box has just been checked and "dialogAggressiveModeKey" is
	 * still true, its default; unchecking never shows it.
	 */
	public void updateAggressiveMode(View v){
		CheckBox check = (CheckBox)v;
		prefs.edit().putBoolean("aggresiveCheckKey", check.isChecked()).commit();
		
		boolean showDialog = prefs.getBoolean("dialogAggressiveModeKey", true);
		if(check.isChecked() && showDialog){			
			showAggressiveWarning();
		}
	}
	
	public void restartHelp(View v){
		confirmDialog();
	}
		
	private void showAggressiveWarning() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Aggressive Mode");
		dialogBuilder.setIcon(R.drawable.help);
		dialogBuilder.setMessage("You have activated the Aggressive Mode. Take into account that the engine will adopt a more aggressive attitude towards the Systems. This will increment the overall risk, but also you might get a higher profit quite faster.");
		
		// OK only dismisses. "Don't show again" sets the gate flag false, so later activations
		// skip the warning until the help reset sets it true again.
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prefs.edit().putBoolean("dialogAggressiveModeKey", false).commit();				
			}
		});
		dialogBuilder.show();
	}

	private void confirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Reset Help?");
		dialogBuilder.setMessage("All the help messages will be reset.");
		
		// Every flag is put into one editor and committed together, then a toast confirms; Cancel
		// changes nothing.
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("dialogHelpProgression",true);
				edit.putBoolean("dialogHelpChips",true);
				edit.putBoolean("dialogHelpAddedNumber",true);
				edit.putBoolean("dialogHelpSystem",true);
				edit.putBoolean("dialogNumbersToPlay",true);
				edit.putBoolean("dialogSystemWin",true);				
				edit.putBoolean("dialogHelpWelcome",true);
				edit.putBoolean("dialogHelpHumble",true);
				edit.putBoolean("dialogHelpBoredom",true);
				edit.putBoolean("dialogAggressiveModeKey",true);
				edit.putBoolean("addNumberPrompt",true);
				edit.commit();
				Toast.makeText(SettingsActivity.this, "Messages have been reset", Toast.LENGTH_SHORT).show();
			}
		});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}
	
	@Override
	protected void onDestroy() {
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
}
