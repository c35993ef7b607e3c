/*
 * Keeps the activity and GL surface view in static fields for later calls.
 * checkInitialDataFromCloud saves the URL and calls the native UpdateNotification with both flags
 * false. OpenUpdateURL starts a browser view through the saved activity, so initialize must run
 * first.
 */
package com.elsatra.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.elsatra.realmoneycontest.PlayContest;

public class ParseManager {

	// ===========================================================
	// Fields
	// ===========================================================
	private static Context context = null;

	private static PlayContest app;
	private static GLSurfaceView mGLSurfaceView = null;
	private static Activity mActivity = null;

	private static String m_sAppUpdateURL = "";
	private static boolean m_sAppIsFUpdate = false;
	private static double m_sAppVersionOnServer = 0;
	private static double m_sAppVersionOfPackage = 0;

	public static void initialize(Activity act, GLSurfaceView _mGLSurfaceView) {
		mActivity = act;
		mGLSurfaceView = _mGLSurfaceView;
	}
	
	public static void checkInitialDataFromCloud(String url) {
		// The URL is saved before the native call, so native code calling back finds it already
		// set.
		m_sAppUpdateURL = url;
		UpdateNotification(false, false);
	}

	public static void OpenUpdateURL(String url) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A failed browser launch only prints a stack trace; the caller is not told.
		try {
			mActivity.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void SOUT(String s) {
	}
	
	public static native void UpdateNotification(boolean sIsFUpdate,
			boolean sAppNeedsUpdate);

}
