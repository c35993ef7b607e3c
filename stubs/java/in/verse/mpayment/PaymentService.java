package in.verse.mpayment;

import android.content.Context;
import android.content.Intent;

import in.verse.ipayy.crypto.CryptoException;
import in.verse.mpayment.request.Item;

/**
 * Stand-in for the iPayy payment service (a billing service, not rebuilt): its payment screen is
 * PaymentActivity, which answers unpaid.
 */
public class PaymentService {

	private static final PaymentService INSTANCE = new PaymentService();

	public static PaymentService getInstance() {
		return INSTANCE;
	}

	public Intent getPaymentIntent(String requestId, String merchantKey, String appKey, String msisdn,
			String operator, Context context, String customData, Item item) throws CryptoException {
		return new Intent(context, PaymentActivity.class).putExtra("request_id", requestId).putExtra("item", item);
	}
}
