/*
 * Runnable that sets the bank fragment's mButton to VISIBLE when run, reading the button field
 * only at that moment.
 */
package com.elmerio.contest.activities;

import android.view.View;

class BankButtonShowRunnable implements Runnable {
    final private HomeActivity.BankFragment fragment;

    BankButtonShowRunnable(HomeActivity.BankFragment fragment) { this.fragment = fragment; }

    @Override
    public void run() {
        this.fragment.mButton.setVisibility(View.VISIBLE);
    }
}
