/*
 * Runs the main menu of the lite app and gates its use behind a startup check done on a worker
 * thread. onCreate shows a blocking progress dialog and starts run(). run() reads the stored
 * appStatus (-1 when unset, 0 refused, 1 registered), calls the remote validation endpoints only
 * while the status is unset, and posts a code to the main-thread handler. The handler dismisses
 * the progress dialog and shows a refusal dialog, a no-connection dialog, or the lite welcome
 * followed by the legal check. Menu rows launch the other activities, and any child that finishes
 * with result 33 closes this activity too.
 */
package com.dalrero.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrero.R;
import com.dalrero.adapters.DatabaseAdapter;
import com.dalrero.adapters.ListMenuAdapter;
import com.dalrero.enums.Menu;
import com.dalrero.model.GameSession;
import com.dalrero.utils.AnalyticsHelper;
import com.dalrero.utils.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class MainActivity extends ListActivity implements Runnable {
	
	private static final int SUCCESS = 1;
	private static final int ERROR_HTTP = 0;
	private static final int ERROR_GENERIC = 2;
	private EditText chipsInput;
	private String androidId;
	private ProgressDialog pd;
	private SharedPreferences prefs;
	
	
	/**
	 * Created with the activity on the main thread, so messages posted from run() are handled
	 * where dialogs can be shown.
	 */
	private final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// pd is assigned in startThread before the worker starts, so it is set by the time any
	    	// message arrives, and every code dismisses it.
	    	pd.dismiss();
	        switch (msg.what) {
	        case SUCCESS:
	        	// liteMessage defaults to true, so the first successful start shows the welcome.
	        	// Its OK button clears the flag and calls showLegal, so the legal check follows on
	        	// both branches.
	        	boolean liteMessage = prefs.getBoolean("liteMessage", true);
	        	if (liteMessage){
	        		showLiteMessage(false);
	        	}else{
	        		showLegal();
	        	}
	            break;
	        case ERROR_HTTP:
	        	invalidAccess("Access Denied", "You can't install Roulette Attack more than once. Please buy the full version.", "Maybe later...");
	            break;
	        // Code 3 is the session-limit case, posted by run() when stored play time exceeds 300
	        // minutes.
	        case 3:
	        	invalidAccess("Access Denied", "You have reached the maximum session minutes allowed by the Lite version. Please buy the full version.", "OK");
	        	break;
	        case ERROR_GENERIC:
	        	noConnectionDialog();
	        	break;
	        }
	        super.handleMessage(msg);
	    }
	};
	
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AnalyticsHelper.trackPageView("MenuPage", this);
        Tools.density = getResources().getDisplayMetrics().density;
        setContentView(R.layout.main);
        prefs = this.getSharedPreferences("ROULETTE_LITE", Context.MODE_PRIVATE);
        androidId = Tools.getAndroidId(this);
        // The progress dialog is not cancelable, so the menu built below stays covered until the
        // handler dismisses it.
        startThread();
        setListAdapter(new ListMenuAdapter(this));
        getListView().setDivider(getResources().getDrawable(R.drawable.hr));
        checkRateMessage();
	}
	
	private void checkRateMessage(){
		DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
		databaseAdapter.open();
		ArrayList<GameSession> sessions = databaseAdapter.fetchAllSessions();
		databaseAdapter.close();
		int balance = Tools.calculateTotalBalance(sessions);
		boolean showRateMessage = prefs.getBoolean("showRateMessage", true);
		// All three conditions must hold: for example, a balance of 60 over 6 sessions shows the
		// prompt, while a balance of exactly 50 or exactly 5 sessions does not.
		if (showRateMessage && balance > 50 && sessions.size() > 5){
			showRateMessage();
		}
	}
	
	
	  private void showRateMessage(){
		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		  dialogBuilder.setTitle("Enjoying Roulette Attack?");
		  dialogBuilder.setMessage("If so, please rate positive this app in Android Market so we can keep releasing updates.");
		  dialogBuilder.setPositiveButton("Yes, rate it!", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) { 
				  Uri uri = Uri.parse("market://details?id=com.dalrero");
	        	  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	  startActivity(intent);
	        	  prefs.edit().putBoolean("showRateMessage", false).commit();
			  }
		  });
		  dialogBuilder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  prefs.edit().putBoolean("showRateMessage", false).commit();
			  }
		  });
		  // The neutral button has no listener and leaves showRateMessage set, so the prompt comes
		  // back on a later launch while the conditions still hold.
		  dialogBuilder.setNeutralButton("Remind me later", null);
		  dialogBuilder.show();
	  }
	  
    

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked position indexes Menu.values() directly, so the adapter's row order must
		// match the enum's declaration order.
		Menu menu = Menu.values()[position];
		switch(menu){
		case START:
			startBattle();
			break;
		case BUYNOW:
			buyNow();
			break;
		case STATS:
			openStats();
			break;
		case SETTINGS:
			settings();
			break;
		case GUIDE:
			learnThem();
			break;
		case LEGAL:
			legal();
			break;
		case FACEBOOK:
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse("http://www.facebook.com/pages/Roulette-Attack/185606674816358"));
			// Every child is started with request code 0, and onActivityResult looks only at the
			// result code.
			startActivityForResult(myIntent, 0);
			break;
		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	private void startThread(){
		pd = ProgressDialog.show(this, "", "Loading...", true, false);
		Thread thread = new Thread(this);
		thread.start();
	}
	
	
	@Override
	public void run() {
		// -1 means the device has not been checked yet. Only that state uses the network; 0 and 1
		// are decided locally.
		int status = prefs.getInt("appStatus", -1);
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean connected = false;
		if (networkInfo != null && networkInfo.isConnected()){
			connected = true;
		}
		switch (status) {
		case -1:
			if (connected){
				// A non-empty answer from the lookup means the server already knows this device
				// id, so the refusal state 0 is stored and the refusal dialog is shown on this and
				// every later launch.
				boolean validated = checkValidation();
				if (validated){
					prefs.edit().putInt("appStatus", 0).commit();
					handler.sendEmptyMessage(ERROR_HTTP);
		        }else{
		        	// A failed registration stores nothing, so the next launch starts again from
		        	// -1.
		        	int response = insertValidation();
		        	if (response == SUCCESS){
		        		prefs.edit().putInt("appStatus", 1).commit();
		        		handler.sendEmptyMessage(SUCCESS);
		        	}else{
		        		// response == ERROR_HTTP or ERROR_GENERIC
		        		handler.sendEmptyMessage(ERROR_HTTP);
		        	}
		        }
			}else{
				// An unchecked device without a network gets the no-connection dialog, whose OK
				// button closes the activity; the status stays unset.
				handler.sendEmptyMessage(ERROR_GENERIC);
			}
			break;
		case 0:
			handler.sendEmptyMessage(ERROR_HTTP);
			break;
		case 1:
			// Example: sessions of 200 and 101 minutes sum to 301, which exceeds 300 and posts
			// code 3; 300 exactly still passes.
			long diff = getTotalMinsPlayed();
	    	if (diff > 300){
	    		handler.sendEmptyMessage(3);
	    	}else{
	    		handler.sendEmptyMessage(SUCCESS);
	    	}		
			break;
		}
		
	}
	
	/**
	 * Sums the whole minutes of every stored session. Each end-to-start gap in milliseconds is
	 * divided by 60000 with truncation, and abs removes the sign, so a 90500 ms session counts as
	 * 1 minute and its leftover seconds are dropped.
	 */
	private long getTotalMinsPlayed(){
		DatabaseAdapter databaseAdapter =  new DatabaseAdapter(this);
		databaseAdapter.open();
        ArrayList<GameSession> sessions =  databaseAdapter.fetchAllSessions();
        databaseAdapter.close();
        int mins = 0;
        GameSession gameSession;
        long diff;
        for(int i = 0;i < sessions.size();i++){
        	gameSession = sessions.get(i);
        	diff = gameSession.startDate.getTime() - gameSession.endDate.getTime();
        	mins += Math.abs(diff / (60*1000));
        }
        return mins;
	}
	  
	  /**
	   * extraBut is false on the startup path, which adds the welcome paragraph, and true from the
	   * buy-now menu row, which adds a store button. In both cases OK clears liteMessage and goes
	   * on to showLegal.
	   */
	  private void showLiteMessage(boolean extraBut){
		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		  dialogBuilder.setTitle("Lite Version");
		  String mes = "";
		  if (!extraBut){
			  mes +="Welcome to Roulette Attack Lite version.\nYou will have 5 hours of session time to try the application.\n" +
				"\n";
		  }
		  mes +="Full version " +
				"includes:\n* No session time limit.\n* Aggresive mode enabled.\n* " +
				"System's explanation guide.\n* Manual entrance to systems enabled.\n* " +
				"More systems added.";
		  dialogBuilder.setMessage(mes);
		  dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) { 
				  prefs.edit().putBoolean("liteMessage", false).commit();
				  showLegal();
			  }
		  });
		  if (extraBut){
			  dialogBuilder.setNegativeButton("Buy now", new DialogInterface.OnClickListener() {
		           	public void onClick(DialogInterface dialog, int which) {
		           		Uri uri = Uri.parse("market://details?id=pname:com.rouletteattack");
		           		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		           		startActivity(intent);
		           	}
		  	  });
		  }
		  dialogBuilder.show();
	  }
	  
	  private void showLegal(){
		  // The legal screen opens in dialog mode only until the user has accepted once; after
		  // that this does nothing.
		  boolean legalAccepted = prefs.getBoolean("legalAccepted", false);
		  if (!legalAccepted){
			  acceptLegalDialog();
		  }
	  }
	  
	  private void noConnectionDialog(){
		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		  dialogBuilder.setTitle("No Connection");
		  // Not cancelable, so the only way out is OK, which finishes the activity.
		  dialogBuilder.setCancelable(false);
		  dialogBuilder.setMessage("You need a network connection to start using Roulette Attack.");
		  dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) { 
				  MainActivity.this.finish();
			  }
		  });
		  dialogBuilder.show();
	  }
	    
	  private void invalidAccess(String title, String message, String positiveButton){
		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		  dialogBuilder.setTitle(title);
		  dialogBuilder.setMessage(message);
		  dialogBuilder.setCancelable(false);
		  dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) { 
				  MainActivity.this.finish();
			  }
		  });
		  dialogBuilder.setNegativeButton("Buy now", new DialogInterface.OnClickListener() {
	           	public void onClick(DialogInterface dialog, int which) {
	           		Uri uri = Uri.parse("market://details?id=pname:com.rouletteattack");
	           		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	           		startActivity(intent);
	           	}
	  	  });
		  dialogBuilder.show();
	  }
    
    
    
    /**
     * Posts the device id form-encoded as UTF-8. Any body that is neither null nor the literal
     * text "null" counts as an existing registration; an exception counts as none.
     */
    private boolean checkValidation(){
    	HttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://rouletteapp.example/ra_get_validation.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_android_id", androidId));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				InputStream is = response.getEntity().getContent();
				String json = Tools.convertStreamToString(is);
				if (json != null && !"null".equals(json)){
					return true;
				}
			} catch (Exception e) {
				return false;
			} finally{
				// Shuts down the client's connections on both the return and the exception path.
				httpClient.getConnectionManager().shutdown();
			}
			return false;
    }
    
    /**
     * Registers the device with its model, SDK level, app version, language and country. It
     * returns SUCCESS only when the body is not "error" and the status is 200. An "error" body
     * gives ERROR_HTTP, and an exception or another status gives ERROR_GENERIC; run() handles both
     * failure codes the same way.
     */
    private int insertValidation(){
    	HttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://rouletteapp.example/ra_insert.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("user_android_id", androidId));
				nameValuePairs.add(new BasicNameValuePair("device_model", Build.MODEL));
				nameValuePairs.add(new BasicNameValuePair("os_version", Build.VERSION.SDK));
				nameValuePairs.add(new BasicNameValuePair("app_version", Tools.getVersionName(getPackageManager())));
				nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
				nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
				nameValuePairs.add(new BasicNameValuePair("country", Locale.getDefault().getCountry()));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				InputStream is = response.getEntity().getContent();
				String json = Tools.convertStreamToString(is);
				if (!"error".equals(json)){
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200){
						return SUCCESS;
					}else{
						return ERROR_GENERIC;
					}
				}
			} catch (Exception e) {
				return ERROR_GENERIC;
			} finally{
				httpClient.getConnectionManager().shutdown();
			}
			return ERROR_HTTP;
    }
    
    private void acceptLegalDialog(){
    	Intent i = new Intent(MainActivity.this, LegalActivity.class);
    	// Dialog mode shows the accept and decline buttons, and a decline returns 33 so this menu
    	// closes too.
    	i.putExtra("isDialog", true);
        startActivityForResult(i, 0);
    }
    

    public void startBattle() {
    	  View layout = View.inflate(this, R.layout.chips_input, null);
    	  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	  dialogBuilder.setTitle("Add Chips");
    	  dialogBuilder.setIcon(R.drawable.chips);
    	  dialogBuilder.setMessage("Please enter the amount of chips for this battle. \nWe recommend between 150 and 350 chips.");
    	  dialogBuilder.setView(layout);
    	  chipsInput = (EditText)layout.findViewById(R.id.input_chips);
    	  // 0 is the default for a missing key, so the field stays empty until a chip count has
    	  // been saved.
    	  int chips = prefs.getInt("chips", 0);
    	  if (chips != 0){
    		  chipsInput.setText(String.valueOf(chips));
    	  }
    	  dialogBuilder.setPositiveButton("Start!", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) { 
    		   // An empty field only shows a toast and keeps the user on the menu.
    		   if (!"".equals(chipsInput.getText().toString())){
    			   //Save for next time
    			   prefs.edit().putInt("chips", Integer.valueOf(chipsInput.getText().toString())).commit();
    			   Intent i = new Intent(MainActivity.this, BattleActivity.class);
    			   startActivityForResult(i, 0);
    		   }else{
    			   Toast.makeText(MainActivity.this, "Please enter a chip number...", Toast.LENGTH_LONG).show();
    		   }
    		   
    	   }
    	  });
    	  dialogBuilder.setNegativeButton("Cancel", null);
    	  dialogBuilder.show();
    	}
    
    
    public void learnThem(){
    	Intent i = new Intent(MainActivity.this, SystemActivity.class);
        startActivityForResult(i, 0);
    }
    
    public void settings(){
    	Intent i = new Intent(MainActivity.this, SettingsActivity.class);
        startActivityForResult(i, 0);
    }
    
    public void legal(){
    	Intent i = new Intent(MainActivity.this, LegalActivity.class);
    	// Opened from the menu, the legal screen hides its buttons and is read-only.
    	i.putExtra("isDialog", false);
        startActivityForResult(i, 0);
    }
    
    public void openStats(){
    	Intent i = new Intent(MainActivity.this, StatsActivity.class);
        startActivityForResult(i, 0);
    }
    
    public void buyNow(){
    	// Reuses the lite dialog with the store button and without the welcome text.
    	showLiteMessage(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Result 33 comes from a declined legal screen, and this activity finishes in response.
    	if (resultCode == 33){
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	protected void onDestroy() {
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
    
}
