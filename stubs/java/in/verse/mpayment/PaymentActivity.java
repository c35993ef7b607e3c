package in.verse.mpayment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the iPayy payment screen: it answers unpaid (result 5000) at once.
 */
public class PaymentActivity extends Activity {

	public static final int RESULT_FAILED = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_FAILED, getIntent());
		finish();
	}
}
