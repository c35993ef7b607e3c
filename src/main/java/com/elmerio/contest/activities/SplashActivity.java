/*
 * Decides where the app starts. A saved session without intent extras goes straight to
 * HomeActivity. Otherwise, on a first launch with no language chosen, LanguageActivity opens for a
 * result; in all other cases the start screen offers sign-up, sign-in and guest buttons. The
 * first-launch preference, cleared by ResultActivity, controls both the language screen and when
 * the saved locale is loaded. The guest flag set in UserInfo before SigninActivity starts decides
 * whether that screen logs in automatically.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.parse.ParseUser;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;

public class SplashActivity extends AppCompatActivity{

	private static final int REQUEST_LANGUAGE_CHANGE = 1001;
	private SharedPreferences mPreferences;
	private boolean mFirstLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreferences = getSharedPreferences(Constants.PREFS_USER, MODE_PRIVATE);
		// True when unset, so a fresh install counts as a first launch.
		mFirstLaunch = mPreferences.getBoolean(Constants.KEY_FIRST_LAUNCH, true);

		if(!mFirstLaunch){
			ContestApp.getInstance().loadLocale();
		}

		ParseUser currentUser = ParseUser.getCurrentUser();

		if (currentUser != null && getIntent().getExtras() == null) {
			Intent mainScreen = new Intent(this, HomeActivity.class);
			startActivity(mainScreen);
			finish();
		} else {
			if(mFirstLaunch){
				if(!UserInfo.instance().isLanguageChanged()) {
					// An empty or unset saved language means none has been chosen yet. Returning
					// here skips setContentView, and onActivityResult takes over when the language
					// screen finishes.
					if (mPreferences.getString(Constants.KEY_LANGUAGE, "").equals("")) {
						Intent langChangeScreen = new Intent(this, LanguageActivity.class);
						langChangeScreen.putExtra(Constants.PARAM_SET_LANGUAGE, true);
						startActivityForResult(langChangeScreen, REQUEST_LANGUAGE_CHANGE);
						return;
					} else {
						ContestApp.getInstance().loadLocale();
					}
				} else {
					ContestApp.getInstance().loadLocale();
				}
			}

			setContentView(R.layout.activity_splash);

			View signup = findViewById(R.id.action_sign_up);
			signup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UserInfo.instance().setGuest(false);
					Intent signupScreen = new Intent(SplashActivity.this, SignupActivity.class);
					SplashActivity.this.startActivity(signupScreen);
					SplashActivity.this.finish();
				}
			});

			View signIn = findViewById(R.id.action_sign_in);
			signIn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UserInfo.instance().setGuest(false);
					Intent loginScreen = new Intent(SplashActivity.this, SigninActivity.class);
					SplashActivity.this.startActivity(loginScreen);
					SplashActivity.this.finish();
				}
			});

			View guestLogin = findViewById(R.id.action_guest);
			guestLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UserInfo.instance().setGuest(true);
					Intent guestLoginScreen = new Intent(SplashActivity.this, SigninActivity.class);
					SplashActivity.this.startActivity(guestLoginScreen);
					SplashActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Contest.onExit();

	}

	/**
	 * When the language screen returns, a first launch continues as a guest, which makes
	 * SigninActivity log in automatically; otherwise the activity is recreated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_LANGUAGE_CHANGE){

			if(mFirstLaunch){
				UserInfo.instance().setGuest(true);
				startActivity(new Intent(this, SigninActivity.class));
				finish();
			}else {
				recreate();
			}
		}
	}
}
