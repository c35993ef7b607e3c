/*
 * Robolectric tests of the app's start and of PlayContest, the game's screen. They check that
 * start-up subscribes the Parse installation to the PRODUCTION channel and refuses info that lacks
 * a push-message key. They check that the screen goes immersive, registers itself with Contest,
 * and offers an update only for older version names. They also check that StartGame, ParseManager
 * and DiscoveryItem act only once a screen exists. Static state in Contest, ParseManager and
 * DiscoveryItem outlives a single test, so some tests clear it by reflection first, and JUnit runs
 * every test between Lobby.newProcess and Lobby.finishCalls.
 */
package com.elsatra.realmoneycontest;

import static com.elmerio.contest.Lobby.next;
import static com.elmerio.contest.Lobby.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmerio.contest.Contest;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.ContestInfo;
import com.elmerio.contest.ContestService;
import com.elmerio.contest.Lobby;
import com.elmerio.contest.R;
import com.elmerio.contest.activities.LanguageActivity;
import com.elmerio.contest.activities.SplashActivity;
import com.elmerio.ninegames.DiscoveryItem;
import com.elsatra.social.ParseManager;
import com.facebook.FacebookSdk;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The app and the game's screen, as the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * The Robolectric application, used for its package manager, its connectivity service and its
	 * strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		Lobby.newProcess();
	}

	@After
	public void finishCalls() throws Exception {
		Lobby.finishCalls();
	}

	/**
	 * Sets the field to null with no instance, so name must be a static field of type; the tests
	 * use it on mActivity fields so that the calls that follow find no activity.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Lobby.field(type, name).set(null, null);
	}

	@Test
	public void appStartSubscribesTheBuildTypesChannel() {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Waits until the installation lists PRODUCTION in its channels, has an object id and
		// holds no unsaved changes, so the subscription has been saved and not only set locally.
		waitUntil(() -> installation.getList("channels") != null && installation.getList("channels").contains("PRODUCTION")
				&& installation.getObjectId() != null && !installation.isDirty());
		assertEquals(ContestInfo.BuildType.PRODUCTION, ContestApp.getInfo().getBuildType());
	}

	/** An application whose info lacks one of the push messages. */
	public static class Incomplete extends ContestApp {
		public Incomplete(String missing) {
			super(Lobby.info(ContestInfo.BuildType.PRODUCTION, ContestInfo.PaymentType.GAME9, missing));
			// This application is built by hand rather than by Robolectric, so it is given the
			// test context as its base before onCreate needs one.
			attachBaseContext(RuntimeEnvironment.getApplication());
		}
	}

	@Test
	public void appStartRefusesAnInfoWithoutThePushMessages() {
		// Each missing key is tried on its own and gives its own NullPointerException naming that
		// key.
		assertEquals("You must provide MSG_RCG_MATCH value in extras",
				assertThrows(NullPointerException.class, () -> new Incomplete("MSG_RCG_MATCH").onCreate()).getMessage());
		assertEquals("You must provide MSG_PRT_MATCH value in extras",
				assertThrows(NullPointerException.class, () -> new Incomplete("MSG_PRT_MATCH").onCreate()).getMessage());
	}

	@Test
	public void gameScreenStartsImmersiveWithItsHelpersAndNoUpdate() {
		// setup() takes the screen through create, start and resume, so everything its start-up
		// does has run before the checks.
		ActivityController<PlayContest> screen = Robolectric.buildActivity(PlayContest.class).setup();
		PlayContest game = screen.get();
		int flags = game.getWindow().getDecorView().getSystemUiVisibility();
		// Both flags must be set, not just one of them.
		assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0 && (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertTrue(FacebookSdk.isInitialized());
		// The screen registers itself as Contest's context.
		assertEquals(game, Contest.getAppContext());
		waitUntil(() -> true);
		// The package's own version name raises no update dialog, unlike the older names that
		// gameOfVersion uses.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Recreated, as on rotation: the new screen gets the lobby's launches and callbacks.
		PlayContest again = screen.recreate().get();
		// After recreation, Contest holds the new screen as both its context and its callback, so
		// calls no longer go to the destroyed screen.
		assertEquals(again, Contest.getAppContext());
		assertEquals(again, Contest.mCallback);
	}

	private PlayContest gameOfVersion(String version) {
		// The version name is changed in Robolectric's package info before the screen is built,
		// because the screen reads it while starting. The helper then waits for the update dialog,
		// so it suits only versions that raise one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		PlayContest game = Robolectric.buildActivity(PlayContest.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return game;
	}

	@Test
	public void anOlderVersionOffersTheUpdate() {
		PlayContest game = gameOfVersion("1.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's work finish before the started activity and the
		// finishing state are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent update = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// The positive button opens the store page for this package and closes the game.
		assertEquals("market://details?id=com.elsatra.realmoneycontest", update.getDataString());
		assertTrue(game.isFinishing());

		game = gameOfVersion("1.1");
		// The negative button also closes the game, but it opens nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void startGameOpensTheLobbyOnlyWithANetwork() {
		// Before any PlayContest exists, launch throws, so the screen's creation is what
		// initializes Contest.
		assertEquals("You must need to call initialize() method first.",
				assertThrows(IllegalStateException.class, Contest::launch).getMessage());

		PlayContest game = Robolectric.buildActivity(PlayContest.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is kept so it can be restored later, then cleared so the device acts
		// as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		PlayContest.StartGame();
		// Offline, StartGame only shows the no-connection toast and starts no screen.
		assertEquals(app.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		PlayContest.StartGame();
		next(game, SplashActivity.class);
	}

	@Test
	public void updateUrlOpensOnlyAfterInitialize() throws Exception {
		// With mActivity cleared, neither call has a screen to start from, and nothing reaches the
		// application either.
		clear(ParseManager.class, "mActivity");
		ParseManager.checkInitialDataFromCloud("http://localhost/update");
		ParseManager.OpenUpdateURL("http://localhost/update");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		PlayContest game = Robolectric.buildActivity(PlayContest.class).setup().get();
		ParseManager.OpenUpdateURL("http://localhost/update");
		// Once a screen exists, the URL becomes the data of an intent started from that screen.
		assertEquals("http://localhost/update", shadowOf(game).getNextStartedActivity().getDataString());
	}

	/**
	 * Looks only at direct children of the content frame for a TextView reading "9Games" and gives
	 * null when there is none; contentEquals compares the CharSequence text without converting it.
	 */
	private static View entryPoint(Activity game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof TextView && "9Games".contentEquals(((TextView) child).getText())) return child;
		}
		return null;
	}

	@Test
	public void discoveryItemShowsAndHidesTheEntryPointAndPopups() throws Exception {
		// With no activity set, starting the item and showing the popup must not fail.
		clear(DiscoveryItem.class, "mActivity");
		DiscoveryItem.startDiscoveryItem();
		DiscoveryItem.show9GameAdPopup();

		PlayContest game = Robolectric.buildActivity(PlayContest.class).setup().get();
		DiscoveryItem.startDiscoveryItem();
		// Once a screen exists, the label is added to it; after the popup shows, stopping the item
		// removes the label again.
		waitUntil(() -> entryPoint(game) != null);
		DiscoveryItem.setDiscoveryItemPos();
		DiscoveryItem.show9GameAdPopup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		DiscoveryItem.stopDiscoveryItem();
		waitUntil(() -> entryPoint(game) == null);
	}

	/** The same game built for development. */
	public static class DevelopmentGame extends ContestApp {
		public DevelopmentGame() {
			// A null missing key gives a complete info, unlike Incomplete.
			super(Lobby.info(ContestInfo.BuildType.DEVELOPMENT, ContestInfo.PaymentType.GAME9, null));
		}
	}

	@Test
	@Config(application = DevelopmentGame.class)
	public void developmentStickerRunsWhileAScreenIsInFront() {
		ActivityController<LanguageActivity> screen = Robolectric.buildActivity(LanguageActivity.class).setup();
		// In development, a screen in front starts ContestService, and pausing that screen stops
		// the service.
		assertEquals(ContestService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		screen.pause();
		assertEquals(ContestService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void productionNeverStartsTheSticker() {
		Robolectric.buildActivity(LanguageActivity.class).setup().pause();
		// With the manifest's production application, neither starting nor pausing a screen starts
		// a service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(RuntimeEnvironment.getApplication() instanceof DevelopmentGame);
	}
}
