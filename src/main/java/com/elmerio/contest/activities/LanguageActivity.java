/*
 * Full-screen picker offering English and Hindi. When launched with PARAM_SET_LANGUAGE true, it
 * applies the choice through ContestApp and ignores the back button until a language is picked.
 * Otherwise it only saves the locale and shows a toast. In both modes it marks the user's language
 * as changed and then closes.
 */
package com.elmerio.contest.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.elmerio.contest.Constants;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.ui.Toast;

/**
 * Language selection screen
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Filled from the launch intent in onCreate; false means save-only mode, where back works as
     * usual.
     */
    private boolean mSetLanguage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_language);

        // When set, the language is applied directly instead of only being saved
        mSetLanguage = getIntent().getBooleanExtra(Constants.PARAM_SET_LANGUAGE, false);

        findViewById(R.id.action_lang_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(Constants.LOCALE_EN);
            }
        });

        findViewById(R.id.action_lang_hi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(Constants.LOCALE_HI);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Going back is not allowed while a language must be set
        if (!mSetLanguage)
            super.onBackPressed();
    }

    /**
     * Choose language.
     *
     * @param language Language to select.
     */
    private void setLanguage(String language) {
        if (mSetLanguage) {
            ContestApp.getInstance().setLanguage(language);
        } else {
            ContestApp.getInstance().saveLocale(language);
            Toast.show(this, R.string.msg_language_applied);
        }
        // Set in both modes, just before the screen finishes.
        UserInfo.instance().setLanguageChanged(true);
        this.finish();
    }
}
