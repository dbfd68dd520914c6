/*
 * Lists roulette systems as rows, each with its localized name and icon. By default it shows every
 * RouletteSystem constant in declaration order; the second constructor shows only the systems the
 * caller passes.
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

import java.util.ArrayList;

public class ListSystemAdapter extends BaseAdapter {
	
	private Context mContext;
	private RouletteSystem[] systems = RouletteSystem.values();
	
	
	public ListSystemAdapter(Context context) {
		
		this.mContext = context;
	}
	
	public ListSystemAdapter(Context context, ArrayList<RouletteSystem> systems) {
		
		// The list is copied into a new array, so later changes to the caller's list do not change
		// the rows. A null list throws here.
		RouletteSystem[] systs = new RouletteSystem[systems.size()];
		
		int i = 0;
		for (RouletteSystem syst: systems) {
			
			systs[i] = syst;
			i++;
		}
		this.systems = systs;
		this.mContext = context;
	}

	public int getCount() {
		return systems.length;
	}

	public RouletteSystem getItem(int position) {
        return systems[position];
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RouletteSystem system = systems[position];
		// A new row is inflated on each call; convertView is ignored.
		View v = View.inflate(mContext, R.layout.system_row, null);
		
		TextView textView = (TextView) v.findViewById(R.id.systemName);
		ImageView imageView = (ImageView) v.findViewById(R.id.systemImage);
		
		// system.name is a string resource id, so it is resolved through the context's resources.
		textView.setText(mContext.getResources().getString(system.name));
		imageView.setImageResource(system.image);

		return v;
	}
}
