/*
 * Payment SDK callback for the bank fragment that forwards successful responses of type 101 to the
 * fragment's handler as a Message and sends errors to the fragment's failure path.
 */
package com.elmerio.contest.activities;

import android.os.Message;
import android.util.Log;

import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKError;

class BankPaymentListener implements SDKCallbackListener {
    final private HomeActivity.BankFragment fragment;

    BankPaymentListener(HomeActivity.BankFragment fragment) { this.fragment = fragment; }

    @Override
    public void onSuccessful(int i, Response response) {
        Log.d("SDKCore", response.toString());
        // Successful responses of any other type are only logged and never reach the fragment.
        if (response.getType() == 101) {
            response.setMessage("00");
            Message msg = new Message();
            // The response data becomes the message payload, which the fragment's handler reads
            // from msg.obj.
            msg.obj = response.getData();
            fragment.mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onErrorResponse(SDKError sdkError) {
        Log.d("SDKCore", sdkError.toString());
        fragment.onRechargeFailed();
    }
}
