/*
 * Base activity for the tutorial screens, holding two helpers the tutorial activities share.
 * Tutorial fragments call setTextSpan after setting a message, to draw an icon in place of a
 * marker character. onClick closes the current screen. When that screen is TPracticeActivity, it
 * first clears the first-launch flag and may open TRechargeActivity.
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.elmerio.contest.Constants;

import java.util.ArrayList;
import java.util.List;

public class TBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the view's current text, so callers must set the message first. Empty text, or text
     * without s, leaves the view untouched.
     */
    protected void setTextSpan(TextView textView, String s, int iconId) {
        String string = textView.getText().toString();
        if (!string.equals("")) {

            List<Integer> indices = new ArrayList<>();
            // Start before the text so that an occurrence at index 0 is found too
            int i = -s.length();
            while (i >= -s.length()) {
                // Each search resumes just past the previous match, so matches never overlap. For
                // text "a#b#" and s "#", the loop finds 1, then 3, then gets -1 and stops.
                i = string.indexOf(s, i + s.length());
                if(i >= 0) {
                    indices.add(i);
                } else {
                    break;
                }
            }

            if (indices.size() != 0) {
                SpannableString spannableString = new SpannableString(string);

                // One bitmap is decoded and shared by every span, while each occurrence gets its
                // own ImageSpan.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconId);

                for (int index : indices) {
                    // The span covers exactly the marker characters, so the icon is drawn in their
                    // place and the rest of the text is unchanged.
                    spannableString.setSpan(new ImageSpan(this, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM),
                            index, index + s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.setText(spannableString);
            }
        }
    }

    public void onClick(View view) {
        if(this instanceof TPracticeActivity) {
            SharedPreferences preferences = getSharedPreferences(Constants.PREFS_USER, Context.MODE_PRIVATE);
            // Written only while the flag is still true, so later clicks do no extra write.
            if (preferences.getBoolean(Constants.KEY_FIRST_LAUNCH, true)) {
                preferences.edit().putBoolean(Constants.KEY_FIRST_LAUNCH, false).apply();
            }

            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle or an absent key both count as false, so the recharge
            // tutorial opens only when the launching intent asked for all tutorials.
            if (bundle != null && bundle.getBoolean(Constants.KEY_SHOW_ALL_TUT)) {
                // Open the recharge tutorial.
                startActivity(new Intent(this, TRechargeActivity.class));
            }
        }
        // Runs on every path, after any recharge tutorial has been started, so this screen is
        // always closed by a click.
        finish();
    }
}
