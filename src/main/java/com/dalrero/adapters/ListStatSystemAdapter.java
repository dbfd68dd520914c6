/*
 * Lists roulette systems with their name, image and chip balance, reading each row from a
 * RouletteSystemWrapper. Positive balances get a leading "+", while zero and negative values print
 * as they are.
 */
package com.dalrero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.RouletteSystem;
import com.dalrero.utils.RouletteSystemWrapper;

import java.util.ArrayList;

public class ListStatSystemAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<RouletteSystemWrapper> systems;

	/**
	 * This constructor leaves systems unassigned.
	 */
	public ListStatSystemAdapter(Context context){
		this.mContext = context;
	}
	
	public ListStatSystemAdapter(Context context, ArrayList<RouletteSystemWrapper> systems){
		this.systems = systems;
		this.mContext = context;
	}
	
	public int getCount() {
		return this.systems.size();
	}

	public RouletteSystemWrapper getItem(int position) {
		return this.systems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RouletteSystemWrapper systemWrapper = systems.get(position);
		RouletteSystem system = systemWrapper.system;
		View v = View.inflate(mContext, R.layout.system_stat_row, null);

		TextView label = (TextView) v.findViewById(R.id.systemStatName);
		ImageView image = (ImageView) v.findViewById(R.id.systemStatImage);
		TextView balance = (TextView) v.findViewById(R.id.systemStatBalance);
		label.setText(mContext.getResources().getString(system.name));
		// For example, a balance of 5 shows "+5", 0 shows "0" and -3 shows "-3".
		String bal = String.valueOf(systemWrapper.balance);
		if (systemWrapper.balance > 0)
			bal = "+" + String.valueOf(systemWrapper.balance);

		balance.setText(bal);
		image.setImageResource(system.image);

		return v;
	}
}
