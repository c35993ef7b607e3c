package com.ninegame.payment.sdk;

/**
 * Stand-in for the 9Game SDK's callback.
 */
public interface SDKCallbackListener {
	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
