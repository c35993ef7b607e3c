/*
 * AlertDialog with a custom layout chosen by ButtonType, plus a title, a message and up to two
 * buttons with their own click listeners. The setters store each value and write it to the view
 * only if the view already exists. show() reapplies the title, the message and any non-empty
 * button labels once super.show() has created the views. So values can be set before or after the
 * dialog is created. A button click goes to its registered listener, or dismisses the dialog when
 * none is set. A listener that wants the dialog closed must dismiss it itself.
 */
package com.elmerio.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.contest.R;

public class CustomDialog extends AlertDialog 
{
	private Context mContext;
	
	/**
	 * Used by the one-argument constructor; no setter exists and onCreate reads it when the
	 * content view is built.
	 */
	private ButtonType mButtonType = ButtonType.OK_AND_CXL;
	
	private CharSequence mTitle = "";
	private CharSequence mMessage = "";
	
	private TextView mTitleView;
	private TextView mMessageView;
	
	private Button mButtonLeft;
	private Button mButtonRight;
	
	private String mLeftButtonText = "";
	private String mRightButtonText = "";
	
	private OnLeftClickListener mOnLeftClickListener;
	private OnRightClickListener mOnRightClickListener;
	
	/**
	 * Chooses the content layout in onCreate and whether the dialog can be cancelled.
	 */
	public enum ButtonType 
	{
		OK_AND_CXL,
		OK_AND_OK,
		OK_OR_CXL,
		NONE
	}
	public CustomDialog(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	public CustomDialog(Context context, ButtonType type) 
	{
		super(context);
		mContext = context;
		
		mButtonType = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Any value not matched below, which is NONE, falls through to the plain dialog_custom
		// layout.
		if(mButtonType == ButtonType.OK_OR_CXL)
		{
			setContentView(R.layout.dialog_custom_ok);
		}
		else if(mButtonType == ButtonType.OK_AND_CXL)
		{
			setContentView(R.layout.dialog_custom_ok_cancel);
		}
		else if(mButtonType == ButtonType.OK_AND_OK)
		{
			setContentView(R.layout.dialog_custom_ok_ok);
		}
		else
		{
			setContentView(R.layout.dialog_custom);
		}
		
		mTitleView = (TextView)findViewById(R.id.text_title);
		mMessageView = (TextView)findViewById(R.id.text_message);
		
		// A layout without button1 gives null here, and the left button is simply left unwired.
		mButtonLeft = (Button)findViewById(R.id.button1);
		
		if(mButtonLeft != null)
		{
			mButtonLeft.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The listener is read at click time, so one registered after onCreate still
					// takes effect.
					if(mOnLeftClickListener != null)
					{
						mOnLeftClickListener.onClick();
					}
					else
					{
						dismiss();
					}
				}
			});
		}
		
		mButtonRight = (Button)findViewById(R.id.button2);
		
		if(mButtonRight != null)
		{
			mButtonRight.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(mOnRightClickListener != null)
					{
						mOnRightClickListener.onClick();
					}
					else
					{
						dismiss();
					}
				}
			});
		}
		
		// A dialog with no buttons has no other way to close, so only NONE allows back press and
		// outside touch to cancel it; the other types close only through their buttons.
		if(mButtonType == ButtonType.NONE)
		{
			setCanceledOnTouchOutside(true);
			setCancelable(true);
		}
		else
		{
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}
	}
	
	public interface OnLeftClickListener
	{
		public void onClick();
	}
	
	public interface OnRightClickListener
	{
		public void onClick();
	}
	
	@Override
	public void setTitle(CharSequence title) 
	{
		// Stored so that show() can apply it when this is called before onCreate has created
		// mTitleView.
		mTitle = title;
		
		if(mTitleView != null)
		{
			mTitleView.setText(mTitle);
		}
	}
	
	@Override
	public void setMessage(CharSequence message) 
	{
		mMessage = message;
		
		if(mMessageView != null)
		{
			mMessageView.setText(mMessage);
		}
	}
	
	@Override
	public void show()
	{
		super.show();
		
		// By now super.show() has run onCreate, so these lookups assume every layout contains
		// text_title and text_message.
		mTitleView.setText(mTitle);
		mMessageView.setText(mMessage);
		
		// An empty label keeps the text defined in the layout.
		if(mButtonLeft != null && !mLeftButtonText.equals(""))
		{
			mButtonLeft.setText(mLeftButtonText);
		}
		
		if(mButtonRight != null && !mRightButtonText.equals(""))
		{
			mButtonRight.setText(mRightButtonText);
		}
	}
	
	public void setOnLeftClickListener(String text, OnLeftClickListener listener)
	{
		mLeftButtonText = text;
		
		if(mButtonLeft != null)
		{
			mButtonLeft.setText(mLeftButtonText);
		}
		
		// Replaces any earlier listener; passing null restores the default of dismissing on click.
		mOnLeftClickListener = listener;
	}
	
	public void setOnLeftClickListener(int textID, OnLeftClickListener listener)
	{
		// Resolves the string resource through the constructor's context and delegates to the
		// String overload.
		setOnLeftClickListener(mContext.getString(textID), listener);
	}
	
	public void setOnRightClickListener(String text, OnRightClickListener listener)
	{
		mRightButtonText = text;
		
		if(mButtonRight != null)
		{
			mButtonRight.setText(mRightButtonText);
		}
		
		mOnRightClickListener = listener;
	}
	
	public void setOnRightClickListener(int textID, OnRightClickListener listener)
	{
		setOnRightClickListener(mContext.getString(textID), listener);
	}
}
