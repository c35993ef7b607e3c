/*
 * Robolectric tests of how a player reaches the home screen through the Parse SDK: the
 * first-launch language choice, the splash buttons, a saved session, sign-in checks and server
 * answers, guest entry, the forgot-password request, sign-up, and the home menu's language and
 * log-out items. Before each test the contest flag, language flag and Parse user are reset, and
 * after it every Parse call is waited out. Screens are followed through Lobby.next, and server
 * outcomes are awaited by polling toast texts with waitUntil, since the answers arrive on
 * background threads.
 */
package com.elmerio.contest.activities;

import static com.elmerio.contest.Lobby.next;
import static com.elmerio.contest.Lobby.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elmerio.contest.Contest;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.Lobby;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elsatra.realmoneycontest.PlayContest;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Getting into the lobby. */
@RunWith(RobolectricTestRunner.class)
public class GettingInTest {

	/**
	 * The Robolectric application, used for shared preferences and to resolve the strings the
	 * tests expect.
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

	private void notFirstLaunch() {
		// Marks the app as already launched; commit writes synchronously, so the flag is in place
		// before a splash built next reads it. The first test leaves it unset and goes through the
		// language screen.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return app.getString(id);
	}

	@Test
	public void firstLaunchChoosesTheLanguageThenEntersAsGuest() {
		// Contest.getAppContext() is cast to Activity below, so the game screen is built first and
		// the splash is then looked for among the activities it started.
		Robolectric.buildActivity(PlayContest.class).setup();
		PlayContest.StartGame();
		SplashActivity splash = next((Activity) Contest.getAppContext(), SplashActivity.class);
		// On a first launch the splash is expected to open the language screen before sign-in.
		LanguageActivity language = next(splash, LanguageActivity.class);

		language.findViewById(R.id.action_lang_hi).performClick();
		// Choosing Hindi must finish the screen, switch the default locale and save "hi" under the
		// language preference.
		assertTrue(language.isFinishing());
		assertEquals("hi", Locale.getDefault().getLanguage());
		assertEquals("hi", app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getString("language", ""));

		// Hands back a cancelled result for the activity the splash started for a result, which
		// lets the splash carry on to sign-in.
		shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		SigninActivity signin = next(splash, SigninActivity.class);
		// No sign-in or sign-up choice was made, so the entry must be as a guest, and the Parse
		// user created for it must carry is_guest.
		assertTrue(UserInfo.instance().isGuest());
		next(signin, HomeActivity.class);
		assertTrue(ParseUser.getCurrentUser().getBoolean("is_guest"));
	}

	@Test
	public void splashOffersSignUpSignInAndGuest() {
		notFirstLaunch();
		// Each choice uses a freshly built splash, so its started-activity queue holds only that
		// click's intent.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.action_sign_up).performClick();
		next(splash, SignupActivity.class);

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.action_sign_in).performClick();
		// Sign-in clears the guest flag and guest sets it; both open SigninActivity, so the flag
		// is the only thing that tells the two choices apart.
		assertFalse(UserInfo.instance().isGuest());
		assertEquals(SigninActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.action_guest).performClick();
		assertTrue(UserInfo.instance().isGuest());
		assertEquals(SigninActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Back on the splash must clear the started flag set just before.
		Contest.setStarted(true);
		splash.onBackPressed();
		assertFalse(Contest.isStarted());
	}

	@Test
	public void savedSessionGoesStraightHome() throws Exception {
		notFirstLaunch();
		// A logged-in Parse user plus first_launch false makes the splash go straight to home and
		// finish itself.
		Lobby.logIn(Lobby.PLAYER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Opens sign-in with the login_user extra, fills both fields and clicks; callers read the
	 * field errors from the returned screen or follow it to home.
	 */
	private SigninActivity signIn(String mobile, String password) {
		Intent intent = new Intent(app, SigninActivity.class).putExtra("login_user", "login_user");
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
		((EditText) signin.findViewById(R.id.mobile)).setText(mobile);
		((EditText) signin.findViewById(R.id.password)).setText(password);
		signin.findViewById(R.id.action_sign_in).performClick();
		return signin;
	}

	private static CharSequence error(Activity activity, int id) {
		// Returns the EditText's error, null when the field carries none.
		return ((EditText) activity.findViewById(id)).getError();
	}

