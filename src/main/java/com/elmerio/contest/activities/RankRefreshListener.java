/*
 * Swipe-to-refresh handler for the rank fragment that asks the hosting HomeActivity to fetch game
 * ranks, passing true and then false.
 */
package com.elmerio.contest.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class RankRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final private HomeActivity.RankFragment fragment;

    RankRefreshListener(HomeActivity.RankFragment fragment) { this.fragment = fragment; }

    @Override
    public void onRefresh() {
        ((HomeActivity) fragment.getActivity()).fetchGameRanks(true, false);
    }
}
