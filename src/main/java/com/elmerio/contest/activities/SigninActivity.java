/*
 * Signs a user in, either from the mobile-and-password form or automatically as a guest, and then
 * moves on to HomeActivity. onCreate skips the form when a session already exists. Otherwise it
 * wires the form and, when launched without extras, starts guest login, which proceeds only if
 * UserInfo marks the user as a guest. Both paths end in loginInBackground, where a failure sends
 * guests back to SplashActivity and leaves registered users on the form. A forgot-password dialog
 * files a support request for a registered mobile number.
 */
package com.elmerio.contest.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.elmerio.contest.Contest;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.contest.Utils;
import com.elmerio.ui.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText mMobileView;
	private EditText mPasswordView;
	private View mProgressView;
	private LinearLayout mLoginLayout;
	/**
	 * Kept so callbacks in anonymous classes can show toasts with this activity.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mContext = this;


		ParseUser currentUser = ParseUser.getCurrentUser();

		// With a saved session the form views are never looked up, so the other handlers here
		// depend on the else branch having run.
		if (currentUser != null) {
			startHomeActivity();
		} else {
			// Set up the login form.
			mMobileView = (EditText) findViewById(R.id.mobile);
			mPasswordView = (EditText) findViewById(R.id.password);
			// Gives the password field the same typeface as the mobile field.
			mPasswordView.setTypeface(mMobileView.getTypeface());

			Button signInButton = (Button) findViewById(R.id.action_sign_in);
			signInButton.setOnClickListener(this);

			Button signUpButton = (Button) findViewById(R.id.action_sign_up);
			signUpButton.setOnClickListener(this);

			Button resetButton = (Button) findViewById(R.id.action_forgot_password);
			resetButton.setOnClickListener(this);

			mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
			mProgressView = findViewById(R.id.login_progress);

			// SplashActivity starts this screen without extras for both guest and sign-in.
			// onGuestLogin checks the guest flag itself, so only a guest launch logs in
			// automatically.
			if(getIntent().getExtras() == null) onGuestLogin();
		}
	}

	/**
	 * After the default back handling finishes this screen, SplashActivity is started so the user
	 * returns to the start choices.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, SplashActivity.class));
	}

	@Override
	public void onClick(View button) {
		int id = button.getId();

		if (id == R.id.action_sign_up) {
			onSignUpClick();
		} else if (id == R.id.action_sign_in) {
			onSignInClick();
		} else if (id == R.id.action_forgot_password) {
			onForgotPasswordClick();
		}
	}

	/**
	 * Asks the guestEntry cloud function about this device, sending the unique ID from Utils, the
	 * system ANDROID_ID and the app version. If the reply contains true, the text after the first
	 * semicolon becomes both username and password; for example, a reply of true;abc logs in as
	 * abc/abc. Any other reply logs in with the unique ID as both. A true reply with no semicolon,
	 * or a cloud error, shows a toast and closes the screen.
	 */
	private void onGuestLogin(){
		if (UserInfo.instance().isGuest()) {
			showProgress(true);
			final String uniqueID = Utils.getUniqueID(this);
			final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			Map<String, Object> params = new HashMap<>();
			params.put("device_id", deviceId);
			params.put("unique_id", uniqueID);
			params.put("version", Contest.VERSION);

			ParseCloud.callFunctionInBackground("guestEntry", params, new FunctionCallback<String>() {
				public void done(String result, ParseException e) {
					if (e == null) {
						if (result.contains("true")) {
							try {
								String username = result.split(";")[1];
								loginInBackground(username, username);
							}catch (IndexOutOfBoundsException ie){
								Toast.show(mContext, R.string.error_unknown);
								finish();
							}
						} else {
							loginInBackground(uniqueID, uniqueID);
						}
					} else {
						Toast.show(mContext, R.string.error_unknown);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so at most one field
	 * shows an error and takes focus; the login starts only when every check passes.
	 */
	private void onSignInClick() {
		// Reset errors.
		mMobileView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String mobile = mMobileView.getText().toString();
		String password = mPasswordView.getText().toString();

		View focusView = null;

		if (TextUtils.isEmpty(mobile)) {
			mMobileView.setError(getString(R.string.error_field_required));
			focusView = mMobileView;
		} else if (!isMobileValid(mobile)) {
			mMobileView.setError(getString(R.string.error_invalid_mobile));
			focusView = mMobileView;
		} else if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
		} else if (!isPasswordValid(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
		} else {
			loginInBackground(mobile, password);
		}

		if (focusView != null) {
			focusView.requestFocus();
		}
	}

	/**
	 * Shared by form login and guest login. Without a network it only shows a toast and returns.
	 * The callback treats an error and a null user the same way: hide the spinner, show a toast,
	 * and go back to the splash screen for guests. A user whose is_active flag is false is logged
	 * out at once, so getCurrentUser finds no session and onCreate will not jump to HomeActivity
	 * next time.
	 */
	private void loginInBackground(String username, String password){
		hideKeyboard();

		if(!Utils.isNetworkAvailable(this)){
			Toast.show(mContext, R.string.error_no_connection);
			return;
		}

		showProgress(true);

		ParseUser.logInInBackground(username, password, new LogInCallback() {

			@Override
			public void done(ParseUser user, ParseException e) {
				mMobileView.setError(null);
				mPasswordView.setError(null);

				if (e != null) {
					showProgress(false);
					Toast.show(mContext, R.string.error_login_fail);
					startSplashActivity();
				} else if (user == null) {
					showProgress(false);
					Toast.show(mContext, R.string.error_login_fail);
					startSplashActivity();
				} else {

					boolean is_active = user.getBoolean("is_active");
					if (!is_active) {
						ParseUser.logOut();
						showProgress(false);
						Toast.show(mContext, R.string.error_account_disabled);
						startSplashActivity();
					} else {
						startHomeActivity();
					}
				}
			}
		});
	}

	private void onSignUpClick() {
		startActivity(new Intent(this, SignupActivity.class));
		finish();
	}

	/**
	 * Only the length is checked: exactly 10 characters, with no check on what they are.
	 */
	private boolean isMobileValid(String mobile) {
		return mobile.length() == 10;
	}

	/**
	 * Accepts 5 to 16 characters; a 4-character password is rejected.
	 */
	private boolean isPasswordValid(String password) {
		return password.length() > 4 && password.length() <= 16;
	}

	/**
	 * Swaps the spinner and the form so only one of them is visible at a time.
	 */
	private void showProgress(final boolean show) {
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void startHomeActivity(){
		Intent homeScreen = new Intent(this, HomeActivity.class);
		startActivity(homeScreen);
		this.finish();
	}

	/**
	 * Navigates only for guests; a registered user whose login fails stays on this form to try
	 * again.
	 */
	private void startSplashActivity(){
		if (UserInfo.instance().isGuest()) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}

	/**
	 * Opens a dialog that back and outside touches cannot dismiss, so only its submit or cancel
	 * button closes it. Submit checks the mobile number with the same length rule as the form and
	 * looks up the user whose username equals it. On a match it saves a Support record linking the
	 * first result with the Forgot Password question and status 0, and toasts report the outcome.
	 * The dialog closes as soon as the lookup starts, without waiting for its result.
	 */
	private void onForgotPasswordClick(){
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.forgot_password, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		final EditText mobileView = (EditText)dialogView.findViewById(R.id.mobile);
		mobileView.setError(null);

		View submitButton = dialogView.findViewById(R.id.action_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = mobileView.getText().toString();
				boolean valid = true;

				if(!isMobileValid(mobile)){
					mobileView.setError(getString(R.string.error_invalid_mobile));
					mobileView.requestFocus();
					valid = false;
				}

				if(valid){
					Toast.show(SigninActivity.this.mContext, R.string.sending_request);

					ParseQuery<ParseUser> query = ParseUser.getQuery();
					query.whereEqualTo("username", mobile);
					query.findInBackground(new FindCallback<ParseUser>() {
						@Override
						public void done(List<ParseUser> list, ParseException e) {
							// A lookup with no error but an empty result means the number is not
							// registered; a failed lookup shows the same toast.
							if(e == null && list.size() != 0) {
								// save the support request
								ParseObject support = new ParseObject("Support");
								support.put("user_id", list.get(0));
								support.put("question", "Forgot Password");
								support.put("status", 0);
								support.saveInBackground(new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null) {
											Toast.show(SigninActivity.this.mContext, R.string.msg_password_sent);
										} else {
											Toast.show(SigninActivity.this.mContext, R.string.error_unknown);
										}
									}
								});
							}else {
								Toast.show(SigninActivity.this.mContext, R.string.error_unregistered_mobile);
							}
						}
					});

					alertDialog.dismiss();
				}
			}
		});

		View cancelButton = dialogView.findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});
	}

	/**
	 * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
	 * printed so the login still goes ahead.
	 */
	private void hideKeyboard(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
