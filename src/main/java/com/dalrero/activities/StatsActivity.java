/*
 * Lists stored game sessions and shows their combined balance as digit images across six counter
 * slots. onCreate sets the tiled background, looks up the counter views and the delete button,
 * then calls prepareList. prepareList reads all sessions into a field, gives them to the list
 * adapter and draws the total. Tapping a row opens the detail screen for that session's id, and on
 * return prepareList runs again so list and counter reflect any change. Deleting all sessions goes
 * through a confirmation dialog and closes the screen on success.
 */
package com.dalrero.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrero.R;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.adapters.ListStatsAdapter;
import com.dalrero.model.GameSession;
import com.dalrero.utils.AnalyticsHelper;
import com.dalrero.utils.Tools;

import java.util.ArrayList;

public class StatsActivity extends ListActivity {

	/**
	 * Slots run from one on the left to six on the right; for arrays of one to six elements the
	 * last element always lands in slot six.
	 */
	private ImageView balCounterOne;
	private ImageView balCounterTwo;
	private ImageView balCounterThree;
	private ImageView balCounterFour;
	private ImageView balCounterFive;
	private ImageView balCounterSix;
	
	private DatabaseAdapter databaseAdapter;
	/**
	 * Kept as a field because onListItemClick maps a row position back to a session, so it must be
	 * the same list, in the same order, given to the adapter.
	 */
	private ArrayList<GameSession> sessions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stats_list);
		
		AnalyticsHelper.trackPageView("StatsPage",this);
		
		databaseAdapter = new DatabaseAdapter(this);
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.statsLayout); 
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bkg_pattern);  
		BitmapDrawable dr = new BitmapDrawable(bitmap);  
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(dr);
		
		balCounterOne = (ImageView)findViewById(R.id.bal_counter_one);
		balCounterTwo = (ImageView)findViewById(R.id.bal_counter_two);
		balCounterThree = (ImageView)findViewById(R.id.bal_counter_three);
		balCounterFour = (ImageView)findViewById(R.id.bal_counter_four);
		balCounterFive = (ImageView)findViewById(R.id.bal_counter_five);
		balCounterSix = (ImageView)findViewById(R.id.bal_counter_six);
		
		View delete = findViewById(R.id.deleteAll);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSessions(v);
			}
		});
		
		prepareList();
	}
	
	public void prepareList(){
		
		getListView().setDivider(this.getResources().getDrawable(R.drawable.hr));
		
		// The database is opened only for the fetch and closed straight after, so no connection
		// stays open while the list is shown.
		databaseAdapter.open();
    	sessions = databaseAdapter.fetchAllSessions();
    	databaseAdapter.close();
    	
    	setListAdapter(new ListStatsAdapter(this, sessions));
    	
    	// The total is computed over the same list just shown, so the counter matches the rows.
    	int totalbal = Tools.calculateTotalBalance(sessions);
    	drawBalanceCounter(totalbal);
    	
	}

	private void drawBalanceCounter(int bal){
		
    	// The sign is dropped here and drawn separately by setSymbol; a balance of -42 is turned
    	// into the array for 42.
    	char[] balString = Tools.intToStringArray(Math.abs(bal));
    	
    	// All six slots are blanked first, so digits or a sign from an earlier, longer balance do
    	// not linger after a refresh. An array longer than six leaves every slot blank.
    	balCounterOne.setImageResource(R.drawable.counter_empty);
    	balCounterTwo.setImageResource(R.drawable.counter_empty);
    	balCounterThree.setImageResource(R.drawable.counter_empty);
    	balCounterFour.setImageResource(R.drawable.counter_empty);
    	balCounterFive.setImageResource(R.drawable.counter_empty);
    	balCounterSix.setImageResource(R.drawable.counter_empty);

    	// For an array of n elements, n from 1 to 5, the sign goes in slot 6 - n and the elements
    	// fill slots 7 - n to six. If the array for -42 has two elements, the minus goes in slot
    	// four, the digits in five and six, and slots one to three stay blank.
    	int imageId  = 0;
    	
    	if(balString.length == 1){
    		setSymbol(bal, balCounterFive);

    		// A zero balance uses the plain image instead of a coloured one, and setSymbol draws
    		// nothing for zero, so slot five stays blank.
    		if(bal == 0){
    			imageId = Tools.stringToImageId(balString[0]);
    		}else{
        		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		}
    		balCounterSix.setImageResource(imageId);
    	}else if(balString.length == 2){
    		setSymbol(bal, balCounterFour);

    		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		balCounterFive.setImageResource(imageId);    		
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[1]);
    		balCounterSix.setImageResource(imageId);
    		
    	}else if(balString.length == 3){
    		setSymbol(bal, balCounterThree);

    		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		balCounterFour.setImageResource(imageId);    
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[1]);
    		balCounterFive.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[2]);
    		balCounterSix.setImageResource(imageId);
    	}else if(balString.length == 4){
    		setSymbol(bal, balCounterTwo);

    		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		balCounterThree.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[1]);
    		balCounterFour.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[2]);
    		balCounterFive.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[3]);
    		balCounterSix.setImageResource(imageId);
    	}else if(balString.length == 5){
    		setSymbol(bal, balCounterOne);

    		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		balCounterTwo.setImageResource(imageId);    
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[1]);
    		balCounterThree.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[2]);
    		balCounterFour.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[3]);
    		balCounterFive.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[4]);
    		balCounterSix.setImageResource(imageId);    		
    		
    	}else if(balString.length == 6){
    		// No room left for the sign: all six counters show digits
    		imageId = Tools.stringToColoredImageId(bal,balString[0]);
    		balCounterOne.setImageResource(imageId);

    		imageId = Tools.stringToColoredImageId(bal,balString[1]);
    		balCounterTwo.setImageResource(imageId);    
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[2]);
    		balCounterThree.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[3]);
    		balCounterFour.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[4]);
    		balCounterFive.setImageResource(imageId);
    		
    		imageId = Tools.stringToColoredImageId(bal,balString[5]);
    		balCounterSix.setImageResource(imageId);    		
    	}    	
	}
	
	/**
	 * Zero leaves the slot untouched, which after the blanking in drawBalanceCounter means empty.
	 */
	private void setSymbol(int balance, ImageView v){
		if(balance > 0){			
    		v.setImageResource(R.drawable.counter_plus_green);
    	}else if(balance < 0){    		
    		v.setImageResource(R.drawable.counter_minus_red);    		
    	}
	}
	
	// *********************************************************************************
	// **** View buttons ***************************************************************
	// *********************************************************************************	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		GameSession session = sessions.get(position);
		Intent intent = new Intent(this,StatsDetailActivity.class);
		intent.putExtra("sessionId", session.id);		
		// Started for a result so that onActivityResult runs on return; neither the request code 0
		// nor the result code is examined.
		startActivityForResult(intent,0);
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the database whatever the detail screen did or returned.
		prepareList();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void deleteSessions(View v){
		confirmDeleteDialog();
	}
	
	public void confirmDeleteDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Delete sessions");
		dialogBuilder.setMessage("Are you sure you want to delete all the game sessions?");
		dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// On success the activity finishes instead of refreshing the list. Any exception
				// thrown while opening, deleting or closing shows the failure toast and keeps the
				// screen open.
				try{
					databaseAdapter.open();
			    	databaseAdapter.deleteSessions();
			    	databaseAdapter.close();
			    	showShortToast("Game sessions deleted");
			    	finish();
				}catch(Exception e){
					showShortToast("Could not delete sessions...");
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.show();
	}
	
	public void showShortToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	// *********************************************************************************
	// **** Required methods ***********************************************************
	// *********************************************************************************
	
	@Override
	protected void onDestroy() {
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
	
}