	@Test
	public void signInChecksEachField() {
		// As exercised: an empty mobile is required and five digits are invalid; an empty password
		// is required, and both 4 and 17 characters are rejected, while the 7-character
		// Lobby.PASSWORD is accepted in the next test.
		assertEquals(text(R.string.error_field_required), error(signIn("", "secret1"), R.id.mobile));
		assertEquals(text(R.string.error_invalid_mobile), error(signIn("98765", "secret1"), R.id.mobile));
		assertEquals(text(R.string.error_field_required), error(signIn(Lobby.PLAYER, ""), R.id.password));
		assertEquals(text(R.string.error_invalid_password), error(signIn(Lobby.PLAYER, "abcd"), R.id.password));
		assertEquals(text(R.string.error_invalid_password), error(signIn(Lobby.PLAYER, "abcdefghijklmnopq"), R.id.password));
		// Field errors must be the only feedback here; none of these attempts may raise a toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void signInWithWrongOrDisabledOrGoodCredentials() {
		signIn(Lobby.PLAYER, "wrong-password");
		// Server answers come back asynchronously, so each outcome is awaited as its toast text.
		waitUntil(() -> text(R.string.error_login_fail).equals(toast()));

		signIn(Lobby.DISABLED, Lobby.PASSWORD);
		waitUntil(() -> text(R.string.error_account_disabled).equals(toast()));
		// A disabled account must leave nobody logged in.
		assertNull(ParseUser.getCurrentUser());

		// Only good credentials lead on to HomeActivity, with the player as the current user.
		next(signIn(Lobby.PLAYER, Lobby.PASSWORD), HomeActivity.class);
		assertEquals(Lobby.PLAYER, ParseUser.getCurrentUser().getUsername());
	}

	@Test
	public void guestEntryReusesTheDevicesGuest() {
		// With the guest flag set, sign-in without extras enters as a guest straight away; after a
		// log-out the second entry must give the same username, so no new guest is made.
		UserInfo.instance().setGuest(true);
		next(Robolectric.buildActivity(SigninActivity.class).setup().get(), HomeActivity.class);
		String guest = ParseUser.getCurrentUser().getUsername();

		ParseUser.logOut();
		next(Robolectric.buildActivity(SigninActivity.class).setup().get(), HomeActivity.class);
		assertEquals(guest, ParseUser.getCurrentUser().getUsername());
	}

	@Test
	public void failedGuestEntryShowsTheUnknownError() {
		// The device's id is a registered player's name, so no guest can be made with it.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("unique_id", Lobby.PLAYER).commit();
		// The failed guest sign-up must show the unknown-error toast, finish the screen and leave
		// no current user.
		UserInfo.instance().setGuest(true);
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		waitUntil(() -> text(R.string.error_unknown).equals(toast()));
		assertTrue(signin.isFinishing());
		assertNull(ParseUser.getCurrentUser());
	}

