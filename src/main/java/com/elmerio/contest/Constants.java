/*
 * Holds shared constants: the preferences file name and its keys, subscription and event parameter
 * names, the rupee sign, locale codes, and integer codes for payment kind and payment status.
 */
package com.elmerio.contest;

public class Constants {

	// TODO: change debug value to false before packaging
	public static final boolean DEBUG = false;

	// SharedPreference key
	public static final String PREFS_USER = "user_prefs";

	// Preferences constants
	public static final String KEY_FIRST_LAUNCH = "first_launch";
	public static final String KEY_FIRST_WITHDRAW = "first_wdw";
	/**
	 * Shares the string first_match with PARAM_FIRST_MATCH, so the same text serves as both a
	 * preference key and a subscribe parameter.
	 */
	public static final String KEY_FIRST_MATCH = "first_match";
	public static final String KEY_PENDING_MATCH = "pending_match";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_SHOW_BANK_TUT = "show_bank_tut";
	public static final String KEY_SHOW_ALL_TUT = "show_all_tut";
	public static final String KEY_RCG_LOCK = "rcg_lock";

	// Preference subscribe parameters
	public static final String PARAM_FIRST_MATCH = "first_match";
	public static final String PARAM_GUEST_USER = "guest_user";
	public static final String PARAM_LOGIN_USER = "login_user";
	public static final String PARAM_SET_LANGUAGE = "set_language";

	// Event parameters
	public static final String PARAM_PAGE_NAME = "page_name";
	public static final String PARAM_GAME_EVENT = "game_event";
	public static final String PARAM_RESOURCE = "resource_id";

	// Rupee symbol
	public static final String SYMBOL_RUPEE = "\u20b9";

	// Language type
	public static final String LOCALE_EN = "en";
	/**
	 * These codes are passed to java.util.Locale by ContestApp.setLanguage, and LOCALE_EN is the
	 * fallback loadLocale uses when no language has been saved.
	 */
	public static final String LOCALE_HI = "hi";

	public static class PayType {

		public static final int WITHDRAW = 0;
		public static final int RECHARGE = 1;
	}

	/**
	 * Integer codes for a payment's status, kept apart from the PayType codes that give its
	 * direction.
	 */
	public static class PayStatus {

		public static final int PENDING = 0;
		public static final int SUCCESS = 1;
		public static final int FAILED = 2;
	}
}
