/*
 * Click listener that opens TRechargeActivity from the bank fragment with the KEY_SHOW_BANK_TUT
 * extra set true, using the fragment's activity as the intent context.
 */
package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

import com.elmerio.contest.Constants;

class BankTutorialClickListener implements View.OnClickListener {
    final private HomeActivity.BankFragment fragment;

    BankTutorialClickListener(HomeActivity.BankFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), TRechargeActivity.class);
        intent.putExtra(Constants.KEY_SHOW_BANK_TUT, true);
        this.fragment.startActivity(intent);
    }
}
