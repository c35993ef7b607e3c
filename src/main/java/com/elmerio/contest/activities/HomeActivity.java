/*
 * Runs the main signed-in screen: a four-tab pager (games, history, ranks, store), a side drawer,
 * a bottom stats bar and a drawer-opened account page, all filled from Parse queries and cloud
 * functions. onCreate refreshes the current user and, if the account is active, loads the game's
 * tournaments, which in turn load payment packs, support data and promoted items. Most state sits
 * in static fields (adapters, user and game objects, balances, preferences, the shared progress
 * dialog) so the nested static fragments can reach it, which means onCreate must run before any
 * fragment builds its view. A match goes onPlayClick, then findMatch, then a one-second countdown
 * driven by a Timer and mHandler, then startGame and onMatchStart, and the game reports back
 * through onNewIntent. The store tab pays through PaymentHandler or SDKCore depending on
 * mPaymentType and reports each success to the RechargeRequest cloud function.
 */
package com.elmerio.contest.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ninegame.payment.sdk.PaymentCallback;
import com.ninegame.payment.sdk.SDKCore;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.elmerio.contest.BaseItem;
import com.elmerio.contest.ConfigKey;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.ContestApp;
import com.elmerio.contest.ContestInfo;
import com.elmerio.contest.MatchItem;
import com.elmerio.contest.MatchStatus;
import com.elmerio.contest.PaymentHandler;
import com.elmerio.contest.PromoItem;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.contest.Utils;
import com.elmerio.ui.BankButton;
import com.elmerio.ui.CustomDialog;
import com.elmerio.ui.SideMenuBar;
import com.elmerio.ui.SlidingTabLayout;
import com.elmerio.ui.TabViewPager;
import com.elmerio.ui.TimerDialog;
import com.elmerio.ui.Toast;
import com.elmerio.ui.TutorialDialog;

