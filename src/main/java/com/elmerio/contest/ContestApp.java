/*
 * Sets up the SDK when the process starts. It opens the user preferences, enables crash reporting,
 * and initializes Parse with keys chosen by the build type. It then requires the two push message
 * entries in the ContestInfo extras, subscribes to a push channel named after the build type, and
 * registers lifecycle callbacks. The ContestInfo given to the constructor is kept statically for
 * getInfo. In development builds those callbacks start ContestService when an activity resumes and
 * stop it when one pauses.
 */
package com.elmerio.contest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParsePush;

import java.util.Locale;

public class ContestApp extends Application {

	private SharedPreferences mPreferences;
	/**
	 * Kept static so other classes reach it through getInfo. The constructor sets it, and the
	 * constructor runs before onCreate reads it.
	 */
	private static ContestInfo mInfo;

	private static ContestApp mContestApp;

	public ContestApp(ContestInfo info) {
		mInfo = info;
	}

	public static ContestApp getInstance() {
		return mContestApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContestApp = this;
		mPreferences = getSharedPreferences(Constants.PREFS_USER, MODE_PRIVATE);

		ParseCrashReporting.enable(this);

		ContestInfo.BuildType type = mInfo.getBuildType();

		if (type == ContestInfo.BuildType.PRODUCTION) {
			Parse.initialize(this, "YOUR_PARSE_PROD_APP_ID", "YOUR_PARSE_PROD_CLIENT_KEY");
		}

		else if (type == ContestInfo.BuildType.DEVELOPMENT) {
			Parse.initialize(this, "YOUR_PARSE_DEV_APP_ID", "YOUR_PARSE_DEV_CLIENT_KEY");
		}

		else {
			// Any build type other than the two handled values, null included, stops startup here.
			throw new IllegalArgumentException("BuildType is missing in ContestApp subclass");
		}

		// Both push message entries must be present in extras; a missing one stops startup with a
		// NullPointerException naming the key.
		if (mInfo.getExtras().get(ConfigKey.MSG_RCG_MATCH) == null) {
			throw new NullPointerException("You must provide MSG_RCG_MATCH value in extras");
		}
		if (mInfo.getExtras().get(ConfigKey.MSG_PRT_MATCH) == null) {
			throw new NullPointerException("You must provide MSG_PRT_MATCH value in extras");
		}

		// The channel name is the enum name, DEVELOPMENT or PRODUCTION.
		String channel = type.toString();
		ParsePush.subscribeInBackground(channel);

		registerActivityLifecycleCallbacks(new ActivityCallbacks());
	}

	public static ContestInfo getInfo() {
		return mInfo;
	}

	private boolean isDeveloperBuild() {
		return mInfo != null && mInfo.getBuildType() == ContestInfo.BuildType.DEVELOPMENT;
	}

	private void setBuildSticker(boolean shown) {

		if (mInfo.getBuildType() == ContestInfo.BuildType.DEVELOPMENT) {
			Intent service = new Intent(this, ContestService.class);
			if (shown) {
				startService(service);
			} else {
				stopService(service);
			}
		}
	}

	private class ActivityCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		/**
		 * Resume and pause calls pair up, so the service runs only while an activity is resumed;
		 * moving between two activities stops it and then starts it again.
		 */
		@Override
		public void onActivityResumed(Activity activity) {
			if (isDeveloperBuild()) {
				setBuildSticker(true);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (isDeveloperBuild()) {
				setBuildSticker(false);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	public void saveLocale(String locale) {
		mPreferences.edit().putString(Constants.KEY_LANGUAGE, locale).apply();
	}

	/**
	 * Falls back to LOCALE_EN when nothing was saved, and setLanguage writes the value back.
	 */
	public void loadLocale() {
		String locale = mPreferences.getString(Constants.KEY_LANGUAGE, Constants.LOCALE_EN);
		setLanguage(locale);
	}

	/**
	 * An empty code is ignored. Any other code becomes the default Locale, is saved, and is
	 * applied to the base context's resources; for example, hi makes string lookups use hi
	 * resources.
	 */
	public void setLanguage(String locale) {

		if (!locale.equalsIgnoreCase("")) {

			Locale myLocale = new Locale(locale);
			Locale.setDefault(myLocale);

			Configuration config = new Configuration();
			config.locale = myLocale;

			saveLocale(locale);

			Resources res = getBaseContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			res.updateConfiguration(config, dm);
		}
	}
}
