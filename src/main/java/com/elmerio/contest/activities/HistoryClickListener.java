/*
 * Click listener that starts THistoryActivity from the history fragment, using the fragment's
 * activity as the intent context.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

class HistoryClickListener implements View.OnClickListener {
    final private HomeActivity.HistoryFragment fragment;

    HistoryClickListener(HomeActivity.HistoryFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), THistoryActivity.class));
    }
}
