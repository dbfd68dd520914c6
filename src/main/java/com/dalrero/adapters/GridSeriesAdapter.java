/*
 * Shows a series of drawn numbers as coloured tiles labelled with the number, with "00" for
 * DOUBLE_ZERO. A win turns on the highlight overlay with the image from the layout, while a defeat
 * swaps in the negative highlight image. The tile colour comes from Tools.resolveNumberColor.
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
import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;
import com.dalrero.utils.Tools;

import java.util.ArrayList;

public class GridSeriesAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NumberWrapper> numbers;

	public GridSeriesAdapter(Context c, ArrayList<NumberWrapper> nums) {
		mContext = c;
		this.numbers = nums;
	}

	public int getCount() {
		return numbers.size();
	}

	public NumberWrapper getItem(int position) {
		return numbers.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NumberWrapper numbW = numbers.get(position);
		RouletteNumber number = numbW.number;
		String num = RouletteNumber.DOUBLE_ZERO.equals(number) ? "00" : String.valueOf(number.value);
		View v = View.inflate(mContext, R.layout.series_number, null);

		TextView name = (TextView) v.findViewById(R.id.serieName);
		name.setTypeface(null, Typeface.BOLD);
		ImageView image = (ImageView) v.findViewById(R.id.serieImage);
		ImageView highlight = (ImageView) v.findViewById(R.id.numberHighlighted);

		if (numbW.isVictorious) {
			highlight.setVisibility(View.VISIBLE);
		}
		// This is checked after isVictorious, so when both flags are set the overlay stays visible
		// but shows the negative image.
		if (numbW.isDefeat) {
			highlight.setImageResource(R.drawable.number_highlighted_neg);
			highlight.setVisibility(View.VISIBLE);
		}
		name.setText(num);
		int res = Tools.resolveNumberColor(number);

		image.setImageResource(res);

		return v;
	}
}