	/**
	 * Builds a fresh sign-in screen for each attempt, opens the forgot-password dialog, enters the
	 * number and submits; the dialog is returned for its field error and visibility.
	 */
	private Dialog forgotPassword(String mobile) {
		Intent intent = new Intent(app, SigninActivity.class).putExtra("login_user", "login_user");
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
		signin.findViewById(R.id.action_forgot_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mobile)).setText(mobile);
		dialog.findViewById(R.id.action_submit).performClick();
		return dialog;
	}

	@Test
	public void forgotPasswordSavesASupportRequest() throws Exception {
		// Three digits fail locally: the field error is set and the dialog stays open.
		Dialog dialog = forgotPassword("123");
		assertEquals(text(R.string.error_invalid_mobile), ((EditText) dialog.findViewById(R.id.mobile)).getError());
		assertTrue(dialog.isShowing());

		// A well-formed number with no account gets the unregistered-mobile toast.
		forgotPassword("7000000001");
		waitUntil(() -> text(R.string.error_unregistered_mobile).equals(toast()));

		// Counts the player's Forgot Password rows in Support before and after, so earlier runs'
		// rows do not matter; exactly one new row must appear.
		ParseUser player = ParseUser.getQuery().whereEqualTo("username", Lobby.PLAYER).getFirst();
		ParseQuery<ParseObject> requests = ParseQuery.getQuery("Support").whereEqualTo("user_id", player).whereEqualTo("question", "Forgot Password");
		int before = requests.count();
		forgotPassword(Lobby.PLAYER);
		waitUntil(() -> text(R.string.msg_password_sent).equals(toast()));
		assertEquals(before + 1, requests.count());
	}

	@Test
	public void signUpMakesAnAccountAndOpensHome() throws Exception {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// Each click exposes the next failing field in turn: mobile required, five digits invalid,
		// a 3-character password invalid, then name required; only the fifth click, with all
		// fields valid, makes the account.
		signup.findViewById(R.id.action_sign_up).performClick();
		assertEquals(text(R.string.error_field_required), error(signup, R.id.mobile));
		((EditText) signup.findViewById(R.id.mobile)).setText("12345");
		signup.findViewById(R.id.action_sign_up).performClick();
		assertEquals(text(R.string.error_invalid_mobile), error(signup, R.id.mobile));

		// A random ten-digit number starting with 8, so each run signs up a new account: 100000000
		// plus at most 899999998 keeps the tail at nine digits, from 100000000 to 999999998.
		String mobile = "8" + (100000000 + (int) (Math.random() * 899999999));
		((EditText) signup.findViewById(R.id.mobile)).setText(mobile);
		((EditText) signup.findViewById(R.id.password)).setText("abc");
		signup.findViewById(R.id.action_sign_up).performClick();
		assertEquals(text(R.string.error_invalid_password), error(signup, R.id.password));
		((EditText) signup.findViewById(R.id.password)).setText(Lobby.PASSWORD);
		signup.findViewById(R.id.action_sign_up).performClick();
		assertEquals(text(R.string.error_field_required), error(signup, R.id.name));
		((EditText) signup.findViewById(R.id.name)).setText("Sunil");
		signup.findViewById(R.id.action_sign_up).performClick();

		next(signup, HomeActivity.class);
		// fetch reloads the user from the server, so the checks below see the saved fields and not
		// only locally set ones.
		ParseUser user = ParseUser.getCurrentUser().fetch();
		assertEquals("Sunil", user.getString("first_name"));
		assertEquals(Long.parseLong(mobile), user.getNumber("mobile").longValue());
		assertTrue(user.getBoolean("is_active"));
		assertFalse(user.getBoolean("is_guest"));
	}

	private HomeActivity home() throws Exception {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void settingSavesTheLanguage() throws Exception {
		Lobby.logIn(Lobby.PLAYER);
		HomeActivity home = home();
		// Setting in the drawer opens the language screen; choosing Hindi must show the applied
		// toast and finish.
		home.onDrawerItemSelected(HomeActivity.Menu.SETTING);
		LanguageActivity language = next(home, LanguageActivity.class);
		language.findViewById(R.id.action_lang_hi).performClick();
		assertEquals(text(R.string.msg_language_applied), toast());
		assertTrue(language.isFinishing());
		// Reapplies the saved language through the app before the default locale is checked.
		ContestApp.getInstance().loadLocale();
		assertEquals("hi", Locale.getDefault().getLanguage());
	}

	@Test
	public void menuLogsOutThenSignsInOrRegisters() throws Exception {
		Lobby.logIn(Lobby.PLAYER);
		HomeActivity home = home();
		// Logging out a registered player returns to sign-in with the guest_user extra and clears
		// the current user.
		home.onDrawerItemSelected(HomeActivity.Menu.LOGOUT);
		assertEquals("guest_user", next(home, SigninActivity.class).getIntent().getStringExtra("guest_user"));
		assertNull(ParseUser.getCurrentUser());

		Lobby.logIn(Lobby.PLAYER);
		home = home();
		// The LOGIN item opens sign-in with the login_user extra instead.
		home.onDrawerItemSelected(HomeActivity.Menu.LOGIN);
		assertEquals("login_user", next(home, SigninActivity.class).getIntent().getStringExtra("login_user"));

		Lobby.newPlayer();
		UserInfo.instance().setGuest(true);
		// is_guest is set only locally, without saving, just before home is built; a guest logging
		// out must be sent to sign-up.
		ParseUser.getCurrentUser().put("is_guest", true);
		home = home();
		home.onDrawerItemSelected(HomeActivity.Menu.LOGOUT);
		next(home, SignupActivity.class);
		assertNull(ParseUser.getCurrentUser());
	}
}
