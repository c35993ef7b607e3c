/*
 * Shows one page of a practice tutorial. The layout and page marker are chosen by name from the
 * static page number mId, which runs from 1 to 6 and is shared by every instance across dialogs. A
 * left or right swipe changes mId and dismisses the dialog, so the caller opens a new
 * TutorialPractice to show the next page. TRankAdapter fills an optional rank list on a page with
 * up to three entries.
 */
package com.elmerio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.contest.R;
import com.elmerio.contest.Utils;
import com.elmerio.contest.activities.RanksAdapter;

import java.util.List;

public class TutorialPractice extends BaseDialog implements SimpleGestureFilter.SimpleGestureListener {

	private TextView mMessageView;
	public static final int MAX_TUTORIAL = 6;
	public static final int MIN_TUTORIAL = 1;
	private static int mId = 1;
	private Context mContext;

	public static class TRankAdapter extends BaseAdapter {

		static class RankHolder {

			TextView rank;
			TextView name;
			TextView amount;
		}

		private List<RanksAdapter.RankBase> mItems;
		final int SIZE = 3;

		/**
		 * Removes the first entry from the list that was passed in, so the caller's list shrinks
		 * too. Example: 5 items leave 4, and getCount shows 3.
		 */
		public TRankAdapter(List<RanksAdapter.RankBase> items) {
			super();

			mItems = items;
			if (mItems.size() > 0) {
				mItems.remove(0);
			}
		}

		@Override
		public int getCount() {
			return mItems.size() < SIZE ? mItems.size() : SIZE;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			RankHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_list_item, parent, false);
				holder = new RankHolder();
				holder.rank = (TextView) view.findViewById(R.id.rank);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.amount = (TextView) view.findViewById(R.id.amount);
				view.setTag(holder);
			} else {
				holder = (RankHolder) view.getTag();
			}

			// Every shown entry must be a RankItem, or this cast fails.
			RanksAdapter.RankItem item = (RanksAdapter.RankItem) getItem(position);
			holder.rank.setText(String.valueOf(item.getRank()));
			holder.name.setText(item.getName());
			holder.amount.setText(String.valueOf(item.getAmount()));
			return view;
		}

	}

	public TutorialPractice(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getResource(mContext, "tutorial_practice_" + mId, "layout"));
		
		// Resets the previous page's marker and highlights the current one. For mId 3, indicator_2
		// becomes normal and indicator_3 selected. On page 1, pid falls back to 1, so both calls
		// hit the same marker and selected is set last.
		int pid = mId - 1;
		if (pid == 0) pid = mId;
		ImageView pOldView = (ImageView) findViewById(Utils.getResource(mContext, "indicator_" + pid, "id"));
		ImageView pNewView = (ImageView) findViewById(Utils.getResource(mContext, "indicator_" + mId, "id"));
		pOldView.setImageResource(R.drawable.marker_normal);
		pNewView.setImageResource(R.drawable.marker_selected);

		mMessageView = (TextView) findViewById(R.id.text_message);
		setSpan(mMessageView);

		// The constructor's context must be an Activity for this cast.
		mDetector = new SimpleGestureFilter((Activity)mContext, this);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		if (mMessageView != null) {
			mMessageView.setText(message.toString());
			setSpan(mMessageView);
		}
	}
	
	private SimpleGestureFilter mDetector;

	/**
	 * Every touch goes to the gesture filter before normal dispatch, so swipes are seen even over
	 * child views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		mDetector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		boolean swipe = false;
		// direction 3 moves to the next tutorial page, 4 to the previous one
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			swipe = true;
			mId++;
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			swipe = true;
			mId--;
			break;
		}
		
		if (swipe) {			
			// Wraps an out-of-range page back to 1. A left swipe on page 6 gives 7, which becomes
			// 1, and a right swipe on page 1 gives 0, which also becomes 1.
			if (mId > MAX_TUTORIAL || mId < MIN_TUTORIAL) mId = MIN_TUTORIAL;
			
			dismiss();	
		}		
	}

	@Override
	public void onDoubleTap() {
	}
	
	private void setSpan(TextView textView) {
		setSpan(textView, "#", R.drawable.ic_coins);
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Does nothing if the current page layout has no listView. The adapter removes the first item
	 * from items.
	 */
	public void setRankData(List<RanksAdapter.RankBase> items) {
		if (items != null) {
			ListView listView = (ListView) findViewById(R.id.listView);
			if (listView != null) {
				listView.setAdapter(new TRankAdapter(items));
			}
		}
	}
}
