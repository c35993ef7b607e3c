/*
 * Runnable that sets the rank fragment's mButton to VISIBLE when run, reading the button field
 * only at that moment.
 */
package com.elmerio.contest.activities;

import android.view.View;

class RankButtonShowRunnable implements Runnable {
    final private HomeActivity.RankFragment fragment;

    RankButtonShowRunnable(HomeActivity.RankFragment fragment) { this.fragment = fragment; }

    @Override
    public void run() {
        this.fragment.mButton.setVisibility(View.VISIBLE);
    }
}
