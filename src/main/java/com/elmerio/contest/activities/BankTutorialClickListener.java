package com.elmerio.contest.activities;

import android.content.Intent;
import android.view.View;

class BankTutorialClickListener implements View.OnClickListener {
    final private HomeActivity.BankFragment fragment;

    BankTutorialClickListener(HomeActivity.BankFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // Opens the recharge screen with the show_bank_tut extra set.
        Intent intent = new Intent(this.fragment.getActivity(), TRechargeActivity.class);
        intent.putExtra("show_bank_tut", true);
        this.fragment.startActivity(intent);
    }
}
