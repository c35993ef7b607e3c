package com.ninegame.payment.sdk;

import java.util.Map;

/**
 * Stand-in for the 9Game SDK's payment callback.
 */
public interface PaymentCallback {
	void onPayComplete(boolean isSuccess, String message, Map<String, Object> results);
}
