/*
 * Gives a host game static entry points for running contests. initialize binds the host activity,
 * which must implement ContestCallbacks, and starts a background fetch of package names. launch
 * then opens the splash screen, and submitScore or abortGame opens the result screen. All state is
 * static and shared: the context, the initialized and started flags, the random generator and the
 * package list. launch, submitScore, abortGame and findVersion throw IllegalStateException before
 * initialize. submitScore and abortGame clear the started flag, so only one result is accepted per
 * start.
 */
package com.elmerio.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.elmerio.contest.activities.ResultActivity;
import com.elmerio.contest.activities.SplashActivity;
import com.elmerio.contest.callbacks.ContestCallbacks;
import com.elmerio.contest.callbacks.VersionCallback;
import com.elmerio.ui.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Contest {

	// SDK version
	public static final double VERSION = 1.2;

	/**
	 * Holds the names read from the server's PACKAGES object, or a built-in pair if that fetch
	 * fails. It stays null until the fetch completes, and isRoot treats null as no match.
	 */
	private static List<String> mPackages;

	// Error message
	private static final String ERROR_INITIALIZE = "You must need to call initialize() method first.";

	private static Context mContext;
	private static boolean initialized = false;
	private static boolean started = false;
	private static Random random = new Random();
	/**
	 * The host activity cast to ContestCallbacks; onStart and onExit pass contest start and exit
	 * events to it.
	 */
	public static ContestCallbacks mCallback;

	/**
	 * The context must be the Activity that implements ContestCallbacks. Only the first call does
	 * setup; every call takes the given activity, so a recreated one replaces the destroyed one,
	 * and clears the started flag.
	 */
	public static void initialize(Activity context) {
		mContext = context;

		// Check SDK implementation
		try {
			// A failed cast is rethrown with a message naming the interface the host must
			// implement.
			mCallback = (ContestCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement ContestCallbacks interface.");
		}

		// The package fetch runs once per process; later calls only replace the activity and reset
		// the started flag.
		if (!initialized) {
			initialized = true;

			// Fetch root package names
			ParseQuery.getQuery("PACKAGES").getFirstInBackground(new GetCallback<ParseObject>() {

				@Override
				public void done(ParseObject object, ParseException e) {

					if (e == null) {
						mPackages = object.getList("pkg_names");
					} else {
						// On a fetch error a built-in pair of names is used, so isRoot still has
						// something to compare against.
						mPackages = new ArrayList<String>();
						mPackages.add("org.sbtools.gamehack");
						mPackages.add("com.forpda.lp");
					}
				}
			});
		}
		started = false;
	}

	public static void launch() {

		// Check initialize status
		if (initialized) {

			// With no network a toast is shown instead of opening the splash screen. Posting it
			// through runOnUiThread lets launch run from any thread, and it relies on mContext
			// being the Activity that initialize stored.
			if (!Utils.isNetworkAvailable(mContext)) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.show(mContext, R.string.error_no_connection);
					}
				});
			} else {
				Intent intent = new Intent(mContext, SplashActivity.class);
				mContext.startActivity(intent);
			}
		} else {
			throw new IllegalStateException(ERROR_INITIALIZE);
		}
	}

	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * After a reseed, later getRandom calls repeat the same sequence for the same seed; onStart
	 * seeds with the match id.
	 */
	public static void setSeed(int seed) {
		random.setSeed(seed);
	}

	/**
	 * Returns a value from 0 up to Integer.MAX_VALUE - 1.
	 */
	public static int getRandom() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * range must be positive, or Random.nextInt throws IllegalArgumentException; for example,
	 * range 6 gives 0 to 5.
	 */
	public static int getRandom(int range) {
		return random.nextInt(range);
	}

	public static boolean isStarted() {
		return started;
	}

	public static void setStarted(boolean state) {
		started = state;
	}

	public static void submitScore(long score) {

		// Check initialize status
		if (initialized) {

			// Check game start status
			if (started) {

				// The flag is cleared before the result screen opens, so a second submit or an
				// abort for the same start only shows the crash toast.
				started = false;
				Intent intent = new Intent(mContext, ResultActivity.class);
				// ResultActivity receives aborted set to false and the given long score.
				intent.putExtra("aborted", false);
				intent.putExtra("score", score);
				mContext.startActivity(intent);
			} else {

				// Game is not started or aborted
				Toast.show(mContext, R.string.error_game_crash);
			}
		} else {
			throw new IllegalStateException(ERROR_INITIALIZE);
		}
	}

	public static void abortGame() {

		// Check initialize status
		if (initialized) {

			// Check game start status
			if (started) {

				// Follows the same one-shot rule as submitScore, opening the result screen with
				// aborted true and score 0.
				started = false;
				Intent intent = new Intent(mContext, ResultActivity.class);
				intent.putExtra("score", 0);
				intent.putExtra("aborted", true);
				mContext.startActivity(intent);
			} else {

				// Game is not started or aborted
				Toast.show(mContext, R.string.error_game_crash);
			}
		} else {
			throw new IllegalStateException(ERROR_INITIALIZE);
		}
	}

	public static void findVersion(final VersionCallback callback) {

		// Check initialize status
		if (initialized) {

			if (callback != null) {
				String version = Utils.getAppVersion(mContext);
				String game_id = ContestApp.getInfo().getGameId();

				Map<String, Object> params = new HashMap<>();
				params.put("app_platform", "android");
				params.put("app_version", version);
				params.put("game_id", game_id);

				// The findUpdate cloud function gets the platform, current app version and game
				// id. A null reply becomes an empty string, so onUpdate never receives null, and
				// the error itself is not passed on.
				ParseCloud.callFunctionInBackground("findUpdate", params, new FunctionCallback<String>() {

					@Override
					public void done(String newVersion, ParseException e) {

						if (newVersion == null) {
							newVersion = "";
						}
						callback.onUpdate(newVersion);
					}
				});
			} else {
				throw new NullPointerException("VersionCallback can not be null.");
			}
		} else {
			throw new IllegalStateException(ERROR_INITIALIZE);
		}
	}

	/**
	 * Returns true at the first installed non-system package found in mPackages. For example, with
	 * two names listed and one of them installed, the loop stops at that package. Before the fetch
	 * started by initialize completes, mPackages is null and the result is false.
	 */
	public static boolean isRoot() {

		List<String> apps = AppUtils.getInstalledApps(mContext);
		boolean cheat = false;

		for (String pkg : apps) {
			if (mPackages != null && mPackages.contains(pkg)) {
				cheat = true;
				break;
			}
		}
		return cheat;
	}

	/**
	 * Marks the match running and seeds the generator with its match id before handing the match
	 * params to the host, so the host's first getRandom calls already use that seed.
	 */
	private static void onStart(MatchItem item) {
		setStarted(true);
		setSeed(item.getMatchId());
		if (mCallback != null) {
			mCallback.onContestStart(item.getParams());
		}
	}

	/**
	 * Clears the started flag first, so a later submitScore or abortGame shows the crash toast
	 * instead of a result.
	 */
	public static void onExit() {
		setStarted(false);
		if (mCallback != null) {
			mCallback.onContestExit();
		}
	}

	// ====================================================
	// Classes and constants
	// ====================================================

	public static class MatchType {
		public static final int RECHARGE = 0;
		public static final int PRACTICE = 1;
		public static final int PROMOTED = 2;
	}

	public static class EventType {

		public static final String ON_NOTIFICATION = "ON_NOTIFICATION";
		public static final String ON_MATCH_START = "ON_MATCH_START";
		public static final String ON_SCORE_SUBMIT = "ON_SCORE_SUBMIT";
		public static final String ON_MATCH_FINISH = "ON_MATCH_FINISH";
	}

	public static class ErrorType {
		public static final int REAL_AMOUNT = 0;
		public static final int VIRTUAL_AMOUNT = 1;
		public static final int UNKNOWN = 2;
		public static final int NOTHING = 3;
	}
}