import in.verse.mpayment.request.ItemDetail;
import in.verse.mpayment.response.SuccessPaymentResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements
		SideMenuBar.DrawerCallbacks{

	/**
	 * Request code that onActivityResult matches to hand the IPAYY payment result to the singleton
	 * BankFragment; other request codes are ignored there.
	 */
	private static final int REQUEST_IPAYY = 1;

	private static final int SPINNER_DROPDOWN_ITEM = android.R.layout.simple_spinner_dropdown_item;
	private static final int SPINNER_ITEM = android.R.layout.simple_spinner_item;
	/**
	 * Milliseconds a tab waits after becoming visible before it may show its tutorial button,
	 * passed to Handler.postDelayed.
	 */
	private static final int TUTORIAL_BUTTON_DELAY = 2000;

	private static final boolean WORK_OFFLINE = false;
	private static final boolean ENABLE_REGISTRATION = false;

	/**
	 * Pager page indexes. MainPagerAdapter.getItem maps each one to its fragment, while getCount
	 * and the titles come from the main_tabs string array, so these values must stay in the same
	 * order as that array.
	 */
	private static final class Tabs {
		static final int GAMES = 0;
		static final int HISTORY = 1;
		static final int RANKS = 2;
		static final int STORE = 3;
	}

	/**
	 * Static so nested fragments and static helpers can reach the signed-in user; onCreate assumes
	 * it is non-null and dereferences it straight away.
	 */
	private static ParseUser mUserObj;
	/**
	 * Stays null until fetchGameInfo's tournament query succeeds; fetchHistory and fetchGameRanks
	 * return early while it is null, and the payment and withdraw paths read its object id.
	 */
	private static ParseObject mGameObj;
	private static UserInfo mUserInfo;
	/**
	 * Set in onPause and cleared in onResume. The countdown handler skips the whole tick while it
	 * is true, so mWaitCounter does not advance and the countdown freezes rather than running out
	 * in the background.
	 */
	private static boolean mPaused = false;
	/**
	 * Filled by fetchPaymentInfo only while it is still empty, and never cleared in this class, so
	 * it holds the packs from the first successful load. Its order decides which BankButton shows
	 * which pack, and item 0 is the threshold that askBankAmount and showTransferDialog compare
	 * the won balance against.
	 */
	private static List<RechargeItem> mRechargeItems = new ArrayList<>();
	private static ContestInfo.PaymentType mPaymentType;

	/**
	 * Withdrawal amounts, sorted ascending by fetchPaymentInfo, so get(0) is the smallest amount a
	 * user can withdraw. mMobiles holds the support numbers read by fetchSupportInfo.
	 */
	private static List<Integer> mRecharges;
	private static List<Long> mMobiles;

	/**
	 * container0 holds the account fragment opened from the drawer and container1 the tabbed
	 * content; onDrawerItemSelected and onOptionsItemSelected swap which of the two is visible.
	 */
	private static LinearLayout mContainer0;
	private static LinearLayout mContainer1;

	/**
	 * Set to this activity in onCreate; the static helpers, MainPagerAdapter and the callbacks use
	 * it for strings, toasts and intents.
	 */
	private static Context mContext;
	private static ContestInfo mContestInfo;
	private static String mGameId;

	/**
	 * Balances from GetPlayerInfo: mMyAmount is REAL_AMOUNT, mWonAmount is WON_AMOUNT and mMyCoins
	 * is VIRTUAL_AMOUNT. mWonAmount is the balance that gates withdrawals and transfers.
	 */
	private static double mMyAmount = 0.0;
	private static double mWonAmount = 0.0;
	private static int mMyCoins = 0;
	/**
	 * Checked once in onCreate before the installation is linked to the user and payment type.
	 */
	private static boolean mSaved = false;
	/**
	 * Read through isVisible(). It is true from onCreate or onResume until pause, stop, destroy, a
	 * completed sign-out or the drawer's exit item.
	 */
	private static boolean mVisible = false;
	/**
	 * Loaded from preferences. It stays true until the user confirms the withdrawal notice, which
	 * also stores false under KEY_FIRST_WITHDRAW.
	 */
	private static boolean mFirstWithdraw = true;

	/**
	 * The adapters are static so the fragments can bind their views to them in onCreateView;
	 * onCreate creates them before the pager adapter for that reason.
	 */
	private static MatchAdapter mMatchAdapter;
	static HistoryAdapter mHistoryAdapter;
	private static RanksAdapter mRankAdapter;
	private static AccountAdapter mAccountAdapter;

	private FragmentManager mFragmentManager;
	private SideMenuBar mSideMenuBar;
	private TimerDialog mTimerDialog;
	/**
	 * The match chosen in onPlayClick. startGame, onCancelMatch and the ON_MATCH_START intent all
	 * read it, so it has to be set before any of them runs.
	 */
	private MatchItem mMatchItem;
	private TabViewPager mViewPager;

	private static List<String> mOperators;
	private static List<String> mQuestions;
	private static StatsFragment mStatsFragment;

	// Counts down the match start timer, one message per second
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!mPaused) {
				// mWaitCounter counts 0, 1, 2 and so on, so the dialog shows 30, 29 and down to 1.
				// On the 31st tick, about 30 s after the timer is scheduled with no delay,
				// timeLeft reaches 0 and startGame runs; stopTimer inside it resets the counter
				// and cancels the timer.
				int timeLeft = mWaitTime - mWaitCounter++;
				if (timeLeft > 0) {
					mTimerDialog.setTimer(timeLeft);
				}
				else {
					startGame();
				}
			}
		}
	};
	private Timer timer;
	private int mWaitCounter = 0;
	/**
	 * Countdown length in one-second ticks, because the timer in onPlayClick fires every 1000 ms.
	 */
	private final int mWaitTime = 30;
	/**
	 * Parses server timestamps laid out as day name, month, day, year, time and zone offset;
	 * Locale.ENGLISH keeps the day and month names parseable whatever language the device uses.
	 */
	private SimpleDateFormat serverDateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss Z", Locale.ENGLISH);
	/**
	 * Texts from the config extras; onPlayClick shows one of them in the timer dialog, depending
	 * on the match type.
	 */
	private String mRechargeMatchMessage = "";
	private String mPracticeMatchMessage = "";
	static SharedPreferences mPreferences;
	/**
	 * Set when the user picks the tutorial from the drawer. It lets showGameTutorial run after the
	 * first launch, and showPracticeTutorial passes KEY_SHOW_ALL_TUT once and then clears it.
	 */
	private boolean mTutorial = false;
	/**
	 * Guards fetchGameRanks against overlapping requests, since a pull-to-refresh and RankFragment
	 * creation can both start one.
	 */
	private boolean mFetchingRanks = false;
	/**
	 * One shared, non-cancelable spinner used by the activity and by BankFragment, so show and
	 * dismiss calls from different flows can overlap.
	 */
	static ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the request has no
		// effect.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		// Requires a signed-in user, because the getBoolean reads below dereference it
		// immediately.
		mUserObj = ParseUser.getCurrentUser();
		mUserInfo = UserInfo.instance();
		mPreferences = mContext.getSharedPreferences(Constants.PREFS_USER,
													 MODE_PRIVATE);

		// When nothing is stored yet the first-match flag defaults to true, which makes
		// fetchPromoItems skip promoted items and go straight to the tutorial.
		mUserInfo.setFirstMatch(mPreferences.getBoolean(Constants.KEY_FIRST_MATCH,
														true));
		mUserInfo.setGuest(mUserObj.getBoolean("is_guest"));
		mUserInfo.setPracticeMatchCompleted(mUserObj.getBoolean("practice_match"));
		mUserInfo.setRechargeMatchCompleted(mUserObj.getBoolean("recharge_match"));
		mFirstWithdraw = mPreferences.getBoolean(Constants.KEY_FIRST_WITHDRAW, true);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.msg_plz_wait));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		setContentView(R.layout.activity_home);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mContainer0 = (LinearLayout) findViewById(R.id.container0);
		mContainer1 = (LinearLayout) findViewById(R.id.container1);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// mPaymentType chooses the payment column, the promo query type, the installation referrer
		// and the store's payment route, so the config extras must supply it before any of those
		// run.
		mContestInfo = ContestApp.getInfo();
		mGameId = mContestInfo.getGameId();
		Map<String, Object> extras = mContestInfo.getExtras();
		mPaymentType = (ContestInfo.PaymentType) extras.get(ConfigKey.PAYMENT_TYPE);
		mRechargeMatchMessage = (String) extras.get(ConfigKey.MSG_RCG_MATCH);
		mPracticeMatchMessage = (String) extras.get(ConfigKey.MSG_PRT_MATCH);

		mFragmentManager = getSupportFragmentManager();
		mSideMenuBar = (SideMenuBar) mFragmentManager.findFragmentById(R.id.fragment_drawer);

		// Wires the drawer fragment to the drawer layout; item taps come back through
		// onDrawerItemSelected.
		mSideMenuBar.setUp(R.id.fragment_drawer, R.id.drawer_layout);

		mMatchAdapter = new MatchAdapter(this);
		mHistoryAdapter = new HistoryAdapter(this);
		mRankAdapter = new RanksAdapter(this);
		mAccountAdapter = new AccountAdapter(this);

		mViewPager = (TabViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MainPagerAdapter(mFragmentManager));
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// The History tab fetches its first page only when the adapter is empty and idle.
				// Selecting Ranks does nothing here because RankFragment fetches in its own
				// onCreateView. The Games tab reloads only when it has no groups.
				if (i == Tabs.HISTORY || i == Tabs.RANKS) {
					if (i == Tabs.HISTORY && !mHistoryAdapter.hasItems() && !mHistoryAdapter.isFetching()) {
						fetchHistory(false);
					}
				}
				else if (i == Tabs.GAMES && mMatchAdapter.getGroupCount() == 0) {
					fetchGameInfo();
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabs.setTitleColor(getResources().getColor(R.color.tab_title));
		tabs.setBackgroundColor(getResources().getColor(R.color.tab_background));
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int i) {
				return getResources().getColor(R.color.tab_indicator);
			}

			@Override
			public int getDividerColor(int i) {
				return getResources().getColor(R.color.tab_divider);
			}

			@Override
			public int getBackgroundColor(int i) {
				return getResources().getColor(R.color.tab_background);
			}
		});
		tabs.setFittingChildren(true);
		tabs.setViewPager(mViewPager);

		// The stats bar goes into R.id.container; its view stays hidden until the first setStats
		// call from fetchUserInfo.
		mStatsFragment = StatsFragment.newInstance();
		mFragmentManager.beginTransaction().replace(R.id.container, mStatsFragment).commit();

		// Dismissed on a failed user fetch; otherwise it stays up until one of the fetchGameInfo
		// or fetchPromoItems paths dismisses it.
		mProgressDialog.show();

		// Refreshes the user row from the server. A disabled account is shown a toast and signed
		// out, and an active one loads the games and the avatar. On a fetch error only the spinner
		// is dismissed, so the match list stays empty until the Games tab is reselected or pulled
		// to refresh.
		mUserObj.fetchInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				if (e != null) {
					mProgressDialog.dismiss();
				}
				else {
					boolean active = object.getBoolean("is_active");
					if (!active) {
						Toast.show(HomeActivity.this, R.string.error_account_disabled);
						onLogoutClick();
					}
					else {
						fetchGameInfo();
						fetchUserPhoto();
					}
				}
			}
		});

		if (!mSaved) {
			// Links this device installation to the user and records the payment type as its
			// referrer.
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("user_id", mUserObj);
			installation.put("referrer", mPaymentType.toString());

			installation.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						mSaved = false;
					}
				}
			});
		}

		mVisible = true;
	}

	/**
	 * Loads balances and tutorial progress through GetPlayerInfo and pushes the three balances to
	 * the stats bar. onResume and the withdraw and transfer replies call it so the bar follows the
	 * server. If parsing fails partway, earlier fields keep their new values, later ones keep
	 * their old values, and setStats still runs.
	 */
	final void fetchUserInfo() {
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", mGameId);
		ParseCloud.callFunctionInBackground("GetPlayerInfo", params,
											new FunctionCallback<String>() {
												@Override
												public void done(String s, ParseException e) {
													if (e == null) {
														JSONObject json;
														try {
															json = new JSONObject(s);
															mMyAmount = json.getDouble("REAL_AMOUNT");
															mMyCoins = json.getInt("VIRTUAL_AMOUNT");
															mWonAmount = json.getDouble("WON_AMOUNT");
															mUserInfo.setPracticeMatchCompleted(json.getBoolean("PRACTICE_MATCH"));
															mUserInfo.setRechargeMatchCompleted(json.getBoolean("RECHARGE_MATCH"));
														} catch (Exception ex) {
															ex.printStackTrace();
														}

														mStatsFragment.setStats(mMyAmount, mWonAmount,
																				mMyCoins);
													}
												}
											});
	}

	/**
	 * Runs only while mRechargeItems is empty and a game row is given, so the packs, withdrawal
	 * amounts and operators are read once per process.
	 */
	private void fetchPaymentInfo(ParseObject game) {
		int count = mRechargeItems.size();
		try {
			if (count == 0 && game != null) {
				mRecharges = game.getList("recharge");
				mOperators = game.getList("operator");

				// Ascending sort makes mRecharges.get(0) the smallest withdrawal amount, which
				// onWithdrawClick uses as its threshold, and lists the operators alphabetically in
				// the spinner.
				Collections.sort(mRecharges);
				Collections.sort(mOperators);

				// Picks the game column that holds the JSON pack array for the active payment
				// type.
				String field = "";
				if (mPaymentType.equals(ContestInfo.PaymentType.IPAYY)) {
					field = "pay_ipayy";
				}
				else if (mPaymentType.equals(ContestInfo.PaymentType.GAME9)) {
					field = "pay_9game";
				}

				String data = game.getString(field);
				// Each element needs name, id and amount. For example
				// [{"name":"A","id":"x","amount":10}] adds RechargeItem("x", "A", 10). An element
				// without those fields throws, which ends the loop and keeps the packs added so
				// far.
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String name = object.getString("name");
					String id = object.getString("id");
					int amount = object.getInt("amount");

					mRechargeItems.add(new RechargeItem(id, name, amount));
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the account list from PaymentInfo and works out the balance after each row: PREV_BAL
	 * plus AMOUNT for a RECHARGE and minus it for any other type. For example PREV_BAL 50 with
	 * AMOUNT 20 gives 70 for a recharge and 30 for a withdrawal. The progress view is dismissed on
	 * every path.
	 */
	final void fetchPayHistory() {
		mAccountAdapter.showProgress();
		Map<String, Object> params = new HashMap<>();
		ParseCloud.callFunctionInBackground("PaymentInfo", params,
											new FunctionCallback<String>() {
												@Override
												public void done(String s, ParseException e) {
													// An error or an empty reply skips parsing and keeps
													// the previous list on screen.
													if (e == null && !s.equals("")) {
														try {
															JSONObject json = new JSONObject(s);
															JSONArray array = json.getJSONArray("ARRAY");

															// The list is cleared only after ARRAY has been
															// read, so a reply without it leaves the old rows; a
															// bad row later on leaves a partial list and skips
															// refresh.
															mAccountAdapter.clear();
															for (int i = 0; i < array.length(); i++) {
																json = array.getJSONObject(i);
																String name = json.getString("NAME");
																String dateTime = json.getString("UPDATED_AT");
																Date date = serverDateFormat.parse(dateTime);
																double amount = json.getDouble("AMOUNT");
																double balance = json.getDouble("PREV_BAL");
																int type = json.getInt("TYPE");

																if (type == Constants.PayType.RECHARGE) {
																	balance += amount;
																}
																else {
																	balance -= amount;
																}

																AccountAdapter.AccountItem item = new AccountAdapter.AccountItem();
																item.setName(name);
																item.setDate(date);
																item.setAmount(amount);
																item.setBalance(balance);
																item.setType(type);

																mAccountAdapter.addItem(item);
															}
															mAccountAdapter.refresh();
														} catch (Exception ex) {
															ex.printStackTrace();
														}
													}

													mAccountAdapter.dismissProgress();
												}
											});
	}

	/**
	 * Loads once, while mQuestions is null. It keeps the support questions and numbers and saves
	 * the numbers and the website as a device contact when the first number is not already a
	 * contact.
	 */
	private void fetchSupportInfo(ParseObject game) {
		if (mQuestions == null) {
			if (game != null) {
				try {
					mQuestions = game.getList("questions");
					mMobiles = game.getList("mobile");
					String url = game.getString("website");

					if (0 != mMobiles.size()) {
						if (!Utils.isContactExist(this, String.valueOf(mMobiles.get(0)))) {
							Utils.insertContact(this, "PLAY CONTEST", mMobiles, url);
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void fetchUserPhoto() {
		Number number = mUserObj.getNumber("mobile");
		String mobile = "";
		if (number != null) {
			// A stored 0 counts as no mobile, so the drawer and UserInfo get an empty string
			// instead.
			mobile = (number.intValue() != 0) ? number.toString() : "";
		}

		String first_name = mUserObj.getString("first_name");
		mUserInfo.setMobile(mobile);
		mUserInfo.setName(first_name);

		// The drawer shows the default icon first; the downloaded picture replaces it later, if
		// one exists and decodes.
		mSideMenuBar.setUserData(first_name, mobile, R.drawable.icon_user);
		ParseFile parseFile = mUserObj.getParseFile("picture");
		if (parseFile != null) {
			final String fileName = parseFile.getName();
			parseFile.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] bytes, ParseException e) {
					if (e == null) {
						// The bytes are written to the app's files directory under the ParseFile's
						// name and then decoded from that file, so UserInfo keeps both the bitmap
						// and a path other screens can reuse.
						String path = getFilesDir().getPath() + "/" + fileName;
						BufferedOutputStream os = null;
						File file = new File(path);
						try {
							os = new BufferedOutputStream(new FileOutputStream(file));
							os.write(bytes);
							os.flush();

							Bitmap bitmap = BitmapFactory.decodeFile(path);
							if (bitmap != null) {
								mSideMenuBar.setUserAvatar(bitmap);
								mUserInfo.setPicPath(path);
								mUserInfo.setPicture(bitmap);
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						finally {
							if (os != null) {
								try {
									os.close();
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
					else {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Public entry for refreshes and tab selection; runOnce is true only on the post-first-match
	 * reload from onNewIntent.
	 */
	final void fetchGameInfo() {
		fetchGameInfo(false);
	}

	private void fetchGameInfo(final boolean runOnce) {
		// Once the list has groups this only redraws it and makes no network call; onNewIntent
		// clears the adapter first when it needs a real reload.
		if (mMatchAdapter.getGroupCount() != 0) {
			mMatchAdapter.refresh();
			return;
		}

		mProgressDialog.show();

		// Selects active tournaments whose game_id matches the active Games row with the
		// configured id; include("game_id") brings the game row back inside each tournament.
		final ParseQuery<ParseObject> game = new ParseQuery<>("Games");
		game.whereEqualTo("is_active", true);
		game.whereEqualTo("objectId", mGameId);

		final ParseQuery<ParseObject> tournament = ParseQuery.getQuery("Tournaments")
				.include("game_id")
				.whereEqualTo("is_active", true)
				.whereMatchesQuery("game_id", game);

		tournament.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On error or no tournaments, only the spinner is dismissed and the list stays as
				// it was.
				if (e != null || objects.size() == 0) {
					mProgressDialog.dismiss();
					return;
				}

				// All returned tournaments point at the same game, so the first one's copy becomes
				// mGameObj.
				ParseObject game = objects.get(0).getParseObject("game_id");
				mGameObj = game;

				List<BaseItem> rechargeList = new ArrayList<>();
				List<BaseItem> practiceList = new ArrayList<>();
				for (ParseObject object : objects) {
					MatchItem item = new MatchItem();
					item.setObject(object);
					item.setGameObj(game);

					if (item.getType() == Contest.MatchType.RECHARGE) {
						// Adds a recharge tournament unless (practice not completed and not
						// runOnce) or (runOnce and the list already has one). So on a normal load
						// recharge matches show only after the practice match is completed, and on
						// the runOnce reload only the first recharge tournament returned is kept.
						if (!(!mUserInfo.isPracticeMatchCompleted() && !runOnce || runOnce && rechargeList.size() != 0)) {
							rechargeList.add(item);
						}
					}
					else if (item.getType() == Contest.MatchType.PRACTICE) {
						practiceList.add(item);
					}
				}

				// Each section is sorted with MatchAdapter.RewardComparator before it reaches the
				// adapter.
				Collections.sort(rechargeList, new MatchAdapter.RewardComparator());
				Collections.sort(practiceList, new MatchAdapter.RewardComparator());

				mMatchAdapter.clear();
				mMatchAdapter.addItems(Contest.MatchType.RECHARGE, rechargeList);
				mMatchAdapter.addItems(Contest.MatchType.PRACTICE, practiceList);

				// Payment and support data come from the game row, so they can load only after the
				// tournament query has returned it.
				fetchPaymentInfo(game);
				fetchSupportInfo(game);

				// When both tutorial matches are done, fetchPromoItems does the refresh, dismiss
				// and tutorial step. On the runOnce reload the list is also refreshed here and the
				// recharge tutorial opens. Otherwise the list is shown at once and the game
				// tutorial is tried.
				if (mUserInfo.isPracticeMatchCompleted() && mUserInfo.isRechargeMatchCompleted()) {
					fetchPromoItems(game);

					if (runOnce) {
						mMatchAdapter.refresh();
						mProgressDialog.dismiss();

						showRechargeTutorial();
					}
				}
				else {
					mMatchAdapter.refresh();
					mProgressDialog.dismiss();

					showGameTutorial(false);
				}
			}
		});
	}

	/**
	 * Finishes the game load. For a first match, or when promos are already in the adapter, it
	 * only refreshes and dismisses. Otherwise it queries MORE_GAMES for this game and payment
	 * type, and it refreshes, dismisses and tries the game tutorial even when the query fails or
	 * returns nothing.
	 */
	private void fetchPromoItems(ParseObject games) {
		if (mUserInfo.isFirstMatch()) {
			mMatchAdapter.refresh();
			mProgressDialog.dismiss();

			showGameTutorial(false);
			return;
		}
		else if (mMatchAdapter.hasPromoItems()) {
			mMatchAdapter.refresh();
			mProgressDialog.dismiss();

			return;
		}

		ParseQuery<ParseObject> query = ParseQuery.getQuery("MORE_GAMES");
		query.whereEqualTo("game_id", games);
		query.whereEqualTo("type", mPaymentType.toString());

		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null && objects.size() != 0) {
					List<BaseItem> promoItems = new ArrayList<>();
					for (ParseObject object : objects) {
						String name = object.getString("name");
						String link = object.getString("link");
						String picture = "";

						ParseFile banner = object.getParseFile("banner");
						if (banner != null) {
							// A missing banner leaves the picture URL empty for PromoItem.
							picture = banner.getUrl();
						}

						promoItems.add(new PromoItem(name, link, picture));
					}
					mMatchAdapter.addItems(Contest.MatchType.PROMOTED, promoItems);
				}

				mMatchAdapter.refresh();
				mProgressDialog.dismiss();

				showGameTutorial(false);
			}
		});
	}

	/**
	 * Fetches the next history page without clearing, optionally switching to the History tab
	 * first.
	 */
	protected void fetchHistory(boolean changeTab) {
		fetchHistory(changeTab, false);
	}

    /**
     * Pages through the history using the adapter's skip count. It returns early with no game
     * loaded, and clear empties the adapter before the in-progress check, so a refresh wipes the
     * list even when it then returns early.
     */
    private void fetchHistory(final boolean changeTab, final boolean clear) {
        if (mGameObj == null) {
            return;
        }
		if (clear) {
			mHistoryAdapter.clear();
		}
		if (mHistoryAdapter.isFetching()) {
			return;
		}

        // Marks a fetch in progress so overlapping calls return at the check above; the error
        // branch of the reply resets it.
        mHistoryAdapter.setFetching(true);
        if (changeTab) {
            mViewPager.setCurrentItem(Tabs.HISTORY);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("game_id", mGameObj.getObjectId());
        params.put("skip", mHistoryAdapter.getSkipCount());
        params.put("type", 0);

        ParseCloud.callFunctionInBackground("gameHistory", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, ParseException e) {
                if (e != null || s == null || s.length() == 0) {
                    mHistoryAdapter.setFetching(false);
                    return;
                }
                else if (mHistoryAdapter.getSkipCount() == 0 || clear) {
                    mHistoryAdapter.clear();
                }
                mHistoryAdapter.setFetching(true);

                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray array = json.getJSONArray("gameHistory");
                    final int count = array.length();

                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        String match = object.getString("TOURN_NAME");
                        String name = object.getString("OPPO_NAME");
                        double fee = object.getDouble("MATCH_FEE");
                        double reward = object.getDouble("REWARD");
                        int type = object.getInt("MATCH_TYPE");
                        int id = object.getInt("MATCH_ID");
                        int status = object.getInt("STATUS");
                        Date date = serverDateFormat.parse(object.getString("TIME"));

                        final HistoryAdapter.GroupItem group = new HistoryAdapter.GroupItem();
                        group.setId(id);
                        group.setName(name);
                        group.setTime(date);
                        group.setFee(fee);
                        group.setReward(reward);
                        group.setType(type);
                        group.setStatus(status);
                        group.setMatchName(match);

                        // Finished matches (won, lost, tied) go to group B and pending ones (WAIT,
                        // FIX) to group A; any other status is dropped.
                        if (status == MatchStatus.WON || status == MatchStatus.LOST || status == MatchStatus.TIED) {
                            mHistoryAdapter.addItemB(group);
                        }
                        else if (status == MatchStatus.WAIT || status == MatchStatus.FIX){
                            mHistoryAdapter.addItemA(group);
                        }
                    }
                }
                catch (Exception ex) {
                    System.out.print("Player history is not available");
                }

                mHistoryAdapter.refresh();
            }
        });
    }

	/**
	 * Builds the leaderboard in two steps: Ranking_REAL fills the recharge group and then
	 * Ranking_T fills the practice group. With fromTutorial and runOnce it shows the shared
	 * spinner and stops after the first step to open the practice tutorial; with runOnce alone it
	 * shows the adapter's progress view.
	 */
	final void fetchGameRanks(final boolean runOnce, final boolean fromTutorial) {
		if (mGameObj == null || mFetchingRanks) {
			return;
		}

		mFetchingRanks = true;
		if (fromTutorial && runOnce) {
			mProgressDialog.show();
		}
		else if (runOnce) {
			mRankAdapter.showProgress();
		}

		final Map<String, Object> params = new HashMap<>();
		params.put("game_id", mGameObj.getObjectId());
		ParseCloud.callFunctionInBackground("Ranking_REAL", params, new FunctionCallback<String>() {
			@Override
			public void done(String s, ParseException e) {
				if (e == null) {
					try {
						JSONObject json = new JSONObject(s);
						JSONArray array = json.getJSONArray("UserRank");
						int count = array.length();
						if (count <= 0) {
							mRankAdapter.clear();
						}

						List<RanksAdapter.RankBase> listOfRanks = new ArrayList<>();
						// A header sits at index 0, so after each add size minus 1 is the item's
						// rank. For entry types [RECHARGE, PRACTICE, RECHARGE] the two recharge
						// entries get ranks 1 and 2 and the practice one is skipped.
						listOfRanks.add(new RanksAdapter.RankHeader());

						for (int i = 0; i < count; i++) {
							json = array.getJSONObject(i);
							String name = json.getString("NAME");
							// AMOUNT is read as an int and widened, so any fraction in the reply
							// is lost.
							double amount = json.getInt("AMOUNT");
							String picture = json.getString("PICTURE");
							int type = json.getInt("MATCH_TYPE");

							RanksAdapter.RankItem item = new RanksAdapter.RankItem();
							item.setType(type);
							item.setName(name);
							item.setAmount(amount);
							item.setPicURL(picture);

							if (type == Contest.MatchType.RECHARGE) {
								listOfRanks.add(item);
								item.setRank(listOfRanks.size() - 1);
							}
						}

						// A header with no items is removed, so an empty section adds no rows.
						if (listOfRanks.size() <= 1) {
							listOfRanks.clear();
						}
						else {
							((RanksAdapter.RankHeader) listOfRanks.get(0)).setType(Contest.MatchType.RECHARGE);
						}

						// The recharge group is replaced first; the Ranking_T reply then appends
						// the practice group after it.
						mRankAdapter.clear();
						mRankAdapter.addItems(getString(R.string.title_recharge),
												  listOfRanks);
						mRankAdapter.refresh();
					} catch (Exception ex) {
						System.out.print("Rank data is not correct.");
						mRankAdapter.clear();
					}

					// The tutorial path needs only the recharge ranks, so it opens the practice
					// tutorial here without calling Ranking_T.
					if (fromTutorial && runOnce) {
						mFetchingRanks = false;
						mProgressDialog.dismiss();

						showPracticeTutorial(true);
						return;
					}

					ParseCloud.callFunctionInBackground("Ranking_T", params, new FunctionCallback<String>() {
						@Override
						public void done(String s, ParseException e) {
							if (e == null) {
								try {
									JSONObject json = new JSONObject(s);
									JSONArray rankArray = json.getJSONArray("UserRank");
									int count = rankArray.length();
									List<RanksAdapter.RankBase> listOfRanks = new ArrayList<>();
									listOfRanks.add(new RanksAdapter.RankHeader());

									for (int i = 0; i < count; i++) {
										json = rankArray.getJSONObject(i);
										String name = json.getString("NAME");
										double amount = json.getInt("AMOUNT");
										String picture = json.getString("PICTURE");
										int type = json.getInt("MATCH_TYPE");

										RanksAdapter.RankItem item = new RanksAdapter.RankItem();
										item.setType(type);
										item.setName(name);
										item.setAmount(amount);
										item.setPicURL(picture);

										if (type == Contest.MatchType.PRACTICE) {
											listOfRanks.add(item);
											item.setRank(listOfRanks.size() - 1);
										}
									}

									if (listOfRanks.size() <= 1) {
										listOfRanks.clear();
									}
									else {
										((RanksAdapter.RankHeader) listOfRanks.get(0)).setType(Contest.MatchType.PRACTICE);
									}

									mRankAdapter.addItems(getString(R.string.title_practice),
														  listOfRanks);
									mRankAdapter.refresh();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							mFetchingRanks = false;
							mRankAdapter.dismissProgress();
						}
					});
				}
				else if (fromTutorial && runOnce) {
					mFetchingRanks = false;
					mProgressDialog.dismiss();

					showPracticeTutorial(true);
				}

				mFetchingRanks = false;
				mRankAdapter.dismissProgress();
			}
		});
	}

	/**
	 * Requires mTimerDialog, which onPlayClick creates. Resetting mWaitCounter makes the next
	 * countdown start again at 30.
	 */
	private void stopTimer() {
		mTimerDialog.dismiss();
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		mWaitCounter = 0;
	}

	/**
	 * Opens the game activity named in the config; REORDER_TO_FRONT brings an existing instance
	 * forward instead of stacking a new one. It then reports the start through onMatchStart. On
	 * success it stores the match, marks the contest started, seeds it with the match id and
	 * passes the match params to the contest callback. On failure it cancels the match on the
	 * server.
	 */
	private void startGame() {
		stopTimer();

		try {
			mContext.startActivity(new Intent(mContext,
											  Class.forName(mContestInfo.getActivity()))
										   .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		mProgressDialog.show();
		final Map<String, Object> params = new HashMap<>();
		params.put("game_id", mMatchItem.getGameId());
		params.put("match_id", mMatchItem.getMatchId());
		params.put("tourn_id", mMatchItem.getTournId());
		params.put("version", Contest.VERSION);

		ParseCloud.callFunctionInBackground("onMatchStart",
											params, new FunctionCallback<Object>() {
					@Override
					public void done(Object o, ParseException e) {
						if (e == null) {
							mUserInfo.setMatchItem(mMatchItem);
							Contest.setStarted(true);
							Contest.setSeed(mMatchItem.getMatchId());
							Contest.mCallback.onContestStart(mMatchItem.getParams());
						} else {
							onCancelMatch();
							Toast.show(mContext, R.string.error_unknown);
						}

						mProgressDialog.dismiss();
					}
				});
	}

	/**
	 * Asks findMatch for an opponent in this tournament and routes on ERROR_ID. A missing real
	 * balance offers deposit or transfer, missing coins jump to the store, unknown errors toast.
	 * Any other id sets the opponent and match id and starts the countdown dialog, where Start
	 * skips the wait and Cancel tells the server.
	 */
	protected void onPlayClick(final MatchItem item) {
		mMatchItem = item;
		final String game_id = mGameObj.getObjectId();
		final String tourn_id = item.getObject().getObjectId();
		final int matchType = item.getType();

		mProgressDialog.show();
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", game_id);
		params.put("tourn_id", tourn_id);
		params.put("match_type", matchType);
		params.put("version", Contest.VERSION);
		params.put("is_root", Contest.isRoot());

		ParseCloud.callFunctionInBackground("findMatch", params, new FunctionCallback<String>() {
			@Override
			public void done(String result, ParseException e) {
				mProgressDialog.dismiss();
				if (e == null) {
					try {
						JSONObject json = new JSONObject(result);
						String oppoId = json.getString("OPPONENT_ID");
						int matchId   = json.getInt("MATCH_ID");
						int errorId   = json.getInt("ERROR_ID");

						if (errorId == Contest.ErrorType.REAL_AMOUNT){
							askBankAmount();
						} else if (errorId == Contest.ErrorType.VIRTUAL_AMOUNT){
							Toast.show(mContext, R.string.error_no_coins);
							mViewPager.setCurrentItem(Tabs.STORE, true);
						} else if (errorId == Contest.ErrorType.UNKNOWN) {
							Toast.show(mContext, R.string.error_unknown);
						} else {
							mMatchItem.setOpponent(oppoId);
							mMatchItem.setMatchId(matchId);

							// The dialog is created once and reused for later matches; its
							// listener is replaced each time.
							if (mTimerDialog == null) {
								mTimerDialog = new TimerDialog(mContext);
							}
							mTimerDialog.show();
							mTimerDialog.setOnClickListener(new TimerDialog.OnClickListener() {
								@Override
								public void onStart() {
									startGame();
								}

								@Override
								public void onCancel() {
									onCancelMatch();
									stopTimer();
								}
							});

							mTimerDialog.setTitle(R.string.starting_match);
							mTimerDialog.setMessage(mMatchItem.getType() == Contest.MatchType.RECHARGE ? mRechargeMatchMessage : mPracticeMatchMessage);

							TextView textView = mTimerDialog.getRewardView();
							// Recharge rewards show as a formatted rupee amount and practice
							// rewards as a whole coin count.
							if (mMatchItem.getType() == Contest.MatchType.RECHARGE){
								textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_rupee),
																				 null, null, null);
								textView.setText(Double.toString(Utils.formatDouble(item.getReward())));
								textView.setTextColor(getResources().getColor(R.color.text_rupee));
							} else {
								textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_coins),
																				 null, null, null);
								textView.setText(Integer.toString((int) item.getReward()));
								textView.setTextColor(getResources().getColor(R.color.text_coins));
							}

							// The TimerTask runs on a background thread, so it only posts to
							// mHandler, which handles ticks on the thread that created it, here
							// the main thread with the activity, where views may be touched.
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(0);
								}
							}, 0, 1000);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
						Toast.show(mContext, R.string.error_unknown);
					}
				}
				else {
					Toast.show(mContext, R.string.error_unknown);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment = mFragmentManager.findFragmentById(R.id.container0);

		// With the account page open, the home button removes it and restores the tabs and the
		// drawer indicator; otherwise it toggles the drawer.
		if (item.getItemId() == android.R.id.home) {
			if (fragment != null) {
				mFragmentManager.beginTransaction().remove(fragment).commit();
				mSideMenuBar.showDrawerIndicator(true);

				mContainer0.setVisibility(View.GONE);
				mContainer1.setVisibility(View.VISIBLE);
			}
			else {
				mSideMenuBar.toggleDrawer();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Balances are reloaded on every resume, which covers coming back from a match or a
		// payment screen.
		fetchUserInfo();
		mPaused = false;
		mVisible = true;

		if (mMatchAdapter != null) {
			mMatchAdapter.setNextPromoItem();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		mVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVisible = false;
		// Stops a countdown left running so its ticks do not reach a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Tells the server to drop the pending match, with no callback, so failures are not reported.
	 */
	private void onCancelMatch() {
		Map<String, Object> params = new HashMap<>();
		params.put("opponent_id", mMatchItem.getOpponent());
		params.put("match_id", mMatchItem.getMatchId());

		ParseCloud.callFunctionInBackground("matchCancel", params);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			String action = bundle.getString(Constants.PARAM_GAME_EVENT);
			if (action == null) {
				return;
			}

			// Finish, score and notification events re-enable the drawer and pager. After the
			// first match, the list is cleared so that fetchGameInfo(true) really reloads instead
			// of only redrawing. Otherwise the history reloads from the start and the History tab
			// is shown.
			if (action.equals(Contest.EventType.ON_MATCH_FINISH) ||
					action.equals(Contest.EventType.ON_SCORE_SUBMIT) || action.equals(Contest.EventType.ON_NOTIFICATION)) {
				mSideMenuBar.setEnabled(true);
				mViewPager.setEnabled(true);

				if (bundle.getBoolean(Constants.PARAM_FIRST_MATCH)) {
					mMatchAdapter.clear();
					fetchGameInfo(true);
				}
				else {
					fetchHistory(true, true);
				}
			} else if(action.equals(Contest.EventType.ON_MATCH_START)) {
				// Replays the last chosen match, so mMatchItem must already be set by an earlier
				// onPlayClick.
				onPlayClick(mMatchItem);
			}
		}
	}

	/**
	 * Signs out and opens the sign-in screen with the guest flag; on a failed sign-out the user
	 * stays here and gets an error toast.
	 */
	private void onLogoutClick() {
		mProgressDialog.show();
		ParseUser.logOutInBackground(new LogOutCallback() {
			@Override
			public void done(ParseException e) {
				mProgressDialog.dismiss();
				if (e == null) {
					mVisible = false;

					Intent intent = new Intent(mContext, SigninActivity.class);
					intent.putExtra(Constants.PARAM_GUEST_USER, Constants.PARAM_GUEST_USER);
					startActivity(intent);
					finish();
				}
				else {
					mVisible = true;
					Toast.show(mContext, R.string.error_signout);
				}
			}
		});
	}

	/**
	 * Same sign-out flow as onLogoutClick, but it ends on the sign-up screen.
	 */
	private void onRegisterClick() {
		mProgressDialog.show();
		ParseUser.logOutInBackground(new LogOutCallback() {
			@Override
			public void done(ParseException e) {
				mProgressDialog.dismiss();
				if (e == null) {
					mVisible = false;

					Intent intent = new Intent(mContext, SignupActivity.class);
					intent.putExtra(Constants.PARAM_GUEST_USER, Constants.PARAM_GUEST_USER);
					startActivity(intent);
					finish();
				}
				else {
					mVisible = true;
					Toast.show(mContext, R.string.error_signout);
				}
			}
		});
	}

	/**
	 * Same sign-out flow, but it opens sign-in with the login flag instead of the guest flag.
	 */
	private void onLoginClick() {
		mProgressDialog.show();
		ParseUser.logOutInBackground(new LogOutCallback() {
			@Override
			public void done(ParseException e) {
				mProgressDialog.dismiss();
				if (e == null) {
					mVisible = false;

					Intent intent = new Intent(mContext, SigninActivity.class);
					intent.putExtra(Constants.PARAM_LOGIN_USER, Constants.PARAM_LOGIN_USER);
					startActivity(intent);
					finish();
				}
				else {
					mVisible = true;
					Toast.show(mContext, R.string.error_signout);
				}
			}
		});
	}

	/**
	 * Needs the questions loaded by fetchSupportInfo; without them it only shows an error toast.
	 */
	private void onSupportClick() {
		if (mQuestions == null || mQuestions.size() == 0) {
			Toast.show(this, R.string.error_unknown);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_support, null);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.show();

		final EditText editText = (EditText) view.findViewById(R.id.text_message);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_question);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
												SPINNER_ITEM,
												mQuestions);
		adapter.setDropDownViewResource(SPINNER_DROPDOWN_ITEM);
		spinner.setAdapter(adapter);

		Button button = (Button) view.findViewById(R.id.btn_submit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

				Toast.show(HomeActivity.this, "Sending your request.");
				final String spinnerSelected = spinner.getSelectedItem().toString();
				String msg = editText.getText().toString();

				// Each request is saved as a new Support row holding the user, the chosen question
				// and the typed message.
				ParseObject po = new ParseObject("Support");
				po.put("user_id", mUserObj);
				po.put("message", msg);
				po.put("question", spinnerSelected);
				po.put("status", 0);

				po.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							Toast.show(mContext, "Your query sent to our team.");
						}
						else {
							Toast.show(mContext, R.string.error_unknown);
						}
					}
				});
			}
		});

		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns silently until the withdrawal amounts are loaded. With mRecharges [10, 20, 50] and 5
	 * won, only the notice appears and OK closes it. With 30 won on a first withdrawal, OK stores
	 * the flag and calls this again, which now skips the notice and opens the form.
	 */
	private void onWithdrawClick() {
		if (mRecharges != null) {
			final boolean enable_dialog = mWonAmount < mRecharges.get(0);
			if (mFirstWithdraw || enable_dialog) {
				final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.ButtonType.OK_OR_CXL);
				dialog.setTitle(getString(R.string.title_withdraw));
				dialog.setMessage(String.format(getString(R.string.msg_ask_withdrawal), Constants.SYMBOL_RUPEE + String.valueOf(mRecharges.get(0))));
				dialog.setOnLeftClickListener(getString(R.string.action_ok), new CustomDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
						mPreferences.edit().putBoolean(Constants.KEY_FIRST_WITHDRAW,
						false).apply();
						mFirstWithdraw = false;

						if (!enable_dialog) {
							onWithdrawClick();
						}
					}
				});
				dialog.show();
				return;
			}
		}
		else {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_recharge, null);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.show();

		final TextView textView = (TextView) view.findViewById(R.id.wallet_amount);
		textView.setText(Constants.SYMBOL_RUPEE + Utils.formatDouble(mWonAmount));

		final EditText mobile = (EditText) view.findViewById(R.id.mobile);
		mobile.setText(mUserInfo.getMobile());

		final Spinner operatorSpinner = (Spinner) view.findViewById(R.id.spinner_operator);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
												SPINNER_ITEM,
												mOperators);
		adapter.setDropDownViewResource(SPINNER_DROPDOWN_ITEM);
		operatorSpinner.setAdapter(adapter);

		// Labels are built in mRecharges order, so the selected spinner position indexes
		// mRecharges directly below.
		List<String> recharges = new ArrayList<>();
		for (int rs : mRecharges) {
			recharges.add(Constants.SYMBOL_RUPEE + rs);
		}

		final Spinner rechargeSpinner = (Spinner) view.findViewById(R.id.spinner_recharge);
		adapter = new ArrayAdapter<>(this, SPINNER_ITEM, recharges);
		adapter.setDropDownViewResource(SPINNER_DROPDOWN_ITEM);
		rechargeSpinner.setAdapter(adapter);

		Button button = (Button) view.findViewById(R.id.btn_recharge);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String mobileNo = mobile.getText().toString();
				// The number must be exactly 10 characters; otherwise an inline error is shown and
				// nothing is sent.
				if (mobileNo.length() != 10) {
					mobile.setError("Please enter valid mobile number.");
					mobile.requestFocus();
					return;
				}

				final int amount = mRecharges.get(rechargeSpinner.getSelectedItemPosition());
				if (mWonAmount < amount) {
					Toast.show(HomeActivity.this, "You don't have enough balance");
					return;
				}

				final String operator = (String) operatorSpinner.getSelectedItem();
				final long mobile = Long.parseLong(mobileNo);
				mProgressDialog.show();

				Map<String, Object> params = new HashMap<>();
				params.put("game_id", mGameObj.getObjectId());
				params.put("mobile", mobile);
				params.put("operator", operator);
				params.put("amount", amount);
				// A withdrawal has no payment transaction, so it goes out as PENDING with
				// transaction id 0.
				params.put("transaction_id", 0);
				params.put("type", Constants.PayType.WITHDRAW);
				params.put("status", Constants.PayStatus.PENDING);
				params.put("version", Contest.VERSION);

				ParseCloud.callFunctionInBackground("RechargeRequest", params, new FunctionCallback<String>() {
					@Override
					public void done(String s, ParseException e) {
						mProgressDialog.dismiss();
						// Balances are reloaded whatever the outcome; the form stays open on
						// failure so the user can retry.
						fetchUserInfo();
						if (e == null) {
							dialog.dismiss();
							Toast.show(HomeActivity.this, R.string.withdraw_request_sent);
						} else {
							Toast.show(HomeActivity.this, R.string.error_withdraw_failed);
						}
					}
				});
			}
		});

		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs only once support numbers are loaded. It sends a plain-text share intent limited to one
	 * messaging app's package; if that app is missing, startActivity throws and an error toast is
	 * shown.
	 */
	protected void onWhatsAppClick() {
		if (mMobiles == null || mMobiles.size() == 0){
			return;
		}

		Toast.show(this, R.string.whatsapp_support, 1);

		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			startActivity(sendIntent);
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.show(this, R.string.error_no_whatsapp, 1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only closes the drawer and never leaves the activity; the drawer's exit item is the
		// way out.
		mSideMenuBar.closeDrawer();
	}

	@Override
	public void onDrawerItemSelected(int position) {
		Fragment fragment;
		switch (position) {
			// The account page replaces container0 and hides the tabs until the home button
			// removes it.
			case Menu.ACCOUNT:
				fragment = AccountsFragment.getInstance();
				mFragmentManager.beginTransaction().replace(R.id.container0, fragment).commit();
				mSideMenuBar.showDrawerIndicator(false);

				mContainer1.setVisibility(View.GONE);
				mContainer0.setVisibility(View.VISIBLE);
				break;

			case Menu.WITHDRAW:
				onWithdrawClick();
				break;

			case Menu.SUPPORT:
				onSupportClick();
				break;

			case Menu.WHATSAPP:
				onWhatsAppClick();
				break;

			case Menu.GAME_RULES:
				Intent rules = new Intent(this, ReaderActivity.class);
				rules.putExtra(Constants.PARAM_RESOURCE, R.raw.game_rules);
				rules.putExtra(Constants.PARAM_PAGE_NAME, R.string.title_game_rules);
				startActivity(rules);
				break;

			case Menu.HOW_TO_PLAY:
				Intent games = new Intent(this, ReaderActivity.class);
				games.putExtra(Constants.PARAM_RESOURCE, R.raw.how_to_play);
				games.putExtra(Constants.PARAM_PAGE_NAME, R.string.title_how_to_play);
				startActivity(games);
				break;

			case Menu.TERMS:
				Intent terms = new Intent(this, ReaderActivity.class);
				terms.putExtra(Constants.PARAM_RESOURCE, R.raw.legal_terms);
				terms.putExtra(Constants.PARAM_PAGE_NAME, R.string.title_legal_terms);
				startActivity(terms);
				break;

			case Menu.TUTORIAL:
				mTutorial = true;
				showGameTutorial(true);
				break;

			case Menu.LOGIN:
				onLoginClick();
				break;

			case Menu.LOGOUT:
				// Guests are sent to registration instead of the plain sign-out flow.
				if (mUserInfo.isGuest()) {
					onRegisterClick();
					break;
				}

				onLogoutClick();
				break;

			case Menu.SETTING:
				startActivity(new Intent(this, LanguageActivity.class));
				break;

			case Menu.EXIT:
				mVisible = false;
				// Tells the contest host about the exit before finishing this screen.
				Contest.onExit();
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_IPAYY:
				// iPayy result codes: 2000 = success, 5000 = failure
				switch (resultCode) {
					case 2000:
						BankFragment.getInstance().onPaymentSuccess(data);
						break;

					case 5000:
						BankFragment.getInstance().onPaymentFailed(data);
						break;
				}
				break;
		}
	}

	public static boolean isVisible() {
		return mVisible;
	}

	protected static List<RanksAdapter.RankBase> getRankData() {
		// Returns the recharge leaderboard group, including its header row.
		return mRankAdapter.getItems(mContext.getString(R.string.title_recharge));
	}

	/**
	 * Fills the template with the fee and reward, as whole numbers, of the first practice match.
	 * When there is no practice group, no match or a format mismatch, the template comes back
	 * unchanged.
	 */
	protected static String getMatchString(String old) {
		try {
			List<BaseItem> items = mMatchAdapter.getItems(mContext.getString(R.string.title_practice));
			MatchItem matchItem = (MatchItem) items.get(0);
			old = String.format(old, (int) matchItem.getFee(), (int) matchItem.getReward());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return old;
	}

	/**
	 * Formats the template with the current coin balance.
	 */
	protected static String getCoinString(String text) {
		return String.format(text, mMyCoins);
	}

	private void askBankAmount() {
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitle(getString(R.string.title_insufficient_amount));
		dialog.setMessage(getString(R.string.msg_insufficient_amount));

		// With no packs, or a won balance below the first pack, the left button only cancels;
		// otherwise it becomes Transfer and opens showTransferDialog. The right button always goes
		// to the store.
		final boolean enable_dialog = mRechargeItems.size() == 0 || mWonAmount < mRechargeItems.get(0).getAmount();
		int button = enable_dialog ? R.string.action_cancel : R.string.action_transfer;
		dialog.setOnLeftClickListener(button, new CustomDialog.OnLeftClickListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				if (!enable_dialog) {
					showTransferDialog();
				}
			}
		});
		dialog.setOnRightClickListener(R.string.action_deposit, new CustomDialog.OnRightClickListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				mViewPager.setCurrentItem(Tabs.STORE);
			}
		});
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Offers a transfer of won balance into the playing balance. It returns with no packs and
	 * sends the user to the store when the won balance is below the first pack.
	 */
	private void showTransferDialog() {
		if (mRechargeItems.size() == 0) {
			return;
		}
		else if (mWonAmount < mRechargeItems.get(0).getAmount()) {
			Toast.show(this, R.string.error_wallet_empty);
			mViewPager.setCurrentItem(Tabs.STORE);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_transfer, null);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		final Spinner amountSpinner = (Spinner) view.findViewById(R.id.spinner_amount);
		List<String> amounts = new ArrayList<>();

		// Only packs the won balance covers are offered; packs of 10, 25 and 50 with 30 won give
		// ₹10 and ₹25.
		for (RechargeItem item : mRechargeItems) {
			if (item.getAmount() <= mWonAmount) {
				amounts.add(Constants.SYMBOL_RUPEE + item.getAmount());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
												SPINNER_ITEM,
												amounts);
		adapter.setDropDownViewResource(SPINNER_DROPDOWN_ITEM);
		amountSpinner.setAdapter(adapter);

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		view.findViewById(R.id.btn_transfer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				mProgressDialog.show();

				Map<String, Object> params = new HashMap<>();
				params.put("game_id", mGameObj.getObjectId());
				// substring(1) drops one leading character to recover the amount, which matches
				// labels built as SYMBOL_RUPEE plus the amount while the symbol is one character.
				params.put("amount", Integer.parseInt(amountSpinner.getSelectedItem().toString().substring(1)));

				ParseCloud.callFunctionInBackground("transferBalance", params,
													new FunctionCallback<String>() {
													@Override
													public void done(String s, ParseException e) {
														mProgressDialog.dismiss();
														if (e != null || s == null) {
															Toast.show(mContext, R.string.error_unknown);
														}
														else {
															// The reply "true" means success; any other text is
															// shown as low balance. Both outcomes reload the
															// balances.
															if (s.equals("true")) {
																Toast.show(mContext, R.string.msg_transfer_success);
															}
															else {
																Toast.show(mContext, R.string.error_low_balance);
															}
															fetchUserInfo();
														}
													}
												});
			}
		});

		dialog.show();
	}

	/**
	 * One purchasable pack from the game's payment JSON: product id, display name and an integer
	 * amount that its button shows as both price and coins.
	 */
	class RechargeItem {
		private String id;
		private String name;
		private int amount;

		public RechargeItem(String id, String name, int amount) {
			this.id = id;
			this.name = name;
			this.amount = amount;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getAmount() {
			return amount;
		}
	}

	/**
	 * Drawer positions that onDrawerItemSelected switches on.
	 */
	public static class Menu {
		public static final int ACCOUNT = 0;
		public static final int WITHDRAW = 1;
		public static final int SUPPORT = 2;
		public static final int WHATSAPP = 3;
		public static final int GAME_RULES = 4;
		public static final int HOW_TO_PLAY = 5;
		public static final int TERMS = 6;
		public static final int TUTORIAL = 7;
		public static final int LOGIN = 8;
		public static final int LOGOUT = 9;
		public static final int SETTING = 10;
		public static final int EXIT = 11;
	}

	/**
	 * Only for guests: the left button signs out toward sign-in and the right one toward sign-up.
	 */
	private void showRegisterDialog(){
		if (mUserInfo.isGuest()) {
			final CustomDialog dialog = new CustomDialog(this, CustomDialog.ButtonType.OK_AND_OK);
			dialog.setTitle(getString(R.string.title_registration));
			dialog.setMessage(getString(R.string.msg_ask_registration));
			dialog.setOnLeftClickListener(getString(R.string.action_sign_in), new CustomDialog.OnLeftClickListener() {
				@Override
				public void onClick() {
					dialog.cancel();
					onLogoutClick();
				}
			});
			dialog.setOnRightClickListener(getString(R.string.action_register), new CustomDialog.OnRightClickListener() {
				@Override
				public void onClick() {
					dialog.dismiss();
					onRegisterClick();
				}
			});
			dialog.show();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Bottom bar with the three balances. Its view stays hidden until the first setStats, and
	 * setStats needs onCreateView to have run, because the text views are set there.
	 */
	public static class StatsFragment extends Fragment {

		private TextView realRupeeView, virtualRupeeView, virtualCoinsView;
		private View rootView;

		public static StatsFragment newInstance() {
			StatsFragment fragment = new StatsFragment();
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.bottom_bar, container, false);
			rootView.setVisibility(View.GONE);

			realRupeeView = (TextView) rootView.findViewById(R.id.text_amount);
			virtualCoinsView = (TextView) rootView.findViewById(R.id.text_coins);
			virtualRupeeView = (TextView) rootView.findViewById(R.id.text_rupee_virtual);
			return rootView;
		}

		/**
		 * fetchUserInfo passes real, won and coin balances, so the won amount appears in the view
		 * named for virtual rupees. When the store tab is current, the store's amount is refreshed
		 * as well.
		 */
		public void setStats(double real, double virtual, int coins) {
			realRupeeView.setText(String.valueOf(Utils.formatDouble(real, 1)));
			virtualRupeeView.setText(String.valueOf(Utils.formatDouble(virtual, 1)));
			virtualCoinsView.setText(String.valueOf(coins));

			rootView.setVisibility(View.VISIBLE);
			HomeActivity activity = (HomeActivity) getActivity();
			if (activity != null && activity.mViewPager != null) {
				if (activity.mViewPager.getCurrentItem() == Tabs.STORE) {
					BankFragment.getInstance().refreshAmount();
				}
			}
		}

		public void setVisible(int visibility) {
			rootView.setVisibility(visibility);
		}
	}

	/**
	 * Store tab and singleton. It maps the recharge packs onto six fixed buttons, starts the
	 * payment helper, and sends a click to the IPAYY helper or to SDKCore according to
	 * mPaymentType. Successful payments from either route end in onRechargeSuccess.
	 */
	public static class BankFragment extends Fragment implements View.OnClickListener {
		private TextView amountView;
		private static BankFragment mFragment;
		FloatingActionButton mButton;
		Handler mHandler = new BankRechargeHandler(this);
		private List<View> buttons = new ArrayList<>();

		/**
		 * Kept as a singleton so onActivityResult and StatsFragment reach the same instance the
		 * pager shows.
		 */
		public static BankFragment getInstance() {
			if (mFragment == null) {
				mFragment = new BankFragment();
				mFragment.setArguments(new Bundle());
			}
			return mFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_bank, container, false);

			amountView = (TextView) view.findViewById(R.id.wallet_amount);
			refreshAmount();

			buttons.clear();
			buttons.add(view.findViewById(R.id.btn_pay1));
			buttons.add(view.findViewById(R.id.btn_pay2));
			buttons.add(view.findViewById(R.id.btn_pay3));
			buttons.add(view.findViewById(R.id.btn_pay4));
			buttons.add(view.findViewById(R.id.btn_pay5));
			buttons.add(view.findViewById(R.id.btn_pay6));

			for (View button : buttons){
				button.setOnClickListener(this);
			}

			// Started here so the helper is ready before any button is tapped; onClick checks
			// isInitialized before paying.
			PaymentHandler.start(getActivity());
			updateUI();

			mButton = (FloatingActionButton) view.findViewById(R.id.btn_tutorial);
			mButton.setVisibility(View.GONE);
			mButton.setOnClickListener(new BankTutorialClickListener(this));

			return view;
		}

		@Override
		public void setUserVisibleHint(boolean visible) {
			super.setUserVisibleHint(visible);
			// mButton is null until the view exists, so visibility hints that arrive before that
			// are ignored. The tutorial button appears after the delay only once the recharge
			// match is done, and hides when the tab is left.
			if (mButton != null) {
				if (visible) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mUserInfo.isRechargeMatchCompleted()) {
								mButton.setVisibility(View.VISIBLE);
							}
						}
					}, TUTORIAL_BUTTON_DELAY);
				}
				else if (mButton != null){
					mButton.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (PaymentHandler.isInitialized()) {
				// Each button's tag is the RechargeItem set by updateUI.
				RechargeItem rechargeItem = (RechargeItem) view.getTag();

				if (mPaymentType.equals(ContestInfo.PaymentType.IPAYY)) {
					PaymentHandler.pay(getActivity(), rechargeItem
											   .getName(), rechargeItem
											   .getId(), rechargeItem
											   .getAmount());
				}
				else {
					try {
						Intent intent = new Intent();
						intent.putExtra("app_name", rechargeItem.getName());
						intent.putExtra("product_id", rechargeItem.getId());
						SDKCore.pay(getActivity(), intent, new PaymentCallback() {
							@Override
							public void onPayComplete(boolean isSuccess, String message, Map<String, Object> results) {
								if (isSuccess) {
									// The SDK's result map supplies the item id, transaction id
									// and amount forwarded to the server.
									String itemId = (String) results.get("VuserId");
									long transactionId = (long) results.get("ServiceId");
									int amount = (int) results.get("amount");
									onRechargeSuccess(itemId, amount, transactionId, ContestInfo.PaymentType.GAME9);
								}
								else {
									onRechargeFailed();
								}
							}
						});
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				Toast.show(getActivity(), getActivity().getString(R.string.msg_init_payment));
			}
		}

		public void updateUI() {
			// With the lock flag at its default true, only the first three buttons are enabled; 5
			// packs leave buttons 0 to 2 enabled and 3 and 4 disabled.
			final boolean enable_onetime = mPreferences.getBoolean(Constants.KEY_RCG_LOCK, true);
			int i = 0;

			for (RechargeItem item : mRechargeItems) {
				try {
					// A seventh or later pack throws on buttons.get, which is caught per item, so
					// only the first six packs are shown.
					BankButton button = (BankButton) buttons.get(i);
					button.setAmount("PAY " + Constants.SYMBOL_RUPEE + item.getAmount());
					button.setCoins(String.valueOf(item.getAmount()));
					button.setTag(item);
					button.setEnabled(!enable_onetime || i < 3);
					i++;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		public void refreshAmount() {
			if (amountView != null) {
				amountView.setText(Double.toString(Utils.formatDouble(mMyAmount)));
			}
		}

		/**
		 * Reads the SuccessPaymentResponse extra and reports its item id, transaction id and
		 * preferred price, as an int, to the server; a missing response only shows a toast.
		 */
		protected void onPaymentSuccess(Intent data) {
			SuccessPaymentResponse response = (SuccessPaymentResponse) data.getExtras().getSerializable("SuccessPaymentResponse");
			if (response != null) {
				ItemDetail itemDetail = response.getRequestedItem().getItemDetail();

				String itemId = itemDetail.getItemId();
				long transactionId = response.getTransactionId();
				int amount = itemDetail.getPreferredPrice().intValue();

				onRechargeSuccess(itemId, amount, transactionId, ContestInfo.PaymentType.IPAYY);
			}
			else {
				Toast.show(getActivity(), "Your recharge failed. Please contact support.");
			}
		}

		protected void onPaymentFailed(Intent data) {
			onRechargeFailed();
		}

		public void onRechargeFailed() {
			mProgressDialog.dismiss();
			Toast.show(getActivity(), "Your recharge failed.");
		}

		/**
		 * Records a completed recharge through RechargeRequest, with mobile 0 when the user has
		 * none. BankRechargeCallback receives the item id and amount to handle the reply.
		 */
		public void onRechargeSuccess(final String item_id, final int amount,
									  final long transaction_id, final ContestInfo.PaymentType payment_type) {
			long mobile = 0;
			if (!mUserInfo.getMobile().equals("")) {
				mobile = Long.parseLong(mUserInfo.getMobile());
			}

			mProgressDialog.show();

			Map<String, Object> params = new HashMap<>();
			params.put("game_id", mGameObj.getObjectId());
			params.put("mobile", mobile);
			params.put("operator", "");
			params.put("amount", amount);
			params.put("item_id", item_id);
			params.put("transaction_id", transaction_id);
			params.put("type", Constants.PayType.RECHARGE);
			params.put("status", Constants.PayStatus.SUCCESS);
			params.put("provider", payment_type.toString());
			params.put("version", Contest.VERSION);

			ParseCloud.callFunctionInBackground("RechargeRequest", params,
												new BankRechargeCallback(this, item_id, amount));
		}
	}

	/**
	 * History tab. A new instance is made for each page creation, but all share the static history
	 * adapter, which binds to the newest views.
	 */
	public static class HistoryFragment extends Fragment {

        FloatingActionButton mButton;

        public HistoryFragment() {
        }

        public static HistoryFragment newInstance() {
            HistoryFragment fragment = new HistoryFragment();

            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_history, container, false);

            ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.listView);
            expandableListView.setEmptyView(view.findViewById(R.id.empty));

            final SwipeRefreshLayout layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
            layout.setColorSchemeResources(R.color.swipe_refresh);
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					HomeActivity activity = (HomeActivity) getActivity();
					// While a fetch is running the pull spinner is stopped at once; otherwise the
					// history reloads from the first page with clearing.
					if (activity != null && !mHistoryAdapter.isFetching()) {
						activity.fetchHistory(false, true);
					}
					else {
						layout.setRefreshing(false);
					}
				}
			});
            mHistoryAdapter.setViews(expandableListView, layout);

            mButton = (FloatingActionButton) view.findViewById(R.id.btn_tutorial);
            mButton.setVisibility(View.GONE);
            mButton.setOnClickListener(new HistoryClickListener(this));
            return view;
        }

        @Override
        public void setUserVisibleHint(boolean visible) {
            super.setUserVisibleHint(visible);
            if (mButton != null) {
                if (visible) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mUserInfo.isRechargeMatchCompleted()) {
                                mButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, TUTORIAL_BUTTON_DELAY);
                }
                else if (mButton != null){
                    mButton.setVisibility(View.GONE);
                }
            }
        }
    }

	/**
	 * Ranks tab, a singleton. Each time its view is created it binds the static rank adapter and
	 * starts a fresh rank fetch.
	 */
	public static class RankFragment extends Fragment {

		private static RankFragment fragment;
        FloatingActionButton mButton;

		public static RankFragment getInstance() {
			if (fragment == null) {
				fragment = new RankFragment();
				fragment.setArguments(new Bundle());
			}
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_rank, container, false);

			ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.listView);
			expandableListView.setEmptyView(view.findViewById(R.id.empty));
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_rank);

			SwipeRefreshLayout layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
			layout.setColorSchemeResources(R.color.swipe_refresh);
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					HomeActivity activity = (HomeActivity) getActivity();
					if (activity != null) {
						activity.fetchGameRanks(true, false);
					}
				}
			});

			mRankAdapter.setListView(expandableListView);
			mRankAdapter.setRefreshLayout(layout);
			mRankAdapter.setProgressView(progressBar);
			((HomeActivity) getActivity()).fetchGameRanks(true, false);

            mButton = (FloatingActionButton) view.findViewById(R.id.btn_tutorial);
            mButton.setVisibility(View.GONE);
            mButton.setOnClickListener(new RankClickListener(this));
			return view;
		}

        @Override
        public void setUserVisibleHint(boolean visible) {
            super.setUserVisibleHint(visible);
            if (mButton != null) {
                if (visible) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mUserInfo.isRechargeMatchCompleted()) {
                                mButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, TUTORIAL_BUTTON_DELAY);
                }
                else if (mButton != null){
                    mButton.setVisibility(View.GONE);
                }
            }
        }
	}

	/**
	 * Games tab. Unlike the other tabs, its tutorial button is shown at once and does not depend
	 * on the recharge match.
	 */
	public static class GamesFragment extends Fragment {

        private FloatingActionButton mButton;

		public static GamesFragment newInstance() {
			GamesFragment fragment = new GamesFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_match, container, false);

			ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.listview);
			View empty = view.findViewById(R.id.empty);
			expandableListView.setEmptyView(empty);

			SwipeRefreshLayout layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
			layout.setColorSchemeResources(R.color.swipe_refresh);
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					HomeActivity activity = (HomeActivity) getActivity();
					if (activity != null) {
						// Reloads only when the list is empty; otherwise fetchGameInfo just
						// redraws.
						activity.fetchGameInfo();
					}
				}
			});
			mMatchAdapter.setViews(expandableListView, layout);

            mButton = (FloatingActionButton) view.findViewById(R.id.btn_tutorial);
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new GamesPracticeClickListener(this));
			return view;
		}
	}

	/**
	 * Builds the tab fragments; FragmentPagerAdapter calls getItem only when the FragmentManager
	 * has no fragment for that position yet.
	 */
	public static class MainPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Read from mContext when the adapter is constructed, so onCreate must set mContext first.
		 */
		private String[] mTabs = mContext.getResources().getStringArray(R.array.main_tabs);

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;

			switch (i) {
				case Tabs.GAMES:
					fragment = GamesFragment.newInstance();
					break;

				case Tabs.HISTORY:
					fragment = HistoryFragment.newInstance();
					break;

				case Tabs.RANKS:
					fragment = RankFragment.getInstance();
					break;

				case Tabs.STORE:
					fragment = BankFragment.getInstance();
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs[position];
		}

		@Override
		public int getCount() {
			return mTabs.length;
		}
	}

	/**
	 * Account page opened from the drawer, kept as a singleton. Each time its view is created it
	 * binds the static account adapter and reloads the payment history.
	 */
	public static class AccountsFragment extends Fragment {
		private static AccountsFragment mFragment = null;

		public static AccountsFragment getInstance() {
			if (mFragment == null) {
				mFragment = new AccountsFragment();
				mFragment.setArguments(new Bundle());
			}
			return mFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_account, container, false);

			final ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setEmptyView(view.findViewById(R.id.empty));

			final View progressView = view.findViewById(R.id.progressbar);
			final View headerView = view.findViewById(R.id.header);

			final SwipeRefreshLayout layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					HomeActivity activity = (HomeActivity) getActivity();
					if (activity != null && mAccountAdapter != null) {
						activity.fetchPayHistory();
					}
				}
			});
			mAccountAdapter.setListView(listView);
			mAccountAdapter.setHeaderView(headerView);
			mAccountAdapter.setProgressView(progressView);
			mAccountAdapter.setRefreshLayout(layout);

			HomeActivity activity = (HomeActivity) getActivity();
			activity.fetchPayHistory();

			return view;
		}
	}

	/**
	 * Runs only when the tutorial was picked from the drawer or the first-launch flag is still at
	 * its default true, and then only for a full tutorial or a first match. With no ranks loaded
	 * it fetches them first, and that fetch opens the practice tutorial when it finishes.
	 */
	private void showGameTutorial(boolean full_tutorial) {
		boolean completed =
				full_tutorial ||
				mUserInfo.isFirstMatch();

		if (mTutorial || mPreferences.getBoolean(Constants.KEY_FIRST_LAUNCH, true)) {
			if (completed) {
				if (mRankAdapter.getGroupCount() == 0) {
					fetchGameRanks(true, true);
					return;
				}
				showPracticeTutorial(true);
			}
		}
	}

	/**
	 * Opens the practice tutorial for a full run or while neither tutorial match is done; a
	 * drawer-started run also asks for every tutorial step, once.
	 */
	private void showPracticeTutorial(boolean full_tutorial) {
		boolean completed =
			   !mUserInfo.isPracticeMatchCompleted() &&
			   !mUserInfo.isRechargeMatchCompleted() || full_tutorial;

		if (completed) {
			Intent intent = new Intent(this, TPracticeActivity.class);
			if (mTutorial) {
				intent.putExtra(Constants.KEY_SHOW_ALL_TUT, true);
				mTutorial = false;
			}
			startActivity(intent);
		}
	}

	/**
	 * Opens the recharge tutorial only until the recharge match is done.
	 */
	private void showRechargeTutorial() {
		boolean completed = !mUserInfo.isRechargeMatchCompleted();
		if (completed) {
			startActivity(new Intent(this, TRechargeActivity.class));
		}
	}

	/**
	 * Shows a tutorial dialog with the amount formatted into its message, only while the recharge
	 * match is not done.
	 */
	final void showBankTutorial(int amount) {
		boolean completed = !mUserInfo.isRechargeMatchCompleted();
		if (completed) {
			TutorialDialog dialog = new TutorialDialog(this, "@", R.drawable.ic_rupee_virtual_small);
			dialog.setTitle(getString(R.string.title_tutorial_11));
			dialog.setMessage(String.format(getString(R.string.msg_tutorial_11), amount));
			dialog.show();
		}
	}
}
