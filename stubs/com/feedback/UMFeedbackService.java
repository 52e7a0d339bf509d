// Stand-in for Umeng's UMFeedbackService: the feedback service is not rebuilt; opening it is
// only logged, and no screen of its own is shown.
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = UMFeedbackService.class.getSimpleName();

	private static NotificationType replyNotification = null;

	private UMFeedbackService() {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		replyNotification = type;
		Log.d(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK from "
				+ (context == null ? "null" : context.getClass().getSimpleName()));
	}
}
