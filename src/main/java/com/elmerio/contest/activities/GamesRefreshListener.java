/*
 * Swipe-to-refresh handler for the games fragment that asks the hosting HomeActivity to fetch game
 * info again.
 */
package com.elmerio.contest.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class GamesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final private HomeActivity.GamesFragment fragment;

    GamesRefreshListener(HomeActivity.GamesFragment fragment) { this.fragment = fragment; }

    @Override
    public void onRefresh() {
        ((HomeActivity)fragment.getActivity()).fetchGameInfo();
    }
}
