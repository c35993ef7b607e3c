/*
 * Handler that turns a payment message into a recharge result. It parses msg.obj as JSON, pulls
 * out the product name, paid amount and trade id, and reports success to the bank fragment as a
 * GAME9 payment.
 */
package com.elmerio.contest.activities;

import android.os.Handler;
import android.os.Message;

import com.elmerio.contest.ContestInfo;

import org.json.JSONObject;

class BankRechargeHandler extends Handler {
    final private HomeActivity.BankFragment fragment;

    BankRechargeHandler(HomeActivity.BankFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null msg.obj, malformed JSON or a missing or mistyped key all land in the catch and
        // are reported as a failed recharge.
        try {
            JSONObject obj = new JSONObject(msg.obj.toString());
            String itemId = obj.getString("PRO_NAME");
            int amount = obj.getInt("PAY_MONEY");
            long transId = obj.getLong("TRADE_ID");
            this.fragment.onRechargeSuccess(itemId, amount, transId, ContestInfo.PaymentType.GAME9);
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.onRechargeFailed();
        }
    }
}
