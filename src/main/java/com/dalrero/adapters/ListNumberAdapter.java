/*
 * Shows each RouletteNumber from the given list as a one-line text row, writing "00" for
 * DOUBLE_ZERO and the numeric value otherwise. The list is kept by reference rather than copied,
 * so changes to it show after the adapter is refreshed.
 */
package com.dalrero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.RouletteNumber;

import java.util.ArrayList;

public class ListNumberAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<RouletteNumber> numbers;

	public ListNumberAdapter(Context context, ArrayList<RouletteNumber> numbers) {
		this.mContext = context;
		this.numbers = numbers;
	}

	public int getCount() {
		return this.numbers.size();
	}

	public RouletteNumber getItem(int position) {
		return this.numbers.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RouletteNumber number = getItem(position);
		View view = View.inflate(this.mContext, R.layout.simple_row, null);
		TextView textView = (TextView) view.findViewById(R.id.numberRow);
		textView.setText(number.equals(RouletteNumber.DOUBLE_ZERO) ? "00" : String.valueOf(number.value));

		return view;
	}
}
