/*
 * AlertDialog base that lets subclasses swap every occurrence of a word in a TextView's text for
 * an inline bitmap taken from a drawable resource.
 */
package com.elmerio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends AlertDialog 
{
	/**
	 * Used in setSpan for resource decoding and for building each ImageSpan.
	 */
	private Context mContext; 
	protected BaseDialog(Context context) 
	{
		super(context);
		mContext = context;
	}
	
    /**
     * Replaces every occurrence of text in the view's current text with the bitmap from drawable.
     * Returns without change when the view or text is empty or text does not occur.
     */
    protected void setSpan(TextView textView, String text, int drawable) 
    {
            String tmptext = textView.getText().toString();
            
            // An empty search text is excluded because indexOf("", 0) returns 0 every time, so the
            // loop below would never advance.
            if(!tmptext.equals("") && !text.equals(""))
            {
                    List<Integer> indices = new ArrayList<Integer>();

                    // Starting at minus the length makes the first search begin at index 0.
                    int index = -text.length();

                    // Find all occurrences of the WORD
                    do
                    {
                            // Each search resumes after the previous match, so overlapping matches
                            // are skipped: for "aa" in "aaa", 0 is found, the search from 2 fails,
                            // and only 0 is kept.
                            index = tmptext.indexOf(text, index + text.length() );

                            if (index >= 0) 
                            {
                                    indices.add(index);
                            }
                    } while (index >= 0);
                    
                    if(indices.size() == 0) return;
                    
                    SpannableString txt = new SpannableString(tmptext);
                    
                    // Decoded once and shared by every span created below.
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawable);
                    
                    for(int i : indices) 
                    {
                            // One span per match covers exactly the matched characters and aligns
                            // the image to the text bottom.
                            txt.setSpan(new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BOTTOM), i, i + text.length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

            textView.setText(txt);
    }
}
}
