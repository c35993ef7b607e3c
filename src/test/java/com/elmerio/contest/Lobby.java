package com.elmerio.contest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.elsatra.realmoneycontest.PlayContest;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import bolts.Task;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the Parse SDK's callbacks, following started screens, players.
 */
public final class Lobby {

	public static final String GAME_ID = "YOUR_GAME_ID";
	public static final String PLAYER = "9876543210";
	public static final String DISABLED = "9876543211";
	public static final String PASSWORD = "secret1";

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until no Parse call is running and no answer waits, so that none reaches a later test's screens. */
	public static void finishCalls() throws Exception {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) field(Class.forName("com.parse.ParseRequest"), "NETWORK_EXECUTOR").get(null);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
		int[] quiet = {0};
		waitUntil(() -> {
			boolean idle = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && tasks.getActiveCount() == 0
					&& tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	/** Builds the next screen of this type that this one started, passing over others. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		waitUntil(() -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (type.getName().equals(intent.getComponent().getClassName())) {
					next[0] = intent;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Signs up a new player with a random mobile number, as the current user. */
	public static ParseUser newPlayer() throws ParseException {
		ParseUser.logOut();
		String mobile = "7" + (100000000 + new Random().nextInt(899999999));
		ParseUser user = new ParseUser();
		user.setUsername(mobile);
		user.setPassword(PASSWORD);
		user.put("mobile", Long.parseLong(mobile));
		user.put("first_name", "Tester");
		user.signUp();
		return user;
	}

	/** The game's info with this build type and payment provider, less one extra if named. */
	public static ContestInfo info(final ContestInfo.BuildType type, final ContestInfo.PaymentType payment, final String missing) {
		return info(type, payment, missing, GAME_ID);
	}

	/** From here on the app plays the game with this id: the last ContestApp built gives the info. */
	public static void useGame(String gameId) {
		new ContestApp(info(ContestInfo.BuildType.PRODUCTION, ContestInfo.PaymentType.GAME9, null, gameId));
	}

	private static ContestInfo info(final ContestInfo.BuildType type, final ContestInfo.PaymentType payment, final String missing,
			final String gameId) {
		return new ContestInfo() {
			public BuildType getBuildType() { return type; }
			public String getGameId() { return gameId; }
			public String getActivity() { return PlayContest.class.getName(); }
			public Map<String, Object> getExtras() {
				Map<String, Object> extras = new HashMap<>();
				extras.put(ConfigKey.MSG_RCG_MATCH, "recharge");
				extras.put(ConfigKey.MSG_PRT_MATCH, "practice");
				extras.put(ConfigKey.PAYMENT_TYPE, payment);
				extras.remove(missing);
				return extras;
			}
		};
	}

	/** A new process in which the game's screen has started. */
	public static PlayContest startGame() throws Exception {
		newProcess();
		return Robolectric.buildActivity(PlayContest.class).setup().get();
	}

	/** Lets the next game screen initialize the contest again, as a new process would. */
	public static void newProcess() throws Exception {
		field(Contest.class, "initialized").set(null, false);
		UserInfo.instance().setLanguageChanged(false);
		ParseUser.logOut();
	}

	/** Pulls to refresh, as a swipe down would. */
	public static void pull(SwipeRefreshLayout layout) throws Exception {
		((SwipeRefreshLayout.OnRefreshListener) field(layout.getClass(), "mListener").get(layout)).onRefresh();
	}

	/** A field of the type, open to the tests whatever its access. */
	public static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Calls a cloud function as the current user; an answer in JSON is parsed. */
	public static JSONObject call(String function, Object... params) throws Exception {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
		Object result = ParseCloud.callFunction(function, map);
		return result instanceof String && ((String) result).startsWith("{") ? new JSONObject((String) result) : null;
	}

	/** The current player opens a new match of the tournament (joining every older open one first) and plays it. */
	public static int playNewMatch(String tourn, int score) throws Exception {
		for (int tries = 0; tries < 100; tries++) {
			JSONObject found = call("findMatch", "game_id", GAME_ID, "tourn_id", tourn, "is_root", false);
			if (found.getString("OPPONENT_ID").isEmpty()) {
				int id = found.getInt("MATCH_ID");
				call("onMatchStart", "match_id", id);
				call("SubmitFinalScore", "match_id", id, "score", score, "is_aborted", false);
				return id;
			}
		}
		throw new AssertionError("no new match");
	}

	public static ParseUser logIn(String mobile) throws ParseException {
		ParseUser.logOut();
		return ParseUser.logIn(mobile, PASSWORD);
	}
}
