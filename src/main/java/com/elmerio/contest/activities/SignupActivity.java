/*
 * Checks the form in a fixed order and stops at the first bad field. Only after every field passes
 * does it check the network and create the account through the Parse SDK. On success it marks the
 * shared UserInfo as not a guest, opens HomeActivity and finishes. On failure it shows the form
 * again with a toast for a taken mobile or an unknown error. The sign-in button switches to
 * SigninActivity, and back opens SplashActivity.
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.elmerio.contest.Constants;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.contest.Utils;
import com.elmerio.ui.Toast;

/**
 * Sign-up screen: mobile, password and name make a new account, then the home screen opens.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText mMobileView;
	private EditText mPasswordView;
	private EditText mNameView;
	private View mProgressView;
	private View mSignupLayout;
	/**
	 * Kept so the anonymous sign-up callback can start activities and show toasts with this
	 * activity.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup);
		mContext = this;

		mMobileView = (EditText) findViewById(R.id.mobile);
		mPasswordView = (EditText) findViewById(R.id.password);
		mNameView = (EditText) findViewById(R.id.name);
		mProgressView = findViewById(R.id.login_progress);
		mSignupLayout = findViewById(R.id.login_layout);

		findViewById(R.id.action_sign_up).setOnClickListener(this);
		findViewById(R.id.action_sign_in).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back action finishes this screen, and then the splash screen is opened.
		startActivity(new Intent(this, SplashActivity.class));
	}

	@Override
	public void onClick(View button) {
		if (button.getId() == R.id.action_sign_in) {
			// The extra's value is the same constant as its key.
			startActivity(new Intent(this, SigninActivity.class).putExtra(Constants.PARAM_LOGIN_USER, Constants.PARAM_LOGIN_USER));
			finish();
		} else {
			onSignUpClick();
		}
	}

	private void onSignUpClick() {
		// Clears old errors so only the field found below carries one.
		mMobileView.setError(null);
		mPasswordView.setError(null);
		mNameView.setError(null);

		String mobile = mMobileView.getText().toString();
		String password = mPasswordView.getText().toString();
		// Only the name is trimmed; mobile and password are taken exactly as typed, so spaces
		// count toward their length.
		String name = mNameView.getText().toString().trim();

		EditText focusView = null;
		if (TextUtils.isEmpty(mobile)) {
			focusView = showError(mMobileView, R.string.error_field_required);
		} else if (mobile.length() != 10) {
			focusView = showError(mMobileView, R.string.error_invalid_mobile);
		} else if (TextUtils.isEmpty(password)) {
			focusView = showError(mPasswordView, R.string.error_field_required);
		} else if (password.length() <= 4 || password.length() > 16) {
			focusView = showError(mPasswordView, R.string.error_invalid_password);
		} else if (TextUtils.isEmpty(name)) {
			focusView = showError(mNameView, R.string.error_field_required);
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else if (!Utils.isNetworkAvailable(this)) {
			Toast.show(mContext, R.string.error_no_connection);
		} else {
			signUpInBackground(mobile, password, name);
		}
	}

	/**
	 * Returns the view so the caller can give focus to the first failing field.
	 */
	private EditText showError(EditText view, int resId) {
		view.setError(getString(resId));
		return view;
	}

	private void signUpInBackground(String mobile, String password, String name) {
		showProgress(true);

		ParseUser user = new ParseUser();
		// The mobile number is the username, so a second sign-up with the same number fails with
		// USERNAME_TAKEN, handled below.
		user.setUsername(mobile);
		user.setPassword(password);
		// Stored a second time, as a number, under "mobile".
		user.put("mobile", Long.parseLong(mobile));
		user.put("first_name", name);
		user.put("is_active", true);
		user.put("is_guest", false);

		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					UserInfo.instance().setGuest(false);
					startActivity(new Intent(mContext, HomeActivity.class));
					finish();
				} else {
					// The form comes back only on failure; on success the activity finishes while
					// progress is still showing.
					showProgress(false);
					Toast.show(mContext, e.getCode() == ParseException.USERNAME_TAKEN
							? getString(R.string.error_mobile_taken) : getString(R.string.error_unknown));
				}
			}
		});
	}

	private void showProgress(boolean show) {
		// The progress view and the form always show opposite states.
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mSignupLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
