/*
 * Shows an OK dialog whose title and message are held in fields, so they can be set before or
 * after the dialog is created. Each time the text is applied, BaseDialog.setSpan runs on the
 * message with the symbol and icon given to the constructor.
 */
package com.elmerio.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.contest.R;

public class TutorialDialog extends BaseDialog {
	
	private TextView mTitleView;
	private TextView mMessageView;
	private CharSequence mTitle = "";
	private CharSequence mMessage = "";
	private String mSym;
	private int mIcon;

	public TutorialDialog(Context context, String sym, int icon) {
		super(context);
		mSym = sym;
		mIcon = icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_custom_ok);

		mTitleView = (TextView) findViewById(R.id.text_title);
		mMessageView = (TextView) findViewById(R.id.text_message);
		Button buttonOk = (Button) findViewById(R.id.button1);
		
		if (buttonOk != null) {
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setSpan(mMessageView);
	}

	/**
	 * The title is stored and applied at once only if the view already exists; otherwise show
	 * applies it.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mTitleView != null) mTitleView.setText(mTitle);
	}

	@Override
	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(mMessage);
			setSpan(mMessageView);
		}
	}

	/**
	 * Dialog.show creates the dialog on its first call, which runs onCreate, so text set before
	 * show reaches the views only through these calls.
	 */
	@Override
	public void show() {
		super.show();
		mTitleView.setText(mTitle);
		mMessageView.setText(mMessage);
		setSpan(mMessageView);
	}

	private void setSpan(TextView textView) {
		setSpan(textView, mSym, mIcon);
	}
}
