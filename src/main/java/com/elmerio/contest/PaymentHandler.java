/*
 * Sets up and runs in-app payment. start reads the payment type from the ContestInfo extras. For
 * GAME9 it initializes SDKCore with an app id and keys from extras, and any other type is ready at
 * once. mStarted blocks repeat calls while setup is in flight, and mInitialized records success;
 * failures and close clear both, and close also exits SDKCore for GAME9. pay builds a rupee-priced
 * item and opens the PaymentService screen for a result, using a fresh hashed request id and keys
 * from extras.
 */
package com.elmerio.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;

import in.verse.ipayy.crypto.CryptoException;
import in.verse.mpayment.PaymentService;
import in.verse.mpayment.enums.Currency;
import in.verse.mpayment.enums.DiscountType;
import in.verse.mpayment.request.Item;
import in.verse.mpayment.request.ItemDetail;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public class PaymentHandler {

	private static final String TAG = PaymentHandler.class.getName();

	private static ContestInfo.PaymentType mPaymentType;
	private static boolean mInitialized = false;
	/**
	 * True only from the start of setup until SDKCore reports back, so a second start in that
	 * window does nothing.
	 */
	private static boolean mStarted = false;

	public static void start(Activity context) {

		// Once setup has succeeded, start does nothing until close resets both flags.
		if (mInitialized == false && mStarted == false) {
			mStarted = true;
			Map<String, Object> extras = ContestApp.getInfo().getExtras();
			// Extras must map PAYMENT_TYPE to a ContestInfo.PaymentType, because the next line
			// calls equals on it.
			mPaymentType = (ContestInfo.PaymentType) extras.get(ConfigKey.PAYMENT_TYPE);

			// Handle 9Games payment system
			if (mPaymentType.equals(ContestInfo.PaymentType.GAME9)) {
				SDKCore.getInstance();
				// Keys absent from extras are sent as empty strings.
				String app_id = "", pri_key = "", pub_key = "";

				if (extras.containsKey(ConfigKey.GAME9_APP_ID)) {
					app_id = extras.get(ConfigKey.GAME9_APP_ID).toString();
				}
				if (extras.containsKey(ConfigKey.GAME9_PRI_KEY)) {
					pri_key = extras.get(ConfigKey.GAME9_PRI_KEY).toString();
				}
				if (extras.containsKey(ConfigKey.GAME9_PUB_KEY)) {
					pub_key = extras.get(ConfigKey.GAME9_PUB_KEY).toString();
				}

				try {
					Intent params = new Intent();
					params.putExtra("app_id", app_id);
					params.putExtra("private_key", pri_key);
					params.putExtra("public_key", pub_key);

					// Setup completes asynchronously, so isInitialized stays false until
					// onSuccessful runs.
					SDKCore.initSDK(context, params, new SDKCallbackListener() {

						@Override
						public void onSuccessful(int code, Response response) {
							Log.d("SDKCore", response.toString());
							mInitialized = true;
							mStarted = false;
						}

						@Override
						public void onErrorResponse(SDKError error) {
							Log.d("SDKCore", error.getMessage());
							mInitialized = false;
							mStarted = false;
						}
					});
				} catch (SDKError e) {
					e.printStackTrace();
					mInitialized = false;
					mStarted = false;
				}
			} else {
				mInitialized = true;
				mStarted = false;
			}
		}
	}

	public static boolean isInitialized() {
		return mInitialized;
	}

	public static void close(Activity context) {
		mStarted = false;
		mInitialized = false;
		// Comparing from the GAME9 constant keeps this check from throwing when close runs before
		// start has set mPaymentType.
		if (ContestInfo.PaymentType.GAME9.equals(mPaymentType)) {
			SDKCore.exitSDK(context);
		}
	}

	/**
	 * context must be an Activity. The result comes back to its onActivityResult with request code
	 * 1.
	 */
	public static void pay(Context context, String itemName, String itemId, double amount) {

		// Store payment number and type
		String mobnumber = "", operator = "";

		// Create ItemDetail object
		ItemDetail itemDetail = new ItemDetail(itemId, itemName, BigDecimal.valueOf(amount), BigDecimal.ZERO, DiscountType.AMOUNT);

		// Generate payment id
		String requestId = getNewRequestId(context);
		// The item detail carries the amount with a zero discount, and the item is priced in INR.
		Item item = new Item(itemDetail, Currency.INR);

		// Launch payment SDK
		Map<String, Object> extras = ContestApp.getInfo().getExtras();

		// Merchant and app keys from extras, turned into strings with toString, replace the
		// built-in defaults when present.
		String merchantKey = "YOUR_IPAYY_MERCHANT_KEY";
		if (extras.containsKey(ConfigKey.IPAYY_MERCHANT_KEY)) {
			merchantKey = extras.get(ConfigKey.IPAYY_MERCHANT_KEY).toString();
		}

		String appKey = "YOUR_IPAYY_APP_KEY";
		if (extras.containsKey(ConfigKey.IPAYY_APP_KEY)) {
			appKey = extras.get(ConfigKey.IPAYY_APP_KEY).toString();
		}

		try {
			// On a CryptoException only an error is logged and no payment screen opens.
			Intent paymentService = PaymentService.getInstance().getPaymentIntent(requestId, merchantKey, appKey, mobnumber, operator, context, null, item);
			((Activity) context).startActivityForResult(paymentService, 1);
		} catch (CryptoException e) {
			Log.e(TAG, "There was an error starting the payment service");
		}
	}

	/**
	 * Combines the device ANDROID_ID, the nanosecond clock and a random UUID before hashing, so
	 * each call yields a new 32-character hex id.
	 */
	private static String getNewRequestId(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return getMd5Hash(androidId + System.nanoTime() + UUID.randomUUID().toString());
	}

	private static String getMd5Hash(String input) {

		String md5 = null;

		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The string is turned into bytes with the platform default charset.
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();

			for (int i = 0; i < messageDigest.length; i++) {

				// Masking with 0xFF maps a negative byte into 0 to 255 before formatting; for
				// example, byte -1 gives ff, and byte 10 gives a, which the loop pads to 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);

				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			// Sixteen digest bytes give 32 hex characters; if MD5 is unavailable the method
			// returns null.
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
		}
		return md5;
	}
}
