/*
 * Robolectric tests that drive HomeActivity's match list, the TimerDialog that starts a match,
 * PlayContest's score and abort calls, ResultActivity, result pushes to NotifyActivity and the
 * root check in Contest. Lobby supplies the players, the server calls and the waiting. Each test
 * begins with the PlayContest that Lobby.startGame returns in the @Before method and ends with
 * Lobby.finishCalls. home(int) stores controller and home in fields that matches(), play and the
 * lifecycle steps read, so it must run before them. A practice match flows from a fresh player
 * through home(1), play, Begin on the timer, Contest started and submitScore, to the
 * ResultActivity that result() looks up from the game.
 */
package com.elmerio.contest.activities;

import static com.elmerio.contest.Lobby.next;
import static com.elmerio.contest.Lobby.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elmerio.contest.AppUtils;
import com.elmerio.contest.Contest;
import com.elmerio.contest.Lobby;
import com.elmerio.contest.MatchItem;
import com.elmerio.contest.PromoItem;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.ui.CustomDialog;
import com.elmerio.ui.TimerDialog;
import com.elsatra.realmoneycontest.PlayContest;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Home, a match from play to result, pushes and the cheat check. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	/**
	 * Robolectric's application context; string lookups, shared preferences and push broadcasts
	 * all go through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set before every test; result() passes it to Lobby.next so the ResultActivity is found as
	 * started from the game.
	 */
	private PlayContest game;

	@Before
	public void startGame() throws Exception {
		game = Lobby.startGame();
	}

	@After
	public void finishCalls() throws Exception {
		Lobby.finishCalls();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Set by home(int), and directly by one test; matches() dereferences it, so it is null until
	 * one of those runs.
	 */
	private HomeActivity home;

	private MatchAdapter matches() {
		// The adapter is read fresh on each call, so waits that poll matches() see reloads.
		return (MatchAdapter) ((ExpandableListView) home.findViewById(R.id.listview)).getExpandableListAdapter();
	}

	/**
	 * Kept so tests can send new intents to the same home or run pause, resume and destroy on it.
	 */
	private ActivityController<HomeActivity> controller;

	private HomeActivity home(int groups) {
		// setup() runs create, start and resume. Callers pass 1 for a fresh player, 2 once
		// practice_match is set, and 3 for PLAYER with first_match off.
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		// Waits for the exact count, so the helper keeps waiting if the list settles on a
		// different number of groups.
		waitUntil(() -> matches().getGroupCount() == groups);
		return home;
	}

	/** Clicks play on the first match of the group with this title. */
	private void play(HomeActivity home, int title) {
		MatchAdapter adapter = matches();
		// The first item of the titled group. It is matched below by identity (==), not equality,
		// to find its group position.
		MatchItem item = (MatchItem) adapter.getItems(text(title)).get(0);
		ExpandableListView list = home.findViewById(R.id.listview);
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Empty groups are skipped so getChild(g, 0) is never asked for a missing child. If no
			// group starts with the item, nothing is clicked.
			if (adapter.getChildrenCount(g) > 0 && adapter.getChild(g, 0) == item) {
				// A fresh child view is built (null convertView), and its play button is clicked
				// as if shown on screen.
				adapter.getChildView(g, 0, false, null, list).findViewById(R.id.btn_play).performClick();
				return;
			}
		}
	}

	private static TimerDialog timer() {
		// The latest dialog must be both a TimerDialog and showing, so an older dialog that is
		// still open does not satisfy the wait.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimerDialog && ShadowDialog.getLatestDialog().isShowing());
		return (TimerDialog) ShadowDialog.getLatestDialog();
	}

	/** Another player opens a new match of the tournament and plays it with this score. */
	private static void opponentPlays(String tourn, int score) throws Exception {
		// Used before startPracticeMatch. That helper's own newPlayer call gives the test a second
		// player, who then meets this score.
		Lobby.newPlayer();
		Lobby.playNewMatch(tourn, score);
	}

	/** A new player starts a practice match from home with Begin. */
	private HomeActivity startPracticeMatch() throws Exception {
		Lobby.newPlayer();
		HomeActivity home = home(1);
		play(home, R.string.title_practice);
		timer().findViewById(R.id.btn_begin).performClick();
		// The Begin click must have queued a PlayContest start intent. Popping it here leaves
		// later getNextStartedActivity calls clear of it.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayContest.class.getName(), started.getComponent().getClassName());
		// Masking with the flag checks only REORDER_TO_FRONT, so other flags on the intent do not
		// matter.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Returns only after Contest reports the match as started, which every scoring test relies
		// on.
		waitUntil(Contest::isStarted);
		return home;
	}

	private ResultActivity result() {
		return next(game, ResultActivity.class);
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsMatchesStatsDrawerAndPicture() throws Exception {
		ParseUser player = Lobby.logIn(Lobby.PLAYER);
		// Written before home is built so that HomeActivity reads first_match as false.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_match", false).commit();
		HomeActivity home = home(3);
		// Expects two practice items, and a Bike Racing promo as the first item of the more-games
		// group.
		assertEquals(2, matches().getItems(text(R.string.title_practice)).size());
		assertEquals("Bike Racing", ((PromoItem) matches().getItems(text(R.string.more_games)).get(0)).getName());

		// The coin count is fetched from the server, and the header is awaited until it shows that
		// same number.
		int coins = player.fetch().getInt("virtual_amount");
		waitUntil(() -> shown(home, R.id.text_coins).equals(String.valueOf(coins)));
		assertEquals("Ravi", shown(home, R.id.text_name));
		assertEquals(Lobby.PLAYER, shown(home, R.id.text_mobile));
		// The picture is expected in the app's files directory under the name of the user's
		// ParseFile.
		File picture = new File(home.getFilesDir(), player.getParseFile("picture").getName());
		waitUntil(picture::exists);

		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Waits until the installation is saved, not dirty and with an object id, before checking
		// its user_id and referrer fields.
		waitUntil(() -> !installation.isDirty() && installation.getObjectId() != null);
		assertEquals(player.getObjectId(), installation.getParseUser("user_id").getObjectId());
		assertEquals("9GAME", installation.getString("referrer"));
	}

	/** Home's game info as a new process holds it: none read yet. */
	private static void noGameInfoYet() throws Exception {
		// These are static, so they may still hold what an earlier test loaded. Setting mRecharges
		// to null and emptying mRechargeItems makes home start without them.
		Lobby.field(HomeActivity.class, "mRecharges").set(null, null);
		((List<?>) Lobby.field(HomeActivity.class, "mRechargeItems").get(null)).clear();
	}

	@Test
	public void aGameWithoutTournamentsLeavesNothingWaiting() throws Exception {
		Lobby.useGame("no-such-game");
		noGameInfoYet();
		Lobby.logIn(Lobby.PLAYER);
		// Built directly rather than through home(int), because a game with no tournaments never
		// reaches a group count to wait for.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Lobby.finishCalls();
		// After the calls finish, the latest dialog, taken to be home's progress dialog, must be
		// closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());

		home.onDrawerItemSelected(HomeActivity.Menu.WITHDRAW);
		// WITHDRAW must not open another dialog; the latest dialog is still the same object.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void promosKeepTheirGroupAfterTheMatchesReload() throws Exception {
		Lobby.useGame("NEW_GAME");
		Lobby.logIn(Lobby.PLAYER);
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_match", false).commit();
		home(3);
		// Simulates returning from a finished first match. pause and resume then make home reload
		// its matches.
		controller.newIntent(new Intent(app, HomeActivity.class).putExtra("game_event", "ON_MATCH_FINISH").putExtra("first_match", true));
		Lobby.finishCalls();
		controller.pause().resume();  // the next promo
		assertEquals(3, matches().getGroupCount());
		// Group 1 must still start with a match and group 2 with a promo, so promos stay in their
		// own group after the reload.
		assertTrue(matches().getChild(1, 0) instanceof MatchItem);
		assertTrue(matches().getChild(2, 0) instanceof PromoItem);
	}

	@Test
	public void disabledAccountIsLoggedOut() throws Exception {
		Lobby.logIn(Lobby.DISABLED);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home must hand the disabled account to SigninActivity, show the disabled toast and clear
		// the current user.
		next(home, SigninActivity.class);
		assertEquals(text(R.string.error_account_disabled), ShadowToast.getTextOfLatestToast());
		assertNull(ParseUser.getCurrentUser());
	}

	@Test
	public void beginStartsTheMatchWithItsSeed() throws Exception {
		HomeActivity home = startPracticeMatch();
		MatchItem match = UserInfo.instance().getMatchItem();
		assertTrue(match.getMatchId() > 0);
		// Expects 90 coins once the match has begun, meaning the entry has already been taken from
		// the balance.
		assertEquals(90, ParseUser.getCurrentUser().fetch().getInt("virtual_amount"));

		// The same match id gives the same numbers.
		int[] first = {PlayContest.getRandom(), PlayContest.getRandom(), PlayContest.getRandom()};
		// Reseeding with the match id must replay the first three draws. So PlayContest's numbers
		// depend only on that id.
		Contest.setSeed(match.getMatchId());
		assertEquals(first[0], PlayContest.getRandom());
		assertEquals(first[1], PlayContest.getRandom());
		assertEquals(first[2], PlayContest.getRandom());
		// Starting the game must not finish home.
		assertFalse(home.isFinishing());
	}

	@Test
	public void cancelCallsMatchCancel() throws Exception {
		Lobby.newPlayer();
		HomeActivity home = home(1);
		play(home, R.string.title_practice);
		TimerDialog timer = timer();
		assertEquals(text(R.string.starting_match), shown(timer.findViewById(R.id.text_title)));
		// The timer dialog shows a reward of 18 for a practice match.
		assertEquals("18", shown(timer.getRewardView()));
		// Waits until the countdown reads 29, so Cancel is pressed while the timer is running.
		waitUntil(() -> shown(timer.findViewById(R.id.text_timer)).equals("29"));
		timer.findViewById(R.id.btn_cancel).performClick();
		assertFalse(timer.isShowing());
		// Whether the player opened the match or joined one, it no longer holds them.
		ParseUser me = ParseUser.getCurrentUser();
		// Polls the server until no match has this player as player2 and none has them as an
		// uncancelled player1. A ParseException counts as not yet.
		waitUntil(() -> {
			try {
				return ParseQuery.getQuery("Matches").whereEqualTo("player2", me).count() == 0
						&& ParseQuery.getQuery("Matches").whereEqualTo("player1", me).whereEqualTo("cancelled", false).count() == 0;
			} catch (ParseException e) {
				return false;
			}
		});
		assertFalse(Contest.isStarted());
	}

	@Test
	public void leavingHomeStopsTheMatchTimer() throws Exception {
		Lobby.newPlayer();
		play(home(1), R.string.title_practice);
		timer();
		// Takes home through destroy, then reads its private timer by reflection from the home
		// field that home(1) set.
		controller.pause().stop().destroy();
		Timer timer = (Timer) Lobby.field(HomeActivity.class, "timer").get(home);
		// java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
		// this proves destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}

	@Test
	public void findMatchErrorsTakeTheirBranches() throws Exception {
		ParseUser player = Lobby.newPlayer();
		player.put("practice_match", true);
		// Five coins: too few for the recharge match below and for the practice entry.
		player.put("virtual_amount", 5);
		player.save();
		HomeActivity home = home(2);

		play(home, R.string.title_recharge);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The CustomDialog's title is read through its decor view; button1 must be Cancel.
		assertEquals(text(R.string.title_insufficient_amount), shown(dialog.getWindow().getDecorView().findViewById(R.id.text_title)));
		assertEquals(text(R.string.action_cancel), ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
		dialog.findViewById(R.id.button2).performClick();
		// button2 must move home's pager to tab 3.
		assertEquals(3, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

		((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
		play(home, R.string.title_practice);
		waitUntil(() -> text(R.string.error_no_coins).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

		ParseObject gone = new ParseObject("Tournaments");
		gone.setObjectId("no-such-tournament");
		MatchItem item = new MatchItem();
		item.setObject(gone);
		// A tournament id the server does not know must end in the unknown-error toast.
		home.onPlayClick(item);
		waitUntil(() -> text(R.string.error_unknown).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void askingForMoneyWithoutPayListsOffersOnlyCancel() throws Exception {
		Lobby.useGame("NEW_GAME");
		// With NEW_GAME and no game info loaded, the insufficient-amount dialog must offer only
		// Cancel on button1.
		noGameInfoYet();
		ParseUser player = Lobby.newPlayer();
		player.put("practice_match", true);
		player.save();
		play(home(2), R.string.title_recharge);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals(text(R.string.action_cancel), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button1)).getText().toString());
	}

	private static String shown(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void scoreWaitsThenWinsAgainstAPlayedMatch() throws Exception {
		opponentPlays("practice1", 10);
		startPracticeMatch();
		// Scores 42 against the opponent's 10. The status is expected at index 2 of match_status,
		// with a reward of "18.0".
		PlayContest.submitScore(42);
		ResultActivity result = result();
		waitUntil(() -> result.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		assertEquals(app.getResources().getStringArray(R.array.match_status)[2], shown(result, R.id.text_title));
		assertEquals("42", shown(result, R.id.score_player1));
		assertEquals("10", shown(result, R.id.score_player2));
		assertEquals("18.0", shown(result, R.id.text_reward));
		// 90 after the entry, plus the 18 reward, gives 108 on the server.
		assertEquals(90 + 18, ParseUser.getCurrentUser().fetch().getInt("virtual_amount"));

		result.findViewById(R.id.btn_next).performClick();
		// Next must send home an ON_MATCH_FINISH event with first_match true.
		Intent home = shadowOf(result).getNextStartedActivity();
		assertEquals("ON_MATCH_FINISH", home.getStringExtra("game_event"));
		assertTrue(home.getBooleanExtra("first_match", false));
	}

	@Test
	public void scoreWithoutAnOpponentWaitsAndShowsThePendingPopup() throws Exception {
		ParseUser player = Lobby.newPlayer();
		player.put("practice_match", true);
		player.save();
		// Every open match of practice2 gets a second player first, so this one waits.
		for (int i = 0; i < 100; i++) {
			JSONObject found = Lobby.call("findMatch", "game_id", Lobby.GAME_ID, "tourn_id", "practice2", "is_root", false);
			if (found.getString("OPPONENT_ID").isEmpty()) {
				Lobby.call("matchCancel", "match_id", found.getInt("MATCH_ID"));
				break;
			}
		}
		HomeActivity home = home(2);
		// Index 1 of the practice group is the practice2 tournament that the loop emptied.
		MatchItem item = (MatchItem) matches().getItems(text(R.string.title_practice)).get(1);
		home.onPlayClick(item);
		timer().findViewById(R.id.btn_begin).performClick();
		waitUntil(Contest::isStarted);
		PlayContest.submitScore(7);
		ResultActivity result = result();
		waitUntil(() -> result.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		// A waiting result shows index 1 of match_status, "?" as the reward and a CustomDialog
		// popup.
		assertEquals(app.getResources().getStringArray(R.array.match_status)[1], shown(result, R.id.text_title));
		assertEquals("?", shown(result, R.id.text_reward));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);

		result.findViewById(R.id.btn_play).performClick();
		// Play from the result must send home an ON_MATCH_START event.
		assertEquals("ON_MATCH_START", shadowOf(result).getNextStartedActivity().getStringExtra("game_event"));
	}

	@Test
	public void resultEventsBringHomeBack() throws Exception {
		HomeActivity home = startPracticeMatch();
		Intent next = new Intent(app, HomeActivity.class).putExtra("game_event", "ON_MATCH_FINISH").putExtra("first_match", false);
		controller.newIntent(next);
		// ON_MATCH_FINISH with first_match false must move home to tab 1. The wait then ends when
		// history has items or has stopped fetching.
		assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		waitUntil(() -> HomeActivity.mHistoryAdapter.hasItems() || !HomeActivity.mHistoryAdapter.isFetching());

		controller.newIntent(new Intent(app, HomeActivity.class).putExtra("game_event", "ON_MATCH_START"));
		// ON_MATCH_START on the same home must open the timer dialog again.
		timer();
	}

	@Test
	public void abortShowsTheResultMarkedAborted() throws Exception {
		// A score sent with no match started must give the game-crash toast.
		PlayContest.submitScore(5);
		waitUntil(() -> text(R.string.error_game_crash).equals(ShadowToast.getTextOfLatestToast()));

		startPracticeMatch();
		PlayContest.abortGame(3);
		ResultActivity result = result();
		waitUntil(() -> result.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		// Which side shows ABORTED depends on whether this player is player1 or player2 of the
		// match, so either side is accepted.
		assertTrue(shown(result, R.id.score_player1).equals("ABORTED") || shown(result, R.id.score_player2).equals("ABORTED"));
		assertFalse(Contest.isStarted());
	}

	@Test
	public void aRefusedScoreGoesHomeWithAMessage() throws Exception {
		startPracticeMatch();
		// Id -1 makes the server refuse the score. The result must then finish, toast the unknown
		// error and send ON_MATCH_FINISH.
		UserInfo.instance().getMatchItem().setMatchId(-1);  // a match that the server does not know
		PlayContest.submitScore(5);
		ResultActivity result = result();
		waitUntil(result::isFinishing);
		assertEquals(text(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
		assertEquals("ON_MATCH_FINISH", shadowOf(result).getNextStartedActivity().getStringExtra("game_event"));
	}

	private static Intent push(String pkg, String data) {
		Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage(pkg);
		// With null data the extra is left off, to test a push that carries no payload.
		if (data != null) intent.putExtra("com.parse.Data", data);
		return intent;
	}

	@Test
	public void resultPushOpensTheNotifyScreenWhileHomeIsVisible() throws Exception {
		Lobby.logIn(Lobby.PLAYER);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// A full result payload; the notify screen is expected to show index 3 of match_status,
		// Ravi and "10.0" from it.
		String response = "{\"status\":2,\"match_type\":0,\"reward\":10,\"name_1\":\"Ravi\",\"name_2\":\"Amit\",\"score_1\":30,"
				+ "\"score_2\":45,\"picture1\":\"\",\"picture2\":\"\",\"is_aborted_1\":false,\"is_aborted_2\":false}";
		String data = new JSONObject().put("alert", "Result").put("response", response).toString();

		// A push for another package and one of ours without data must both be ignored.
		app.sendBroadcast(push("com.other.game", data));
		app.sendBroadcast(push(app.getPackageName(), null));
		// The condition already holds, so this is only one pass of Lobby.waitUntil before the
		// started intents are checked.
		waitUntil(() -> true);
		Intent started;
		// Drains every started intent; none may be NotifyActivity.
		while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			assertFalse(started.getComponent().getClassName().equals(NotifyActivity.class.getName()));
		}

		app.sendBroadcast(push(app.getPackageName(), data));
		// The same payload for our own package must open NotifyActivity, and Continue must then
		// reach home with ON_MATCH_FINISH.
		NotifyActivity notify = next(controller.get(), NotifyActivity.class);
		assertEquals(app.getResources().getStringArray(R.array.match_status)[3], shown(notify, R.id.text_title));
		assertEquals("Ravi", shown(notify, R.id.text_player1));
		assertEquals("10.0", shown(notify, R.id.text_reward1));
		notify.findViewById(R.id.btn_continue).performClick();
		assertEquals("ON_MATCH_FINISH", next(notify, HomeActivity.class).getIntent().getStringExtra("game_event"));

		// Once home is paused, the same push must no longer open NotifyActivity.
		controller.pause();
		app.sendBroadcast(push(app.getPackageName(), data));
		waitUntil(() -> true);
		while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			assertFalse(started.getComponent().getClassName().equals(NotifyActivity.class.getName()));
		}
	}

	@Test
	public void cheatCheckFindsListedPackagesAndReachesTheServer() throws Exception {
		assertFalse(Contest.isRoot());
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.engine";
		cheat.applicationInfo = new android.content.pm.ApplicationInfo();
		cheat.applicationInfo.packageName = cheat.packageName;
		// Installing this package must turn the root flag on, and the wait below depends on that.
		shadowOf(app.getPackageManager()).installPackage(cheat);
		waitUntil(Contest::isRoot);
		assertTrue(AppUtils.getInstalledApps(app).contains("com.cheat.engine"));
		// Robolectric's process list includes the app itself, while the running-apps list is
		// expected to be empty.
		assertTrue(AppUtils.getRunningProcesses(app).contains(app.getPackageName()));
		assertTrue(AppUtils.getRunningApps(app).isEmpty());

		startPracticeMatch();
		PlayContest.submitScore(1);
		ResultActivity result = result();
		waitUntil(() -> result.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		ParseObject match = ParseQuery.getQuery("Matches").whereEqualTo("match_id", UserInfo.instance().getMatchItem().getMatchId()).getFirst();
		// The root flag is stored per side, so the player slot decides whether is_root1 or
		// is_root2 must be true.
		boolean mine1 = match.getParseUser("player1").getObjectId().equals(ParseUser.getCurrentUser().getObjectId());
		assertTrue(match.getBoolean(mine1 ? "is_root1" : "is_root2"));
	}
}
