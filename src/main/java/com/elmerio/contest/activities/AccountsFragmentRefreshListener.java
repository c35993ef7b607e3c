/*
 * Swipe-to-refresh handler for the accounts fragment that asks the hosting HomeActivity to fetch
 * pay history again, so the fragment must be attached to a HomeActivity.
 */
package com.elmerio.contest.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class AccountsFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final private HomeActivity.AccountsFragment fragment;

    AccountsFragmentRefreshListener(HomeActivity.AccountsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onRefresh() {
        ((HomeActivity)fragment.getActivity()).fetchPayHistory();
    }
}
