/*
 * Shows the result of a match that has just ended. onCreate reads the score from the launching
 * intent. submitScore sends it, with the current match from UserInfo, to the SubmitFinalScore
 * cloud function. onSubmitScore parses the JSON reply to fill the two player columns, the title,
 * the reward and the pictures. The root layout stays hidden until that reply is drawn, and back
 * presses are ignored, so the user leaves only through onClick, which returns to HomeActivity;
 * failed submission or parsing takes the same exit. After drawing, checkForFirstMatch sets the
 * flag that onClick forwards, and one of the two showPopup overloads may open a dialog.
 */
package com.elmerio.contest.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.MatchItem;
import com.elmerio.contest.MatchStatus;
import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.ui.CustomDialog;
import com.elmerio.ui.Toast;
import com.elmerio.ui.TutorialDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int VIBRATION_DURATION = 500;

	/**
	 * With this at 0, the test 0 < 0 in the callback is false, so the first failed submission goes
	 * straight to the error toast and HomeActivity.
	 */
	private static final int MAX_RETRY_COUNT = 0;
	/**
	 * Static, so every instance of this activity shares it; onCreate resets it to 0 before each
	 * submission.
	 */
	private static int mRetryCount = 0;

	private TextView mUserScore1;
	private TextView mUserScore2;
	private TextView mUserName1;
	private TextView mUserName2;

	private ImageView mUserPic1;
	private ImageView mUserPic2;

	private TextView mRewardText1;
	private ImageView mRewardPic1;

	private LinearLayout mLayoutReward;
	private LinearLayout mRootLayout;

	private Button mNextButton;
	private Button mPlayButton;

	private TextView mTitleView;
	private TextView mRewardView;
	private ProgressDialog mProgress;
	/**
	 * Set only by checkForFirstMatch, and forwarded to HomeActivity only when leaving through the
	 * next button.
	 */
	private boolean mFirstMatch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_result);

		// Not cancelable, so the spinner blocks the screen until the cloud call's callback
		// dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(false);
		mProgress.setMessage(getString(R.string.submitting_score));
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);


		mRootLayout = (LinearLayout) findViewById(R.id.result_layout);
		// Hidden until onSubmitScore has filled in the result, so no blank or half-filled scores
		// show while the submission runs.
		mRootLayout.setVisibility(View.GONE);

		mLayoutReward = (LinearLayout) findViewById(R.id.layout_reward1);
		// Both reward rows start invisible but keep their space; only the first is ever revealed,
		// and only for a won or lost match.
		mLayoutReward.setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_reward2).setVisibility(View.INVISIBLE);
		mRewardText1 = (TextView) findViewById(R.id.text_reward1);
		mRewardPic1 = (ImageView) findViewById(R.id.image_reward1);


		mTitleView = (TextView) findViewById(R.id.text_title);
		mRewardView = (TextView) findViewById(R.id.text_reward);
		mUserScore1 = (TextView) findViewById(R.id.score_player1);
		mUserScore2 = (TextView) findViewById(R.id.score_player2);
		mUserName1 = (TextView) findViewById(R.id.text_player1);
		mUserName2 = (TextView) findViewById(R.id.text_player2);

		mUserPic1 = (ImageView) findViewById(R.id.img_player1);
		mUserPic2 = (ImageView) findViewById(R.id.img_player2);

		mNextButton = (Button) findViewById(R.id.btn_next);
		mNextButton.setOnClickListener(this);
		mPlayButton = (Button) findViewById(R.id.btn_play);
		mPlayButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// Only launches that carry a score are accepted; any other launch shows a toast and closes
		// without contacting the server.
		if (extras != null && extras.containsKey("score")) {
			boolean aborted = extras.getBoolean("aborted");
			long score = extras.getLong("score");

			// An aborted match is always submitted with score 0, whatever score the intent
			// carried.
			if (aborted) score = 0;
			mRetryCount = 0;
			submitScore(score, aborted);
		} else {
			Toast.show(this, "Operation not permitted.");
			this.finish();
		}
	}

	/**
	 * Left empty so the system back action does nothing and the two buttons are the only way out.
	 */
	@Override
	public void onBackPressed() {
		// do not allow back press here.
	}

	/**
	 * Builds the request from the match stored in the UserInfo singleton plus the given score and
	 * aborted flag, then calls the SubmitFinalScore cloud function. The callback hides the spinner
	 * and hands the returned string to onSubmitScore. Once retries are used up, it shows an error
	 * and leaves through onClick(mNextButton). A retry calls this method again with the same
	 * arguments, which shows the spinner anew.
	 */
	private void submitScore(final long score, final boolean aborted) {
		mProgress.show();

		MatchItem currentMatch = UserInfo.instance().getMatchItem();
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", currentMatch.getGameId());
		params.put("tourn_id", currentMatch.getTournId());
		params.put("match_id", currentMatch.getMatchId());
		params.put("oppo_id", currentMatch.getOpponent());
		params.put("score", score);
		params.put("is_aborted", aborted);
		params.put("version", Contest.VERSION);
		params.put("is_root", Contest.isRoot());

		ParseCloud.callFunctionInBackground("SubmitFinalScore", params, new FunctionCallback<String>() {
			public void done(String result, ParseException e) {
				mProgress.dismiss();
				if (e == null) {
					onSubmitScore(result, aborted);
				} else if (mRetryCount++ < MAX_RETRY_COUNT) {
					// submission failed, try again
					submitScore(score, aborted);
				} else {
					Toast.show(ResultActivity.this, R.string.error_unknown);
					onClick(mNextButton);
				}
			}
		});
	}

	/**
	 * Parses the reply as a JSON object and reads every field before any view changes, so a
	 * missing key or wrong type throws into the outer catch, which leaves through the next button
	 * while the screen is still hidden. The status picks the title and one of three displays: won,
	 * lost, or waiting for the opponent; other values keep only the default texts. Vibration comes
	 * after the try block, so it runs even after a failure has started HomeActivity.
	 */
	private void onSubmitScore(final String resultStr, final boolean aborted) {
		try {
			JSONObject result = new JSONObject(resultStr);
			int status = result.getInt("status");

			String username1 = result.getString("name_1");
			String username2 = result.getString("name_2");
			long score1 = result.getLong("score_1");
			long score2 = result.getLong("score_2");

			String picture1 = result.getString("picture1");
			String picture2 = result.getString("picture2");

			boolean is_first = result.getBoolean("is_first");

			mUserName1.setText(username1);
			mUserName2.setText(username2);
			mUserScore1.setText(String.valueOf(score1));
			mUserScore2.setText(String.valueOf(score2));

			// The ABORTED label replaces the first column's score; in a lost match the swap below
			// moves it to the second column.
			if (aborted) mUserScore1.setText("ABORTED");

			MatchItem matchInfo = UserInfo.instance().getMatchItem();
			// The status is an index into the match_status string array, so a value outside its
			// range throws and ends in the outer catch.
			mTitleView.setText(getResources().getStringArray(R.array.match_status)[status]);
			// The reward text defaults to 0 and is replaced only for a win, with the reward, or a
			// wait, with a question mark.
			mRewardView.setText("0");

			int icon;

			// Practice matches show a coin icon; every other match type shows a rupee icon.
			if (matchInfo.getType() == Contest.MatchType.PRACTICE)
				icon = R.drawable.ic_coins;
			else
				icon = R.drawable.ic_rupee;

			// Picture targets start in reply order and are swapped together with names and scores
			// for a lost match, so each picture stays beside its own player.
			ImageView imgDp1 = mUserPic1;
			ImageView imgDp2 = mUserPic2;
			double reward = matchInfo.getReward();

			if (status == MatchStatus.WON || status == MatchStatus.LOST) {

				mRewardText1.setText(Double.toString(reward));
				if (matchInfo.getType() == Contest.MatchType.RECHARGE)
					mRewardText1.setTextColor(getResources().getColor(R.color.text_won));

				mRewardPic1.setImageResource(icon);
				mLayoutReward.setVisibility(View.VISIBLE);

				// After this swap name_2 sits in the first column and name_1 in the second. The
				// layout highlighted below is therefore the column showing name_1 for both a win
				// (first layout) and a loss (second layout).
				if (status == MatchStatus.LOST) {
					// swap both players' sides
					mUserName1.setText(username2);
					mUserName2.setText(username1);
					mUserScore1.setText(String.valueOf(score2));
					mUserScore2.setText(String.valueOf(score1));
					imgDp1 = mUserPic2;
					imgDp2 = mUserPic1;

					if(aborted) mUserScore2.setText("ABORTED");

				} else {
					// Only a win copies the reward into the reward view; a loss leaves it at 0
					// while the reward row still shows the amount.
					mRewardView.setText(Double.toString(reward));
				}

				int layoutId = (status == MatchStatus.WON) ? R.id.layout_player1 : R.id.layout_player2;
				findViewById(layoutId).setBackgroundColor(getResources().getColor(R.color.match_bg_winner));
			} else if (status == MatchStatus.WAIT) {
				// For a pending match the second column shows the status title in the wait colour
				// instead of a name, and its score is masked.
				this.mUserName2.setTextColor(getResources().getColor(R.color.text_wait));
				this.mUserName2.setText(this.mTitleView.getText());
				this.mRewardView.setText("?");
				mUserScore2.setText("");
				// Writes one dash per character of the first score's text; for example, 1250 gives
				// four dashes and ABORTED gives seven.
				for (int i = mUserScore1.getText().length(); i > 0; i--)
					mUserScore2.setText(mUserScore2.getText() + "-");
			}


			// Each picture load has its own try, so a failure on one neither skips the other nor
			// reaches the outer catch that leaves the screen.
			try {
				Picasso.with(this).load(picture1).into(imgDp1);
			} catch (Exception e) {
				System.out.print("Player 1 picture not available");
			}

			try {
				Picasso.with(this).load(picture2).into(imgDp2);
			} catch (Exception e) {
				System.out.print("Player 2 picture not available");
			}

			mRootLayout.setVisibility(View.VISIBLE);

			// Runs before the popup and before any button can be pressed, so mFirstMatch and the
			// hidden play button are already in place.
			checkForFirstMatch();

			// is_first from the reply selects the tutorial popup; otherwise only a pending match
			// can show a dialog.
			if(is_first)
				showPopup(status, matchInfo);
			else {
				showPopup(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onClick(mNextButton);
		}

		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(VIBRATION_DURATION);
	}

	/**
	 * Both buttons return to HomeActivity, bringing an existing instance forward instead of
	 * stacking a new one, and then close this screen. The next button, also the fallback on every
	 * error path, reports a finished match and the first-match flag. The play button asks
	 * HomeActivity to start another match. Any other view starts HomeActivity with no event extra.
	 */
	@Override
	public void onClick(View button) {
		Intent nextScreen = new Intent(this, HomeActivity.class);
		nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		if (button.getId() == R.id.btn_next) {
			nextScreen.putExtra(Constants.PARAM_GAME_EVENT, Contest.EventType.ON_MATCH_FINISH);
			nextScreen.putExtra(Constants.PARAM_FIRST_MATCH, mFirstMatch);

		} else if (button.getId() == R.id.btn_play) {
			nextScreen.putExtra(Constants.PARAM_GAME_EVENT, Contest.EventType.ON_MATCH_START);
		}

		startActivity(nextScreen);
		finish();
	}

	/**
	 * Tutorial popup for a first result. Nothing happens once either a practice or a recharge
	 * match is recorded as completed in UserInfo. Only a win opens a dialog, and recharge matches
	 * use the rupee icon and their own texts. The reward is cast to int for the message, so 12.75
	 * appears as 12. Past the early return, the first-launch preference is always cleared;
	 * SplashActivity reads it to skip the language screen on later starts.
	 */
	private void showPopup(int matchStatus, MatchItem matchInfo){

		if(UserInfo.instance().isPracticeMatchCompleted() || UserInfo.instance().isRechargeMatchCompleted())
			return;

		if(matchStatus == MatchStatus.WON) {
			int titleRes = R.string.title_tutorial_7;
			int messageRes = R.string.msg_tutorial_7;

			if(matchInfo.getType() == Contest.MatchType.RECHARGE){
				titleRes = R.string.title_tutorial_12;
				messageRes = R.string.msg_tutorial_12;
			}

			int imgRes = matchInfo.getType() == Contest.MatchType.RECHARGE ? R.drawable.ic_rupee : R.drawable.ic_coins;
			TutorialDialog tutorialDialog = new TutorialDialog(ResultActivity.this, "#", imgRes);
			tutorialDialog.setTitle(getString(titleRes));
			tutorialDialog.setMessage(String.format(getString(messageRes), (int)matchInfo.getReward()));
			tutorialDialog.show();
		}

		SharedPreferences preferences = getSharedPreferences(Constants.PREFS_USER, MODE_PRIVATE);
		boolean first_launch = preferences.getBoolean(Constants.KEY_FIRST_LAUNCH, true);
		if(first_launch) preferences.edit().putBoolean(Constants.KEY_FIRST_LAUNCH, false).apply();
	}

	/**
	 * Shows the pending-match notice only for WAIT and only while the pending-match preference,
	 * true when unset, is still true. Only the OK button's listener stores false, and after that
	 * the notice never appears again.
	 */
	private void showPopup(int status){
		if(status == MatchStatus.WAIT){

			final SharedPreferences preferences = getSharedPreferences(Constants.PREFS_USER, MODE_PRIVATE);
			boolean showPopup = preferences.getBoolean(Constants.KEY_PENDING_MATCH, true);

			if(showPopup) {
				final CustomDialog dialog = new CustomDialog(ResultActivity.this, CustomDialog.ButtonType.OK_OR_CXL);
				dialog.setTitle(getString(R.string.title_pending_match));
				dialog.setMessage(getString(R.string.msg_pending_match));
				dialog.setOnLeftClickListener(getString(R.string.action_ok), new CustomDialog.OnLeftClickListener() {
					@Override
					public void onClick() {
						preferences.edit().putBoolean(Constants.KEY_PENDING_MATCH, false).apply();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Acts only while UserInfo reports a first match. It hides and disables the play button, so
	 * the user can continue only through next. It then clears the flag both in preferences and in
	 * UserInfo, so later results skip this branch.
	 */
	private void checkForFirstMatch() {

		boolean isFirstMatch = UserInfo.instance().isFirstMatch();

		if (isFirstMatch) {
			mPlayButton.setVisibility(View.GONE);
			mPlayButton.setEnabled(false);
			SharedPreferences preferences = getSharedPreferences(Constants.PREFS_USER, MODE_PRIVATE);
			preferences.edit().putBoolean(Constants.KEY_FIRST_MATCH, false).apply();
			UserInfo.instance().setFirstMatch(false);
			mFirstMatch = true;
		}
	}

}
