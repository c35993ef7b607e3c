/*
 * Robolectric tests of HomeActivity's side drawer, the support dialog and WhatsApp link, the
 * reader pages, the tutorial activities and dialogs, and exit. Before each test, Lobby.startGame
 * runs and the static mQuestions is cleared by reflection. After each test, Lobby.finishCalls runs
 * and any controller a test built is paused, stopped and destroyed. openHome logs in, turns
 * first_launch off, builds home and waits for the match list, and it sets the controller and home
 * fields that menu() and the later steps use. settle and page redraw the window while polling, so
 * drawers and pagers reach their target positions before the assertions.
 */
package com.elmerio.contest.activities;

import static com.elmerio.contest.Lobby.next;
import static com.elmerio.contest.Lobby.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.contest.Contest;
import com.elmerio.contest.Lobby;
import com.elmerio.contest.R;
import com.elmerio.ui.SideMenuBar;
import com.elmerio.ui.TutorialDialog;
import com.elmerio.ui.TutorialPractice;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Side menu, support, rules, tutorials and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void newProcess() throws Exception {
		Lobby.startGame();
		// The game's support details are read once a process.
		Lobby.field(HomeActivity.class, "mQuestions").set(null, null);
	}

	@After
	public void closeHome() throws Exception {
		Lobby.finishCalls();
		// controller stays null in tests that never build a home, so the null check avoids a
		// NullPointerException there.
		if (controller != null) controller.pause().stop().destroy();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String shown(View view) {
		// Returns null for a view that is not a TextView, instead of failing on the cast.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	private void openHome(String player) throws Exception {
		Lobby.logIn(player);
		// first_launch is turned off before home is built.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		// Waits for at least one match group, as a sign that home has loaded.
		waitUntil(() -> ((ExpandableListView) home.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount() > 0);
	}

	private SideMenuBar menu() {
		return (SideMenuBar) home.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
	}

	private String[] groups(ExpandableListView list) {
		String[] names = new String[list.getExpandableListAdapter().getGroupCount()];
		for (int i = 0; i < names.length; i++) {
			// Each group's name comes from a freshly built group view (null convertView) and its
			// name view.
			names[i] = shown(list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.name));
		}
		return names;
	}

	@Test
	public void sideMenuGroupsExpandOneAtATimeAndPicksReachHome() throws Exception {
		openHome(Lobby.PLAYER);
		ExpandableListView list = home.findViewById(R.id.drawerList);
		// PLAYER's drawer must list these eight groups in this order.
		assertEquals(String.join(",", text(R.string.menu_account), text(R.string.menu_withdraw), text(R.string.menu_support),
				text(R.string.menu_rules), text(R.string.menu_tutorial), text(R.string.menu_logout), text(R.string.menu_setting),
				text(R.string.menu_exit)), String.join(",", groups(list)));
		assertEquals("Ravi", shown(home.findViewById(R.id.text_name)));

		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		// The home button must open the drawer; settle redraws until it reports open.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(home, () -> drawer.isDrawerOpen(home.findViewById(R.id.fragment_drawer)));

		list.expandGroup(2);
		list.expandGroup(3);
		// Expanding group 3 must collapse group 2, so only one group is open at a time.
		assertFalse(list.isGroupExpanded(2));
		// Flat positions: four groups, then RULES' children; the second is how to play (4 + 1).
		list.performItemClick(null, 5, 0);
		// The pick must start the reader with the how-to-play title as its page_name.
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(R.string.title_how_to_play, reader.getIntExtra("page_name", 0));
		settle(home, () -> !drawer.isDrawerOpen(home.findViewById(R.id.fragment_drawer)));

		menu().setEnabled(false);
		menu().openDrawer();
		// Idling the main looper runs anything posted by openDrawer before the check. A disabled
		// menu must stay closed and locked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(home.findViewById(R.id.fragment_drawer)));
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(home.findViewById(R.id.fragment_drawer)));
	}

	@Test
	public void guestMenuOffersLoginAndRegister() throws Exception {
		ParseUser guest = Lobby.newPlayer();
		guest.put("is_guest", true);
		guest.save();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		String names = String.join(",", groups(home.findViewById(R.id.drawerList)));
		// A guest must see login followed directly by register, and no logout.
		assertTrue(names.contains(text(R.string.menu_login) + "," + text(R.string.menu_register)));
		assertFalse(names.contains(text(R.string.menu_logout)));
	}

	@Test
	public void supportSavesTheQuestionAndAddsTheContactOnce() throws Exception {
		openHome(Lobby.PLAYER);
		// Waits until home has sent contact operations to the contacts provider.
		waitUntil(() -> !shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());

		home.onDrawerItemSelected(HomeActivity.Menu.SUPPORT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The spinner is expected to hold 4 entries; entry 1 is saved as "Recharge not received".
		assertEquals(4, ((android.widget.Spinner) dialog.findViewById(R.id.spinner_question)).getCount());
		((android.widget.Spinner) dialog.findViewById(R.id.spinner_question)).setSelection(1);
		// nanoTime makes the message unique, so the query below finds this test's row among any
		// saved earlier.
		String message = "No recharge " + System.nanoTime();
		((EditText) dialog.findViewById(R.id.text_message)).setText(message);
		dialog.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "Your query sent to our team.".equals(ShadowToast.getTextOfLatestToast()));
		ParseObject saved = ParseQuery.getQuery("Support").whereEqualTo("message", message).getFirst();
		assertEquals("Recharge not received", saved.getString("question"));
	}

	@Test
	public void supportWithoutQuestionsShowsTheUnknownError() throws Exception {
		Lobby.logIn(Lobby.PLAYER);
		// Only create() runs, and mQuestions was cleared in newProcess; SUPPORT is then expected
		// to toast the unknown error.
		controller = Robolectric.buildActivity(HomeActivity.class).create();
		controller.get().onDrawerItemSelected(HomeActivity.Menu.SUPPORT);
		assertEquals(text(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whatsAppOpensOrIsMissing() throws Exception {
		openHome(Lobby.PLAYER);
		waitUntil(() -> !shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
		// Pops any started intent already queued, so the one checked below is the WhatsApp intent.
		shadowOf(home).getNextStartedActivity();
		// With checking on, Robolectric's startActivity throws for an intent no activity resolves,
		// so the first pick must toast the no-WhatsApp error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.onDrawerItemSelected(HomeActivity.Menu.WHATSAPP);
		assertEquals(text(R.string.error_no_whatsapp), ShadowToast.getTextOfLatestToast());

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
		// Registers an activity for this exact send intent; the second pick then starts it and
		// shows the WhatsApp support toast.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, whatsapp);
		home.onDrawerItemSelected(HomeActivity.Menu.WHATSAPP);
		assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getPackage());
		assertEquals(text(R.string.whatsapp_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readerShowsEachPageUnderItsTitle() throws Exception {
		openHome(Lobby.PLAYER);
		// Each pair is a drawer constant and the title its reader page must show.
		int[][] pages = {{HomeActivity.Menu.GAME_RULES, R.string.title_game_rules}, {HomeActivity.Menu.HOW_TO_PLAY, R.string.title_how_to_play},
				{HomeActivity.Menu.TERMS, R.string.title_legal_terms}};
		for (int[] page : pages) {
			home.onDrawerItemSelected(page[0]);
			ReaderActivity reader = next(home, ReaderActivity.class);
			assertEquals(text(page[1]), shown(reader.findViewById(R.id.textView)));
			WebView web = reader.findViewById(R.id.webView);
			// The page counts as loaded once the WebView's last loaded data holds the title as an
			// h2 heading.
			waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>" + text(page[1]) + "</h2>"));
		}
	}

	/** Draws the screen until the condition holds, so that scrolling and sliding views settle. */
	private static void settle(android.app.Activity activity, java.util.function.BooleanSupplier condition) {
		View screen = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects zero width or height, so the bitmap is at least 1x1 even
		// before the screen is laid out.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		waitUntil(() -> {
			screen.draw(canvas);
			return condition.getAsBoolean();
		});
	}

	private static void page(android.app.Activity tutorial, int index) {
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		pager.setCurrentItem(index);
		// A page is in place once scrollX equals index times the pager width; for example, index 2
		// at width 480 means 960.
		settle(tutorial, () -> pager.getScrollX() == index * pager.getWidth());
	}

	/** The view of the tutorial's page at this index. */
	private static View pageView(android.app.Activity tutorial, int index) {
		// Home's pager has the id viewpager, while the tutorial activities use view_pager.
		ViewPager pager = tutorial.findViewById(tutorial instanceof HomeActivity ? R.id.viewpager : R.id.view_pager);
		// instantiateItem is expected to return the page's Fragment, whose view is then returned.
		return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	@Test
	public void menuTutorialPagesThroughPracticeThenRecharge() throws Exception {
		openHome(Lobby.PLAYER);
		home.onDrawerItemSelected(HomeActivity.Menu.TUTORIAL);
		TPracticeActivity practice = next(home, TPracticeActivity.class);
		// The drawer's tutorial opens the practice tutorial with show_all_tut set.
		assertTrue(practice.getIntent().getBooleanExtra("show_all_tut", false));

		page(practice, 1);
		View second = pageView(practice, 1);
		// Page 1 must show the rank list with entries and hide the image. Home's rank data must
		// start with a RankHeader.
		assertEquals(View.VISIBLE, second.findViewById(R.id.listView).getVisibility());
		assertTrue(((ListView) second.findViewById(R.id.listView)).getAdapter().getCount() > 0);
		assertEquals(View.GONE, second.findViewById(R.id.imageView).getVisibility());
		assertTrue(HomeActivity.getRankData().get(0) instanceof RanksAdapter.RankHeader);

		page(practice, 5);
		String coins = shown(home.findViewById(R.id.text_coins));
		TextView fifth = pageView(practice, 4).findViewById(R.id.text_message);
		// Page 4 must repeat home's coin count, with its single "#" drawn as exactly one
		// ImageSpan.
		assertEquals("You have " + coins + " #.", fifth.getText().toString());
		assertEquals(1, ((Spanned) fifth.getText()).getSpans(0, fifth.length(), ImageSpan.class).length);
		assertEquals("Play a practice match for 10 # and win 18 #.", shown(pageView(practice, 5).findViewById(R.id.text_message)));
		assertEquals(View.VISIBLE, practice.findViewById(R.id.btn_continue).getVisibility());
		// On the last page, Continue shows and the page marker hides.
		assertEquals(View.GONE, practice.findViewById(R.id.layout_marker).getVisibility());

		// first_launch is set to true first, so the assertion below proves that Continue clears
		// it.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", true).commit();
		practice.findViewById(R.id.btn_continue).performClick();
		assertFalse(app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("first_launch", true));
		TRechargeActivity recharge = next(practice, TRechargeActivity.class);
		// Continue must open the recharge tutorial and finish the practice one.
		assertTrue(practice.isFinishing());
		TextView message = pageView(recharge, 0).findViewById(R.id.text_message);
		assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);
		// In the recharge tutorial, Continue from page 2 must finish it.
		page(recharge, 2);
		recharge.findViewById(R.id.btn_continue).performClick();
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void tabTutorialButtonsOpenTheirTutorials() throws Exception {
		openHome(Lobby.PLAYER);
		ViewPager tabs = home.findViewById(R.id.viewpager);
		// The tutorial button on the home tab opens the full practice tutorial.
		home.findViewById(R.id.btn_tutorial).performClick();
		assertTrue(next(home, TPracticeActivity.class).getIntent().getBooleanExtra("show_all_tut", false));

		tabs.setCurrentItem(1);
		// The looper is idled so that the history tab's fragment view exists before its button is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		pageView(home, 1).findViewById(R.id.btn_tutorial).performClick();
		THistoryActivity history = next(home, THistoryActivity.class);
		assertEquals(text(R.string.title_tutorial_history), shown(pageView(history, 0).findViewById(R.id.text_title)));
		// The history tutorial ends on page 3, where the marker hides and Continue finishes it.
		page(history, 3);
		assertEquals(View.GONE, history.findViewById(R.id.layout_marker).getVisibility());
		history.findViewById(R.id.btn_continue).performClick();
		assertTrue(history.isFinishing());

		tabs.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The rank tab's fragment is reached through its static getInstance after switching to tab
		// 3.
		HomeActivity.RankFragment.getInstance().getView().findViewById(R.id.btn_tutorial).performClick();
		TRanksActivity ranks = next(home, TRanksActivity.class);
		page(ranks, 1);
		ranks.findViewById(R.id.btn_continue).performClick();
		assertTrue(ranks.isFinishing());

		HomeActivity.BankFragment.getInstance().getView().findViewById(R.id.btn_tutorial).performClick();
		TRechargeActivity bank = next(home, TRechargeActivity.class);
		// The bank tab's tutorial opens the recharge tutorial already on page 2, with Continue
		// visible.
		assertEquals(2, ((ViewPager) bank.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(View.VISIBLE, bank.findViewById(R.id.btn_continue).getVisibility());
	}

	@Test
	public void tutorialDialogsShowAndClose() throws Exception {
		openHome(Lobby.PLAYER);
		home.fetchGameRanks(true, false);
		// Rank data must be loaded first, because the TutorialPractice dialogs below copy it.
		waitUntil(() -> HomeActivity.getRankData() != null);
		TutorialDialog dialog = new TutorialDialog(home, "#", R.drawable.ic_coins);
		dialog.setTitle("Won");
		dialog.setMessage("You won 5 #.");
		dialog.show();
		TextView message = dialog.findViewById(R.id.text_message);
		// The message's single "#" must become exactly one ImageSpan of the given drawable;
		// button1 closes the dialog.
		assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());

		int[] pages = new int[7];
		for (int i = 0; i < 7; i++) {
			TutorialPractice swipe = new TutorialPractice(home);
			swipe.show();
			// Each new dialog takes the next id; the expected ids 1 to 6 and then 1 again show
			// that they cycle through six pages.
			pages[i] = swipe.getId();
			swipe.setRankData(new java.util.ArrayList<>(HomeActivity.getRankData()));
			ListView ranks = swipe.findViewById(R.id.listView);
			// Only the dialog with id 2 must show a rank list with an adapter.
			assertEquals(pages[i] == 2, ranks != null && ranks.getAdapter() != null);
			// onSwipe(3) must close the dialog.
			swipe.onSwipe(3);
			assertFalse(swipe.isShowing());
		}
		// The regex strips the brackets and spaces from Arrays.toString, giving "1,2,3,4,5,6,1".
		assertEquals("1,2,3,4,5,6,1", java.util.Arrays.toString(pages).replaceAll("[\\[\\] ]", ""));
		TutorialPractice back = new TutorialPractice(home);
		back.show();
		// After onSwipe(4), the eighth dialog must report id 1.
		back.onSwipe(4);
		assertEquals(1, back.getId());
	}

	@Test
	public void exitTellsTheGameAndBackClosesTheDrawer() throws Exception {
		openHome(Lobby.PLAYER);
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		menu().openDrawer();
		settle(home, () -> drawer.isDrawerOpen(home.findViewById(R.id.fragment_drawer)));
		// Back while the drawer is open must only close the drawer, not finish home.
		home.onBackPressed();
		settle(home, () -> !drawer.isDrawerOpen(home.findViewById(R.id.fragment_drawer)));
		assertFalse(home.isFinishing());

		// Started is set first, so the assertion below proves that EXIT clears it. EXIT must also
		// mark home not visible and finish it.
		Contest.setStarted(true);
		home.onDrawerItemSelected(HomeActivity.Menu.EXIT);
		assertFalse(Contest.isStarted());
		assertFalse(HomeActivity.isVisible());
		assertTrue(home.isFinishing());
	}
}
