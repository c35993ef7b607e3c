package com.iinmobi.adsdk;

/**
 * Stand-in for the 9Games ad SDK's interstitial listener.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
