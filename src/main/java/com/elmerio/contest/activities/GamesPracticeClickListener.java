package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

class GamesPracticeClickListener implements View.OnClickListener {
    final private HomeActivity.GamesFragment fragment;

    GamesPracticeClickListener(HomeActivity.GamesFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Opens practice with show_all_tut set; the host must be attached to an activity.
        Intent intent = new Intent( fragment.getActivity(), TPracticeActivity.class);
        intent.putExtra("show_all_tut", true);
        fragment.startActivity(intent);
    }
}
