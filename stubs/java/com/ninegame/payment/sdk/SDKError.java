package com.ninegame.payment.sdk;

/**
 * Stand-in for the 9Game SDK's error.
 */
public class SDKError extends Exception {

	public SDKError(String message) {
		super(message);
	}
}
