/*
 * Renders each PlayingNumber bet as a grid cell that shows the number, a coloured background image
 * and the chip count. A single number takes its image from Tools.resolveBigNumberColor. A split,
 * marked by a non-null numberTwo, shows both numbers in smaller text, padded apart, over an image
 * from Tools.resolveSplitColor. A value of -1 is shown as "00".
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
import com.dalrero.model.PlayingNumber;
import com.dalrero.utils.Tools;

import java.util.ArrayList;

public class GridPlayingNumberAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PlayingNumber> numbers;

	public GridPlayingNumberAdapter(Context c, ArrayList<PlayingNumber> nums) {
		mContext = c;
		this.numbers = nums;
	}

	public int getCount() {
		return numbers.size();
	}

	public PlayingNumber getItem(int position) {
		return numbers.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(mContext, R.layout.playing_number, null);

		TextView chip = (TextView) v.findViewById(R.id.playingNumberChipText);
		ImageView image = (ImageView) v.findViewById(R.id.playingNumberImage);
		TextView textOne = (TextView) v.findViewById(R.id.playingNumberTextOne);
		TextView textTwo = (TextView) v.findViewById(R.id.playingNumberTextTwo);

		int res;
		PlayingNumber playingNumber = numbers.get(position);

		// A null numberTwo marks a single-number bet.
		if (playingNumber.numberTwo == null) {
			res = Tools.resolveBigNumberColor(playingNumber.numberOne.value);
		} else {
			textOne.setTextSize(13);
			textTwo.setTextSize(13);
			res = Tools.resolveSplitColor(playingNumber);
			textTwo.setVisibility(View.VISIBLE);
			// For example, numberTwo with value -1 shows "00", and value 17 shows "17".
			String numb = playingNumber.numberTwo.value == -1 ? "00" : String.valueOf(playingNumber.numberTwo.value);
			textTwo.setText(numb);
			textOne.setPadding(0, Tools.dipToPixel(12), Tools.dipToPixel(19), 0);
			textTwo.setPadding(Tools.dipToPixel(19), Tools.dipToPixel(12), 0, 0);
		}
		
		String numb = playingNumber.numberOne.value == -1 ? "00" : String.valueOf(playingNumber.numberOne.value);
		textOne.setTypeface(null, Typeface.BOLD);
		textTwo.setTypeface(null, Typeface.BOLD);
		textOne.setText(numb);

		// Counts of two or more digits get 7sp text and extra padding; 12 chips renders at 7sp,
		// while 9 chips renders at 11sp.
		if (playingNumber.chips > 9) {
			chip.setTextSize(7);
			chip.setPadding(Tools.dipToPixel(30), Tools.dipToPixel(32), 0, 0);
		} else
			chip.setTextSize(11);

		chip.setText(String.valueOf(playingNumber.chips));
		image.setImageResource(res);

		return v;
	}
}
