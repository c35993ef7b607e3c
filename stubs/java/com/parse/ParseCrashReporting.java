package com.parse;

import android.content.Context;

/**
 * Stand-in for Parse's crash-reporting add-on, which no registry serves: enabling it does nothing.
 */
public class ParseCrashReporting {

	public static void enable(Context context) {
	}
}
