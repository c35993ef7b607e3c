/*
 * Completion callback for the recharge cloud function. It refreshes user info, shows a success
 * toast or a generic error toast, and dismisses the shared progress dialog. It clears the recharge
 * lock for some items, and on success it shows the bank tutorial for the recharged amount.
 */
package com.elmerio.contest.activities;

import android.content.SharedPreferences;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.elmerio.contest.Constants;
import com.elmerio.ui.Toast;

class BankRechargeCallback implements FunctionCallback<String> {
    final private HomeActivity.BankFragment fragment;
    private final String itemId;
    private final int amount;

    BankRechargeCallback(HomeActivity.BankFragment fragment, String itemId, int amount) {
        this.fragment = fragment;
        this.itemId = itemId;
        this.amount = amount;
    }

    @Override
    public void done(String response, ParseException e) {
        // Refresh user info
        ((HomeActivity) fragment.getActivity()).fetchUserInfo();

        // Every ParseException gets the same generic message, and the exception's detail is not
        // shown.
        String message = "Unknown error occurred.";
        if (e == null) message = "Recharge was successful";
        Toast.show(fragment.getActivity(), message);
        HomeActivity.mProgressDialog.dismiss();

        // Item ids containing "3" also clear KEY_RCG_LOCK and redraw the bank fragment, whether or
        // not the call failed.
        if (itemId.contains("3")) {
            SharedPreferences.Editor editor = HomeActivity.mPreferences.edit();
            editor.putBoolean(Constants.KEY_RCG_LOCK, false);
            editor.apply();
            HomeActivity.BankFragment.getInstance().updateUI();
        }
        if (e == null) ((HomeActivity)fragment.getActivity()).showBankTutorial(amount);
    }
}
