/*
 * Lists the roulette systems through ListSystemAdapter over a tiled background pattern. Any item
 * tap opens a dialog saying the system guides are locked in the Lite version. A page view is
 * recorded on create and the tracker is stopped on destroy.
 */
package com.dalrero.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrero.R;
import com.dalrero.adapters.ListSystemAdapter;
import com.dalrero.utils.AnalyticsHelper;

public class SystemActivity extends ListActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_list);

		AnalyticsHelper.trackPageView("SystemsPage", this);
		
		prepareList();
		
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.systemListLayout);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				                                     R.drawable.bkg_pattern);
		BitmapDrawable dr = new BitmapDrawable(bitmap);
		dr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(dr);
		
		// The divider is set after setContentView and the adapter, so it applies to the list from
		// the layout.
		getListView().setDivider(getResources().getDrawable(R.drawable.hr));

	}

	public void prepareList() {
		setListAdapter(new ListSystemAdapter(this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,	long id) {
		
		// Every tap shows the same message whatever the position; the superclass handler still
		// runs afterwards.
		showLiteMessage();
        
		super.onListItemClick(l, v, position, id);
	}
	
	private void showLiteMessage() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setMessage("The explanation guide for the systems are locked in Lite version.");

		dialogBuilder.setPositiveButton(getString(R.string.ok), null);

		dialogBuilder.show();
		
	}
	
	@Override
	protected void onDestroy() {
		AnalyticsHelper.stopTracker();
		super.onDestroy();
	}
	
}
