/*
 * Robolectric tests of the home screen's tabs and drawer items: match history with paging and
 * refresh, rank lists, store payments through two providers, withdrawal, transfer of won rupees,
 * and the account list. Before each test the game restarts in a fresh contest state and the launch
 * is marked as not the first. Most tests then create a new player, or log in a known one, and set
 * up balances and matches through cloud functions, so amounts start from known values. openHome
 * waits for home's first data before any tab is chosen, and the controller it keeps is torn down
 * after the test's calls have finished.
 */
package com.elmerio.contest.activities;

import static com.elmerio.contest.Lobby.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmerio.contest.ContestApp;
import com.elmerio.contest.ContestInfo;
import com.elmerio.contest.Lobby;
import com.elmerio.contest.MatchItem;
import com.elmerio.contest.PaymentHandler;
import com.elmerio.contest.R;
import com.elmerio.ui.BankButton;
import com.elmerio.ui.CustomDialog;
import com.ninegame.payment.sdk.Response;
import in.verse.mpayment.PaymentActivity;
import in.verse.mpayment.request.Item;
import in.verse.mpayment.response.SuccessPaymentResponse;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History, ranks, store, withdraw, transfer and account. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTabsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void newProcess() throws Exception {
		// Resets contest state and builds the game screen, so HomeActivity below runs inside an
		// initialized contest.
		Lobby.startGame();
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
	}

	@After
	public void closeHome() throws Exception {
		// Parse calls are waited out first, while home is still alive to take their answers; only
		// then is it paused, stopped and destroyed.
		Lobby.finishCalls();
		if (controller != null) controller.pause().stop().destroy();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String shown(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Home for the current player, once its matches and stats are in. */
	private void openHome() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		// Both the coin text and at least one match group must be present before the caller
		// changes tabs or taps matches.
		waitUntil(() -> home.findViewById(R.id.text_coins) != null && !shown(home.findViewById(R.id.text_coins)).isEmpty()
				&& ((ExpandableListView) home.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount() > 0);
	}

	/**
	 * Pages the home ViewPager; the tests use 1 for history, 2 for ranks and 3 for the store.
	 */
	private void tab(int tab) {
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab);
	}

	/**
	 * A new signed-up player with practice_match true and one numeric field set, saved to the
	 * server so cloud functions see the value.
	 */
	private static ParseUser playerWith(String field, int value) throws Exception {
		ParseUser player = Lobby.newPlayer();
		player.put("practice_match", true);
		player.put(field, value);
		player.save();
		return player;
	}

	@Test
	public void historyShowsOpenAndFinishedMatchesAndPagesThroughMore() throws Exception {
		Lobby.newPlayer();
		// The first player opens a practice1 match; the second player, made next, plays the match
		// findMatch hands it with a score of 0, opens a practice2 match left waiting, then nine
		// more practice1 matches.
		Lobby.playNewMatch("practice1", 10);
		playerWith("virtual_amount", 1000);
		int lost = Lobby.call("findMatch", "game_id", Lobby.GAME_ID, "tourn_id", "practice1", "is_root", false).getInt("MATCH_ID");
		Lobby.call("onMatchStart", "match_id", lost);
		Lobby.call("SubmitFinalScore", "match_id", lost, "score", 0, "is_aborted", false);
		Lobby.playNewMatch("practice2", 20);  // waiting
		for (int i = 0; i < 9; i++) Lobby.playNewMatch("practice1", i);
		openHome();
		tab(1);
		ExpandableListView list = home.findViewById(R.id.listView);
		// Waits for the first page, a skip count of 10; scrolling to the end must raise it to 11
		// with one more row.
		waitUntil(() -> HomeActivity.mHistoryAdapter.getSkipCount() == 10);
		list.setSelection(list.getCount() - 1);  // scrolled to the end: the next page
		waitUntil(() -> HomeActivity.mHistoryAdapter.getSkipCount() == 11);

		HistoryAdapter history = HomeActivity.mHistoryAdapter;
		// Group 0 holds ten rows; the first row of group 1 is checked field by field, with fee 10,
		// reward 18 and the status label at index 3 of match_status.
		assertEquals(2, history.getGroupCount());
		assertEquals(10, history.getChildrenCount(0));
		View row = history.getChildView(1, 0, false, null, list);
		assertEquals("Practice 10", shown(row.findViewById(R.id.match_name)));
		assertEquals("Tester", shown(row.findViewById(R.id.text_name)));
		assertEquals("10", shown(row.findViewById(R.id.match_fee)));
		assertEquals("18", shown(row.findViewById(R.id.match_reward)));
		assertEquals(app.getResources().getStringArray(R.array.match_status)[3], shown(row.findViewById(R.id.text_status)));

		// A further practice2 match is played after the list loaded; a pull must reset the skip
		// count to 10 and put the match named Practice 50 first in group 0.
		Lobby.playNewMatch("practice2", 1);
		Lobby.pull((SwipeRefreshLayout) list.getParent());
		waitUntil(() -> history.getSkipCount() == 10 && !history.isFetching());
		assertEquals("Practice 50", ((HistoryAdapter.GroupItem) history.getChild(0, 0)).getMatchName());
	}

	@Test
	public void emptyHistoryShowsTheEmptyView() throws Exception {
		Lobby.newPlayer();
		openHome();
		tab(1);
		// The empty view is looked up from the list's grandparent.
		View empty = ((View) home.findViewById(R.id.listView).getParent().getParent()).findViewById(R.id.empty);
		// The empty view must show only once the fetch has ended, and the adapter must then report
		// no items.
		waitUntil(() -> !HomeActivity.mHistoryAdapter.isFetching() && empty.getVisibility() == View.VISIBLE);
		assertFalse(HomeActivity.mHistoryAdapter.hasItems());
	}

	@Test
	public void ranksShowBothKindsWithHeaders() throws Exception {
		Lobby.logIn(Lobby.PLAYER);
		openHome();
		tab(2);
		// mRankAdapter is a static field of HomeActivity, read reflectively through the field
		// helper below.
		RanksAdapter ranks = (RanksAdapter) field("mRankAdapter");
		waitUntil(() -> ranks.getGroupCount() == 2);
		// The first group's child 0 is a header, so the top rank is child 1, showing rank 1 and an
		// amount in rupees.
		assertTrue(ranks.getChild(0, 0) instanceof RanksAdapter.RankHeader);
		View best = ranks.getChildView(0, 1, false, null, null);
		assertEquals("1", shown(best.findViewById(R.id.text_rank)));
		assertTrue(shown(best.findViewById(R.id.text_amount)).startsWith("₹"));
		assertTrue(ranks.getChild(1, 1) instanceof RanksAdapter.RankItem);

		// Pulling shows the rank progress at once, inside onRefresh; it must hide again once both
		// groups are back.
		Lobby.pull((SwipeRefreshLayout) HomeActivity.RankFragment.getInstance().getView().findViewById(R.id.refresh_layout));
		assertEquals(View.VISIBLE, home.findViewById(R.id.progress_rank).getVisibility());
		waitUntil(() -> home.findViewById(R.id.progress_rank).getVisibility() == View.GONE && ranks.getGroupCount() == 2);
	}

	@Test
	public void ranksOfAGameWithoutMatchesAreEmptyAndStillRefresh() throws Exception {
		// The test expects this game id to have no matches, so the ranks come back with zero
		// groups while a refresh still toggles the progress.
		Lobby.useGame("NEW_GAME");
		Lobby.logIn(Lobby.PLAYER);
		openHome();
		tab(2);
		View progress = home.findViewById(R.id.progress_rank);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, ((RanksAdapter) field("mRankAdapter")).getGroupCount());

		Lobby.pull((SwipeRefreshLayout) HomeActivity.RankFragment.getInstance().getView().findViewById(R.id.refresh_layout));
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
	}

	/**
	 * Reads a HomeActivity field whatever its access; the null receiver works only for static
	 * fields.
	 */
	private static Object field(String name) throws Exception {
		return Lobby.field(HomeActivity.class, name).get(null);
	}

	@Test
	public void storeButtonsPayThroughTheProvider() throws Exception {
		Lobby.newPlayer();
		openHome();
		// Closing the handler first makes the first store click start initialization, shown by the
		// init toast, before a second click can pay.
		PaymentHandler.close(home);
		tab(3);
		BankButton pay1 = home.findViewById(R.id.btn_pay1);
		// Pay 1 reads ₹10 and is enabled; pay 4 stays disabled until a recharge succeeds, as
		// checked below.
		assertEquals("PAY \u20B910", shown(pay1.findViewById(R.id.textView2)));
		assertTrue(pay1.isEnabled());
		assertFalse(home.findViewById(R.id.btn_pay4).isEnabled());

		pay1.performClick();
		assertEquals(text(R.string.msg_init_payment), ShadowToast.getTextOfLatestToast());
		waitUntil(PaymentHandler::isInitialized);
		pay1.performClick();
		// The payment started by the second click is expected to end in the failure toast.
		waitUntil(() -> "Your recharge failed.".equals(ShadowToast.getTextOfLatestToast()));

		// A paid answer of the 9Game SDK for the third item, as only a test can give.
		new BankPaymentListener(HomeActivity.BankFragment.getInstance())
				.onSuccessful(0, new Response(101, "{\"PRO_NAME\":\"9game_item_3\",\"PAY_MONEY\":50,\"TRADE_ID\":77}"));
		// The success answer must show the success toast, enable pay 4, open the tutorial dialog
		// and credit 50 to real_amount, which the wallet then shows as 50.0.
		waitUntil(() -> "Recharge was successful".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(home.findViewById(R.id.btn_pay4).isEnabled());
		assertEquals(text(R.string.title_tutorial_11), shown(ShadowDialog.getLatestDialog().findViewById(R.id.text_title)));
		assertEquals(50, ParseUser.getCurrentUser().fetch().getInt("real_amount"));
		waitUntil(() -> "50.0".equals(shown(home.findViewById(R.id.wallet_amount))));
	}

	/** The same game with iPayy as its payment provider. */
	public static class IpayyGame extends ContestApp {
		public IpayyGame() {
			super(Lobby.info(ContestInfo.BuildType.PRODUCTION, ContestInfo.PaymentType.IPAYY, null));
		}
	}

	@Test
	@Config(application = IpayyGame.class)
	public void storePaysThroughIpayyWhenItIsTheProvider() throws Exception {
		Lobby.newPlayer();
		openHome();
		PaymentHandler.close(home);
		tab(3);
		// With this provider the handler is already initialized once the store tab opens.
		assertTrue(PaymentHandler.isInitialized());
		home.findViewById(R.id.btn_pay2).performClick();
		// Pay 2 starts the provider's screen for a result; that screen is built and its own result
		// handed back unchanged, which home must treat as a failure.
		Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		ShadowActivity answer = shadowOf(screen);
		shadowOf(home).receiveResult(pay, answer.getResultCode(), answer.getResultIntent());
		assertEquals("Your recharge failed.", ShadowToast.getTextOfLatestToast());

		// A paid answer of iPayy, as only a test can give.
		Item item = (Item) pay.getSerializableExtra("item");
		// The answer with result code 2000 and a success response for the same item must credit 20
		// to real_amount.
		shadowOf(home).receiveResult(pay, 2000, new Intent().putExtra("SuccessPaymentResponse",
				new SuccessPaymentResponse(item, 99)));
		waitUntil(() -> "Recharge was successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, ParseUser.getCurrentUser().fetch().getInt("real_amount"));

		// A price of 0.1 must reach the item unrounded, printing as 0.1.
		PaymentHandler.pay(home, "Tenth", "tenth", 0.1);
		item = (Item) shadowOf(home).getNextStartedActivityForResult().intent.getSerializableExtra("item");
		assertEquals("0.1", item.getItemDetail().getPreferredPrice().toString());
	}

	/**
	 * Picks Withdraw in the drawer and returns the dialog it opened, which is first a notice.
	 */
	private Dialog withdraw() {
		home.onDrawerItemSelected(HomeActivity.Menu.WITHDRAW);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void withdrawChecksMobileAndBalanceThenSendsTheRequest() throws Exception {
		playerWith("won_amount", 25);
		openHome();
		waitUntil(() -> shown(home.findViewById(R.id.text_rupee_virtual)).equals("25.0"));

		CustomDialog notice = (CustomDialog) withdraw();
		// The notice must mention ₹10; confirming it opens the withdraw form showing the 25.0
		// balance.
		assertTrue(shown(notice.findViewById(R.id.text_message)).contains("\u20b910"));
		notice.findViewById(R.id.button1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("\u20b925.0", shown(dialog.findViewById(R.id.wallet_amount)));

		EditText mobile = dialog.findViewById(R.id.mobile);
		mobile.setText("12345");
		// A five-digit mobile is refused with a field error.
		dialog.findViewById(R.id.btn_recharge).performClick();
		assertEquals("Please enter valid mobile number.", mobile.getError().toString());

		mobile.setText("9123456789");
		Spinner amount = dialog.findViewById(R.id.spinner_recharge);
		amount.setSelection(2);  // 50
		// Position 2 (50) exceeds the 25 won and is refused with the balance toast; position 1
		// (20) is sent, leaving 25 − 20 = 5 won rupees.
		dialog.findViewById(R.id.btn_recharge).performClick();
		assertEquals("You don't have enough balance", ShadowToast.getTextOfLatestToast());

		amount.setSelection(1);  // 20
		dialog.findViewById(R.id.btn_recharge).performClick();
		waitUntil(() -> text(R.string.withdraw_request_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, ParseUser.getCurrentUser().fetch().getInt("won_amount"));
	}

	@Test
	public void lowWonBalanceOnlyShowsTheNotice() throws Exception {
		Lobby.newPlayer();
		openHome();
		// With first_wdw false and no won rupees, confirming the notice only closes it; the latest
		// dialog must still be the notice, so no form opened.
		app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_wdw", false).commit();
		CustomDialog notice = (CustomDialog) withdraw();
		notice.findViewById(R.id.button1).performClick();
		assertFalse(notice.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() == notice);
	}

	/** Plays a recharge match with no playing balance: the insufficient-balance dialog. */
	private CustomDialog insufficient() {
		// Plays the first recharge match from the home list for a player with no real balance and
		// waits for the custom dialog this brings up.
		MatchAdapter matches = (MatchAdapter) ((ExpandableListView) home.findViewById(R.id.listview)).getExpandableListAdapter();
		home.onPlayClick((MatchItem) matches.getItems(text(R.string.title_recharge)).get(0));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void transferMovesWonRupeesToTheWallet() throws Exception {
		ParseUser player = playerWith("won_amount", 25);
		openHome();
		CustomDialog dialog = insufficient();
		// With won rupees on hand, the dialog's first button must offer a transfer.
		assertEquals(text(R.string.action_transfer), ((Button) dialog.findViewById(R.id.button1)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		Dialog transfer = ShadowDialog.getLatestDialog();
		Spinner amounts = transfer.findViewById(R.id.spinner_amount);
		assertEquals(2, amounts.getCount());  // 10 and 20 are covered by 25
		// Position 1 is 20, so the wallet must show 20.0 after the transfer.
		amounts.setSelection(1);
		transfer.findViewById(R.id.btn_transfer).performClick();
		waitUntil(() -> text(R.string.msg_transfer_success).equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> shown(home.findViewById(R.id.text_amount)).equals("20.0"));

		// The server values are reset without the app's knowledge; pause then resume is expected
		// to make home reload them, shown as 25.0 won.
		player.put("won_amount", 25);
		player.put("real_amount", 0);
		player.save();
		controller.pause().resume();
		waitUntil(() -> shown(home.findViewById(R.id.text_rupee_virtual)).equals("25.0"));
		insufficient().findViewById(R.id.button1).performClick();
		transfer = ShadowDialog.getLatestDialog();
		((Spinner) transfer.findViewById(R.id.spinner_amount)).setSelection(1);
		// won_amount drops to 5 after the form already offers 20, so the transfer must be refused
		// with the low-balance toast.
		player.put("won_amount", 5);
		player.save();
		transfer.findViewById(R.id.btn_transfer).performClick();
		waitUntil(() -> text(R.string.error_low_balance).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountListsPayments() throws Exception {
		playerWith("won_amount", 30);
		// Records a deposit of 50 with a store item id and a withdrawal of 20 to a mobile through
		// the cloud function before home opens.
		Lobby.call("RechargeRequest", "game_id", Lobby.GAME_ID, "amount", 50, "type", 1, "item_id", "9game_item_3", "mobile", 0, "operator", "");
		Lobby.call("RechargeRequest", "game_id", Lobby.GAME_ID, "amount", 20, "type", 0, "mobile", 9123456789L, "operator", "Jio");
		openHome();
		home.onDrawerItemSelected(HomeActivity.Menu.ACCOUNT);
		// Idles the main looper so the account fragment is attached before its view is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = HomeActivity.AccountsFragment.getInstance().getView().findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.header).getVisibility());
		// The withdrawal, recorded second, is row 0, showing ₹20.0 and ₹10.0; the deposit is row
		// 1, showing ₹50.0.
		View withdrawal = list.getAdapter().getView(0, null, list);
		assertEquals("\u20B920.0", shown(withdrawal.findViewById(R.id.text_amount)));
		assertEquals("\u20B910.0", shown(withdrawal.findViewById(R.id.wallet_amount)));
		assertEquals(text(R.string.menu_withdraw), shown(withdrawal.findViewById(R.id.text_status)));
		View deposit = list.getAdapter().getView(1, null, list);
		assertEquals("\u20B950.0", shown(deposit.findViewById(R.id.wallet_amount)));
		assertEquals(text(R.string.action_deposit), shown(deposit.findViewById(R.id.text_status)));

		// The home-up item leaves the account view: container0 hides and container1 shows again.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(View.GONE, home.findViewById(R.id.container0).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.container1).getVisibility());
	}

	@Test
	public void accountWithoutPaymentsShowsTheEmptyView() throws Exception {
		Lobby.newPlayer();
		openHome();
		home.onDrawerItemSelected(HomeActivity.Menu.ACCOUNT);
		shadowOf(Looper.getMainLooper()).idle();
		View progress = home.findViewById(R.id.progressbar);
		// The progress shows right after opening and must be gone once the empty result arrives;
		// then the empty view shows and the header stays hidden.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(() -> progress.getVisibility() == View.GONE);
		View account = HomeActivity.AccountsFragment.getInstance().getView();
		assertEquals(View.VISIBLE, account.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.header).getVisibility());
	}
}
