/*
 * Supplies one list row per GameSession, showing the session's start date, its chip balance (end
 * chips minus initial chips) as text, a bar image chosen by Tools from that balance, and an arrow
 * for a flat, losing or winning session. The adapter keeps the caller's list reference rather than
 * a copy.
 */
package com.dalrero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.model.GameSession;
import com.dalrero.utils.DateUtils;
import com.dalrero.utils.Tools;

import java.util.ArrayList;

public class ListStatsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GameSession> sessions;

	public ListStatsAdapter(Context context, ArrayList<GameSession> sessions) {

		this.mContext = context;
		this.sessions = sessions;
	}
	
	public int getCount() {
        return sessions.size();
	}

	public GameSession getItem(int position) {
		return sessions.get(position);
	}

	public long getItemId(int position) {

		// Every row reports id 0, so rows have no distinct ids.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		GameSession session = sessions.get(position);
		// A new row is inflated on each call; convertView is never reused.
		View v = View.inflate(mContext, R.layout.stat_row, null);

		TextView textView = (TextView) v.findViewById(R.id.sessionDate);
		TextView balanceTextView = (TextView) v
				.findViewById(R.id.sessionBalance);
		ImageView barsView = (ImageView) v.findViewById(R.id.sessionBars);
		ImageView handImageView = (ImageView) v
				.findViewById(R.id.sessionHandImage);

		textView.setText(DateUtils.getNiceDate(session.startDate));
		
		// For example, initChips 100 and endChips 130 give 30, which is shown as "+30" with the up
		// arrow.
		int balance = session.endChips - session.initChips;
		
		int balanceImage = Tools.getStatSensorImage(balance, session.initChips);
		
		barsView.setImageResource(balanceImage);
		balanceTextView.setText(String.valueOf(balance));
		
		if (balance == 0) {
			handImageView.setImageResource(R.drawable.stats_arrow_right);
		} else if (balance < 0) {
			handImageView.setImageResource(R.drawable.stats_arrow_down);
		} else {
			handImageView.setImageResource(R.drawable.stats_arrow_up);
			// Only gains get an explicit plus sign; String.valueOf already puts the minus on
			// losses.
			balanceTextView.setText("+"+String.valueOf(balance));
		}

		return v;
	}
}
