package com.iinmobi.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the 9Games ad SDK (an ad service, not rebuilt): the entry point is a small label on
 * the started activity, and an interstitial is a plain dialog naming its slot.
 */
public class AdSdk {

	private static final AdSdk INSTANCE = new AdSdk();

	private Activity mActivity;
	private TextView mEntryPoint;
	private int mLocationQuantity;

	public static AdSdk getInstance() {
		return INSTANCE;
	}

	public void setAppPub(String appPub) {
	}

	public void start(Activity activity) {
		mActivity = activity;
	}

	public void setLocationQuantity(int quantity) {
		mLocationQuantity = quantity;
	}

	public void activityStart(Activity activity) {
		mActivity = activity;
	}

	public void activityStop(Activity activity) {
		if (mActivity == activity) {
			mActivity = null;
		}
	}

	public void showEntryPoint() {
		if (mActivity == null || mEntryPoint != null) {
			return;
		}
		mEntryPoint = new TextView(mActivity);
		mEntryPoint.setText("9Games");
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mEntryPoint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
	}

	public void hideEntryPoint() {
		if (mEntryPoint != null) {
			((ViewGroup) mEntryPoint.getParent()).removeView(mEntryPoint);
			mEntryPoint = null;
		}
	}

	public void setInterstitialAd(String slot) {
		createInterstitialAd(slot, null);
	}

	public void createInterstitialAd(String slot, final AdListener listener) {
		if (mActivity == null) {
			if (listener != null) listener.onAdFailedToLoad(-1);
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("Ad").setMessage(slot)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) listener.onAdClosed();
			}
		});
		dialog.show();
	}
}
