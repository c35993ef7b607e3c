package com.elmerio.contest;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The development build's sticker: while it runs, a small "DEVELOPMENT" label floats over the
 * screen. ContestApp starts it when an activity resumes and stops it when the activity pauses.
 */
public class ContestService extends Service {

	private TextView mSticker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSticker = new TextView(this);
		mSticker.setText(ContestInfo.BuildType.DEVELOPMENT.toString());
		mSticker.setTextColor(Color.WHITE);
		mSticker.setBackgroundColor(Color.RED);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.END;
		try {
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mSticker, params);
		} catch (Exception e) {
			// Without the overlay permission the sticker is not shown.
			e.printStackTrace();
			mSticker = null;
		}
	}

	@Override
	public void onDestroy() {
		if (mSticker != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mSticker);
		}
		super.onDestroy();
	}
}
