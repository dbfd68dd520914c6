/*
 * Lists every Menu constant in declaration order, one menu_row each, with a label from the
 * constant's string resource and its icon. Only START is set in bold italic.
 */
package com.dalrero.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.Menu;

public class ListMenuAdapter extends BaseAdapter {
	
	private Menu[] items = Menu.values();
	private Context mContext;
	
	public ListMenuAdapter(Context context){
		super();
		this.mContext = context;
	}

	public int getCount() {
		return items.length;
	}

	public Menu getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Menu menuItem = items[position];

		View v = View.inflate(mContext, R.layout.menu_row, null);

		TextView label = (TextView) v.findViewById(R.id.menuName);
		ImageView image = (ImageView) v.findViewById(R.id.menuImage);

		// Menu.name holds a string resource id, resolved here through the context's resources.
		label.setText(mContext.getResources().getString(menuItem.name));
		
		if (Menu.START.equals(menuItem)) {
			label.setTypeface(null, Typeface.BOLD_ITALIC);
		}
		
		image.setImageResource(menuItem.resource);

		return v;
	}
}
