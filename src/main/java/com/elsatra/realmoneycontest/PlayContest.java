/*
 * Runs a Cocos2d-x game inside an Android activity and links it to a contest library and native
 * code. onCreate keeps the instance in a static field, sets up the Facebook SDK, hides the system
 * bars, initializes ParseManager and Contest, and asks Contest for an update URL. Static entry
 * points then post Contest calls onto the UI thread through that field. Contest start data comes
 * back through onContestStart and goes to native code on the GL thread.
 */
package com.elsatra.realmoneycontest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.elsatra.social.ParseManager;
import com.elmerio.contest.Contest;
import com.elmerio.contest.callbacks.ContestCallbacks;
import com.elmerio.contest.callbacks.VersionCallback;
import com.elmerio.ninegames.DiscoveryItem;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PlayContest extends Cocos2dxActivity implements ContestCallbacks {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final boolean IS_DEBUG_BUILD									= false;
	private static final String PREFS_GAME											= "PlayContestUDF";
	public static final boolean ENABLE_PARSE									= false;

	/**
	 * Set in onCreate. Every static method here dereferences it, so none of them may run before
	 * onCreate.
	 */
	public static PlayContest mActivity = null;
	public static GLSurfaceView mglSurfaceView = null;
	public static boolean ENABLE_PARSE_LOCAL_DATABASE = true;
	static int SCR_W, SCR_H;
	private static final String TAG = "PlayContest";
	private static double m_sAppVersionOfPackage = 0;

	static {
		// Loading happens when the class loads, before onCreate, so native methods such as
		// onBeginTournament can be bound.
		System.loadLibrary("cocos2dcpp");
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		// decorView must be assigned before checkDecoreView runs, because that method dereferences
		// it.
		decorView = getWindow().getDecorView();
		checkDecoreView();
		
		// The listener and checkDecoreView share the same guard, so below API 18 neither touches
		// the system bars.
		if (Build.VERSION.SDK_INT >= 18 && USE_IMERSIVE_VIEW) {
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Re-apply immersive mode once the system bars come back
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								checkDecoreView();
							}
						}
					});
		}
		
		ParseManager.initialize(mActivity, getGLSurfaceView());
		Contest.initialize(mActivity);
		if (GameApplication.ENABLE_9GAMES) {
			new DiscoveryItem(mActivity);
		}

		// The callback may show a dialog, which needs the activity that mActivity holds.
		Contest.findVersion(new VersionCallback() {
			@Override
			public void onUpdate(String url) {
				// An empty URL shows no dialog; any other URL opens the update prompt.
				if (!url.equals("")) {
					showUpdate(url);
				}
			}
		});
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so this flag is already true when
	 * onCreate reads it.
	 */
	private boolean USE_IMERSIVE_VIEW = true;
	
	private View decorView;

	public void checkDecoreView() {
		if (Build.VERSION.SDK_INT >= 18 && USE_IMERSIVE_VIEW) {
			// The layout flags keep content laid out as if the bars were absent. IMMERSIVE_STICKY
			// lets a swipe reveal the bars for a moment without clearing the hide flags.
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		}
	}

	/**
	 * When focus returns, the bar flags may have been cleared, so they are applied again.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);


		// Detects status bar hidden
		if (hasFocus) {
			checkDecoreView();
		}
	}

	protected void onStart() {
		super.onStart();

	}

	protected void onStop() {
		super.onStop();

	}

	protected void onResume() {
		super.onResume();
		isInFront = true;
	}
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean isInFront = false;

	public void onPause() {
		super.onPause();
		isInFront = false;
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		mglSurfaceView = glSurfaceView;
		return glSurfaceView;
	}

	public static void nativeExit() {

		// Finishing the activity first, then calling System.exit, ends the whole process, native
		// state included.
		mActivity.finish();
		System.exit(0);
	}
	
	public static void SOUT(String s) {
	}

	public native void onBeginTournament(String decryptData);

	/**
	 * Contest.launch is posted to the UI thread because callers may be on another thread, such as
	 * the GL thread.
	 */
	public static void StartGame() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Contest.launch();
			}
		});
	}

	@Override
	public void onContestStart(final String sData) {


		// onBeginTournament is native and is called on the GL thread. sData is final so the
		// Runnable can capture it.
		mActivity.runOnGLThread(new Runnable() {
			public void run() {
				onBeginTournament(sData);
			}
		});

	}

	public static int getRandom() {
		return Contest.getRandom();
	}

	public static void submitScore(final int score) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Contest.submitScore(score);
			}
		});
	}

	@Override
	public void onContestExit() {

	}

	/**
	 * The score argument is not passed on; Contest.abortGame takes no value.
	 */
	public static void abortGame(int score) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Contest.abortGame();
			}
		});

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose YES or Exit; both buttons end in
	 * finish unless the browser fails to start.
	 */
	public void showUpdate(final String url) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// set title
		dialogBuilder.setTitle("Update Available");

		// set dialog message
		dialogBuilder.setMessage("Tap YES to update.")
				.setCancelable(false)
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								// finish runs only if startActivity does not throw. On failure the
								// stack trace is printed and the activity stays open.
								try {
									startActivity(browserIntent);
									PlayContest.mActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						})

				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PlayContest.mActivity.finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = dialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
