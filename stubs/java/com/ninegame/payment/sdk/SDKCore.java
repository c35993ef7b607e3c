package com.ninegame.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the 9Game payment SDK (a billing service, not rebuilt). Initializing answers
 * success on the main thread; every payment answers unpaid.
 */
public class SDKCore {

	private static final SDKCore INSTANCE = new SDKCore();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static SDKCore getInstance() {
		return INSTANCE;
	}

	public static void initSDK(Context context, Intent params, final SDKCallbackListener listener) throws SDKError {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccessful(0, new Response(0, "initialized"));
			}
		});
	}

	public static void pay(Activity activity, Intent params, final PaymentCallback callback) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onPayComplete(false, "unpaid", new HashMap<String, Object>());
			}
		});
	}

	public static void exitSDK(Activity activity) {
	}
}
