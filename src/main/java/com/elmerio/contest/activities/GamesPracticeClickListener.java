/*
 * Click listener in the games fragment that launches TPracticeActivity with the KEY_SHOW_ALL_TUT
 * extra set true, so the fragment must be attached for getActivity to supply a context.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

import com.elmerio.contest.Constants;

class GamesPracticeClickListener implements View.OnClickListener {
    final private HomeActivity.GamesFragment fragment;

    GamesPracticeClickListener(HomeActivity.GamesFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent( fragment.getActivity(), TPracticeActivity.class);
        intent.putExtra(Constants.KEY_SHOW_ALL_TUT, true);
        fragment.startActivity(intent);
    }
}
