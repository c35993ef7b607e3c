/*
 * Click listener that starts TRanksActivity from the rank fragment, using the fragment's activity
 * as the intent context.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

class RankClickListener implements View.OnClickListener {
    final private HomeActivity.RankFragment fragment;

    RankClickListener(HomeActivity.RankFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), TRanksActivity.class));
    }
}
