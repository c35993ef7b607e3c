/*
 * Static helpers that turn a string or a string resource into a platform toast, with the short
 * duration by default; every public overload ends in the private three-argument show.
 */
package com.elmerio.ui;

import android.content.Context;

/**
 * Short-hand for the platform toast used by the contest screens.
 */
public class Toast {

	public static void show(Context context, String message) {
		show(context, message, android.widget.Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		// The text is resolved through the given context, so it follows that context's resources.
		show(context, context.getString(resId));
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	private static void show(Context context, String message, int duration) {
		android.widget.Toast.makeText(context, message, duration).show();
	}
}
