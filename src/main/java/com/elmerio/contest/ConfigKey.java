package com.elmerio.contest;

/**
 * Key names looked up in ContestInfo.getExtras().
 */
public class ConfigKey {

	public static final String PLAY_STORE_KEY = "PLAY_STORE_KEY";

	// For ipayy integration
	public static final String IPAYY_MERCHANT_KEY = "MERCHANT_KEY";
	public static final String IPAYY_APP_KEY = "APP_KEY";

	// For 9Game integration
	public static final String GAME9_APP_ID = "APP_ID";
	public static final String GAME9_PRI_KEY = "PRI_KEY";
	public static final String GAME9_PUB_KEY = "PUB_KEY";

	// For pokkt integration
	public static final String POKKT_ENABLED = "POKKT_ENABLED";
	public static final String POKKT_APP_ID = "POKKT_APP_ID";
	public static final String POKKT_SEC_KEY = "POKKT_SEC_KEY";

	// IMPORTANT: mandatory keys for each game
	public static final String ACTIVITY = "ACTIVITY";
	public static final String GAME_ID = "GAME_ID";
	/**
	 * The value must be a ContestInfo.PaymentType, because PaymentHandler.start casts it to that
	 * type.
	 */
	public static final String PAYMENT_TYPE = "PAYMENT_TYPE";

	// IMPORTANT: mandatory keys for push notifications
	public static final String MSG_RCG_MATCH = "MSG_RCG_MATCH";
	/**
	 * ContestApp.onCreate throws when this key or MSG_RCG_MATCH is absent from the extras.
	 */
	public static final String MSG_PRT_MATCH = "MSG_PRT_MATCH";
}
