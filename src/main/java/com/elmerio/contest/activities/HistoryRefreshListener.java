/*
 * Swipe-to-refresh handler for the history fragment that fetches history only while the shared
 * history adapter is empty and idle.
 */
package com.elmerio.contest.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class HistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final private HomeActivity.HistoryFragment fragment;
    private final SwipeRefreshLayout refreshLayout;

    HistoryRefreshListener(HomeActivity.HistoryFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        // If items are already shown or a fetch is running, the spinner stops at once instead of
        // starting a second request.
        if (HomeActivity.mHistoryAdapter.hasItems() || HomeActivity.mHistoryAdapter.isFetching()) {
            refreshLayout.setRefreshing(false);
        } else {
            ((HomeActivity) fragment.getActivity()).fetchHistory(false);
        }
    }
}
