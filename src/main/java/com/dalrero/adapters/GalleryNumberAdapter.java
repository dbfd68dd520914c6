/*
 * Supplies roulette number images to a Gallery widget, using either every RouletteNumber constant
 * or a caller-supplied list. Both constructors drop DOUBLE_ZERO when the saved roulette type is
 * the single-zero European one, then read the item background from the Gallery styleable. Each
 * view is a new ImageView sized 130×180 dip, showing the number's drawable over that background.
 */
package com.dalrero.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalrero.R;
import com.dalrero.enums.RouletteNumber;
import com.dalrero.enums.RouletteType;
import com.dalrero.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;

public class GalleryNumberAdapter extends BaseAdapter{

    private Context mContext;
    private int mGalleryItemBackground;
	/**
	 * By default this holds all constants in declaration order. The filter below may replace it.
	 */
	private RouletteNumber[] mNumbers = RouletteNumber.values();

    public GalleryNumberAdapter(Context c)
    {
        mContext = c;
		checkRemoveDoubleZero();
        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Gallery);
        mGalleryItemBackground = attr.getResourceId(0, 0);
        attr.recycle();
    }
	
	public GalleryNumberAdapter(Context c, ArrayList<RouletteNumber> numbers)
    {
		// Copies the list into an array while keeping its order.
		RouletteNumber[] nums = new RouletteNumber[numbers.size()];
		int i=0;
		for(RouletteNumber rn : numbers){
			nums[i] = rn;
			i++;
		}
		this.mNumbers=nums;
        mContext = c;
		// The filter must run after mNumbers is assigned, because it reads and replaces that
		// array.
		checkRemoveDoubleZero();
        // getResourceId(0, 0) reads index 0 of R.styleable.Gallery and falls back to 0 if it is
        // unset. recycle() must follow the read.
        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Gallery);
        mGalleryItemBackground = attr.getResourceId(0, 0);
        attr.recycle();
    }
	
	// A single-zero roulette has no 00, so it is dropped from the shown numbers
	private void checkRemoveDoubleZero(){
		
		// With no saved preference the type defaults to single zero, so 00 is removed. valueOf
		// throws if the stored string matches no RouletteType constant.
		SharedPreferences prefs = mContext.getSharedPreferences("ROULETTE_LITE", Context.MODE_PRIVATE);
		RouletteType type = RouletteType.valueOf(prefs.getString("rouletteSelectionKey", RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.toString()));
		
		if(RouletteType.EUROPEAN_ROULETTE_SINGLE_ZERO.equals(type)){
			// The copy is cut to the numbers kept, so a set without DOUBLE_ZERO keeps its length.
			RouletteNumber[] numbers = new RouletteNumber[this.mNumbers.length];
			// i counts the numbers kept; for five entries including DOUBLE_ZERO, i ends at 4 and
			// copyOf keeps four.
			int i=0;
			for(RouletteNumber rn : this.mNumbers){
				if(!RouletteNumber.DOUBLE_ZERO.equals(rn)){
					numbers[i] = rn;
					i++;
				}
			}
			this.mNumbers = Arrays.copyOf(numbers, i);
		}
	}
	
	
	public int getCount() {
        return mNumbers.length;
    }

    public RouletteNumber getItem(int position) {
        return mNumbers[position];
    }

    /**
     * The item id is the position itself.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);

        imageView.setImageResource(mNumbers[position].getResource());
        imageView.setLayoutParams(new Gallery.LayoutParams(Tools.dipToPixel(130), Tools.dipToPixel(180)));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackgroundResource(mGalleryItemBackground);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }

	
	
}
