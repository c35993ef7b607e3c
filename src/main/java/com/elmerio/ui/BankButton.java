/*
 * Compound clickable view that inflates bank_btn_layout into itself and offers setters for its two
 * text fields, coins and amount.
 */
package com.elmerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.contest.R;

public class BankButton extends LinearLayout 
{
	private TextView coinsView, amountView;
	
	public BankButton(Context context) 
	{
		super(context);
		init();
	}
	
	public BankButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		// Inflating with this as root makes the layout's children part of this view, which the
		// findViewById lookups below rely on.
		LinearLayout.inflate(getContext(), R.layout.bank_btn_layout, this);
		
		coinsView = (TextView)findViewById(R.id.textView1);
		amountView = (TextView)findViewById(R.id.textView2);
		
		setClickable(true);
	}
	
	public void setAmount(String amount)
	{
		amountView.setText(amount);
	}
	
	public void setCoins(String coins)
	{
		coinsView.setText(coins);
	}
}
