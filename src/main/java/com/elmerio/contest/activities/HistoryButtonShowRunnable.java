/*
 * Runnable that sets the history fragment's mButton to VISIBLE when run, reading the button field
 * only at that moment.
 */
package com.elmerio.contest.activities;

import android.view.View;

class HistoryButtonShowRunnable implements Runnable {
    final private HomeActivity.HistoryFragment fragment;

    HistoryButtonShowRunnable(HomeActivity.HistoryFragment fragment) { this.fragment = fragment; }

    @Override
    public void run() {
        this.fragment.mButton.setVisibility(View.VISIBLE);
    }
}
