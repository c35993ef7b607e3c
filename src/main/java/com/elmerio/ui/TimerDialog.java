/*
 * Shows a dialog with a contest title, a reward, a countdown number and a message in its own
 * layout, and passes its begin and cancel buttons to an OnClickListener. setTitle, setMessage and
 * setTimer write into views found in onCreate, so they work only after the dialog has been
 * created, for example once show has run.
 */
package com.elmerio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmerio.contest.R;

public class TimerDialog extends ProgressDialog implements View.OnClickListener {

	public interface OnClickListener {
		public void onStart();

		public void onCancel();
	}

	private TextView mContestView;
	private TextView mRewardView;
	private TextView mTimerView;
	private TextView mMessageView;

	private OnClickListener mOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_timer);

		mContestView = (TextView) findViewById(R.id.text_title);
		mTimerView = (TextView) findViewById(R.id.text_timer);
		mRewardView = (TextView) findViewById(R.id.text_reward);
		mMessageView = (TextView) findViewById(R.id.text_message);

		findViewById(R.id.btn_begin).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Back presses and outside touches are ignored, so the user has to use one of the two
		// buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public void setTitle(CharSequence title) {

		mContestView.setText(title);
	}

	@Override
	public void setMessage(CharSequence message) {

		mMessageView.setText(message);
	}

	public void setTimer(int time) {

		mTimerView.setText(Integer.toString(time));
	}

	public TimerDialog(Context context) {
		super(context);
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * Neither button dismisses the dialog here; the listener decides what happens next.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_begin) {
			if (mOnClickListener != null)
				mOnClickListener.onStart();
		} else if (v.getId() == R.id.btn_cancel) {
			if (mOnClickListener != null)
				mOnClickListener.onCancel();
		}
	}

	public TextView getRewardView() {
		return mRewardView;
	}

}
