/*
 * Shows a full-screen match result built from a JSON string passed in the launching intent's
 * "result" extra. onCreate hides the title bar, binds the views, hides both reward panels and
 * wires the continue button. It then hands the string to onMatchResult. That method parses the
 * nested "response" object, remaps the status, picks which player's fields go on each side, and
 * fills names, scores, title, reward and pictures. The root layout is set visible only after every
 * field has parsed. If the extra is missing, the activity closes at once.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.MatchStatus;
import com.elmerio.contest.R;
import com.elmerio.contest.Utils;

import org.json.JSONObject;

public class NotifyActivity extends AppCompatActivity {

    private LinearLayout mRootLayout;
    private TextView mTitleView, mScoreView1, mScoreView2;
    private TextView mRewardView;
    private TextView mPlayerView1, mPlayerView2;
    private ImageView mPlayerPic1, mPlayerPic2;

    private LinearLayout mLayoutReward1;
    private LinearLayout mLayoutReward2;

    private TextView mRewardText1;
    private ImageView mRewardPic1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and the
        // fullscreen flag come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notify);

        mRootLayout = (LinearLayout)findViewById(R.id.result_layout);

        mLayoutReward1 = (LinearLayout)findViewById(R.id.layout_reward1);
        // Both reward panels start INVISIBLE, so they keep their layout space; onMatchResult
        // reveals panel 1 only for a win or loss.
        mLayoutReward1.setVisibility(View.INVISIBLE);

        mLayoutReward2 = (LinearLayout)findViewById(R.id.layout_reward2);
        mLayoutReward2.setVisibility(View.INVISIBLE);

        mRewardText1 = (TextView)findViewById(R.id.text_reward1);
        mRewardPic1 = (ImageView)findViewById(R.id.image_reward1);

        mTitleView = (TextView)findViewById(R.id.text_title);
        mRewardView = (TextView)findViewById(R.id.text_reward);
        mScoreView1 = (TextView)findViewById(R.id.score_player1);
        mScoreView2 = (TextView)findViewById(R.id.score_player2);
        mPlayerView1 = (TextView)findViewById(R.id.text_player1);
        mPlayerView2 = (TextView)findViewById(R.id.text_player2);

        mPlayerPic1 = (ImageView)findViewById(R.id.img_player1);
        mPlayerPic2 = (ImageView)findViewById(R.id.img_player2);

        View btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing HomeActivity in the task forward instead of
                // stacking a new one, and the extra tells it a match just finished.
                Intent intent = new Intent(NotifyActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Constants.PARAM_GAME_EVENT, Contest.EventType.ON_MATCH_FINISH);

                startActivity(intent);
                // Finishing removes this result screen, so returning to home cannot lead back to
                // it.
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without a "result" extra there is nothing to show, so the screen closes without loading
        // any views.
        if(extras != null && extras.containsKey("result")) {
            onMatchResult(extras.getString("result"));
        }
        else {
            System.out.println("Operation not permitted.");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen, so HomeActivity is not sent the ON_MATCH_FINISH event that
        // the continue button passes.
        finish();
    }

    private void onMatchResult(final String result) {

        try {
            final JSONObject rootObj = new JSONObject(result);
            JSONObject jsonObj = new JSONObject(rootObj.getString("response"));

            // Statuses 2 and 3 are swapped; anything else becomes 4
            int status = jsonObj.getInt("status");
            if(status == MatchStatus.WON)
                status = MatchStatus.LOST;
            else if(status == MatchStatus.LOST)
                status = MatchStatus.WON;
            else
                status = MatchStatus.TIED;

            // A missing key or a wrong type makes any getX call throw, which skips the rest of the
            // method, including making the root layout visible.
            int matchType = jsonObj.getInt("match_type");
            double reward = jsonObj.getDouble("reward");

            // With status 2 the players are shown in reverse order
            String playerName1 = jsonObj.getString(status == MatchStatus.WON ? "name_2":"name_1");
            String playerName2 = jsonObj.getString(status == MatchStatus.WON ? "name_1":"name_2");

            // Scores, pictures and abort flags use the same swap as names, so each side stays one
            // player; with WON, side 1 reads score_2, picture2 and is_aborted_2. The picture keys
            // have no underscore before the digit.
            long playerScore1 = jsonObj.getLong(status == MatchStatus.WON ? "score_2":"score_1");
            long playerScore2 = jsonObj.getLong(status == MatchStatus.WON ? "score_1":"score_2");

            String picture1 = jsonObj.getString(status == MatchStatus.WON ? "picture2":"picture1");
            String picture2 = jsonObj.getString(status == MatchStatus.WON ? "picture1":"picture2");

            boolean isAborted1 = jsonObj.getBoolean(status == MatchStatus.WON ? "is_aborted_2":"is_aborted_1");
            boolean isAborted2 = jsonObj.getBoolean(status == MatchStatus.WON ? "is_aborted_1":"is_aborted_2");

            mPlayerView1.setText(playerName1);
            mPlayerView2.setText(playerName2);

            // A player whose abort flag is set shows "Aborted" in place of a score.
            mScoreView1.setText(isAborted1 ? "Aborted" : String.valueOf(playerScore1));
            mScoreView2.setText(isAborted2 ? "Aborted" : String.valueOf(playerScore2));

            // After the remap, status can only be WON, LOST or TIED, so the title comes from the
            // match_status array at one of those three indexes.
            mTitleView.setText(getResources().getStringArray(R.array.match_status)[status]);

            // The reward text defaults to "0" and only WON overwrites it, so LOST and TIED both
            // show 0.
            mRewardView.setText("0");

            // Practice matches show the coins icon; every other match type shows the rupee icon.
            int identifier = R.drawable.ic_rupee;
            if(matchType == Contest.MatchType.PRACTICE)
                identifier = R.drawable.ic_coins;

            // A win or a loss fills and shows reward panel 1 and highlights player 1's row; a tie
            // leaves the panel hidden and the row unhighlighted.
            if (status == MatchStatus.WON || status == MatchStatus.LOST) {
                mRewardText1.setText(Double.toString(Utils.formatDouble(reward)));
                mRewardPic1.setImageResource(identifier);
                findViewById(R.id.layout_player1).setBackgroundColor(getResources().getColor(R.color.match_bg_winner));

                if (status == MatchStatus.WON)
                    mRewardView.setText(Double.toString(Utils.formatDouble(reward)));

                mLayoutReward1.setVisibility(View.VISIBLE);
            }

            // Each picture load has its own try, so a failure on one picture neither blocks the
            // other nor stops the root layout from becoming visible.
            try {
                Picasso.with(this).load(picture1).into(mPlayerPic1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Picasso.with(this).load(picture2).into(mPlayerPic2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRootLayout.setVisibility(View.VISIBLE);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
