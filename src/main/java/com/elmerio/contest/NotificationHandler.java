/*
 * Forwards push data to NotifyActivity while HomeActivity is visible. It runs the default push
 * handling first. It then acts only when the intent has extras and its package matches the package
 * of the host activity named in ContestInfo. Received and opened pushes take the same path,
 * starting NotifyActivity in a new task with non-empty data as the result extra.
 */
package com.elmerio.contest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParsePushBroadcastReceiver;
import com.elmerio.contest.activities.HomeActivity;
import com.elmerio.contest.activities.NotifyActivity;

public class NotificationHandler extends ParsePushBroadcastReceiver {

	@Override
	public void onPushReceive(Context context, Intent intent) {
		super.onPushReceive(context, intent);

		Bundle extras = intent.getExtras();

		if (extras != null) {

			String activity = ContestApp.getInfo().getActivity();
			// The package is everything before the last dot of the activity class name; for
			// example, a.b.MainActivity gives a.b.
			String packageName = activity.substring(0, activity.lastIndexOf("."));

			if (intent.getPackage().equals(packageName)) {

				String action = intent.getAction();

				if (action.equals(ACTION_PUSH_RECEIVE)) {
					String data = extras.getString(KEY_PUSH_DATA);

					if (data != null && !data.equals("")) {
						if (HomeActivity.isVisible()) {
							Intent result = new Intent(context, NotifyActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
							// an activity.
							result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							result.putExtra("result", data);
							context.startActivity(result);
						}
					}
				}

				else if (action.equals(ACTION_PUSH_OPEN)) {
					String data = extras.getString(KEY_PUSH_DATA);

					if (data != null && !data.equals("")) {
						if (HomeActivity.isVisible()) {
							Intent result = new Intent(context, NotifyActivity.class);
							result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							result.putExtra("result", data);
							context.startActivity(result);
						}
					}
				}
			}
		}
	}
}
