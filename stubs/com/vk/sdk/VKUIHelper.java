// Stand-in for the VK SDK 1.x activity hooks (a sign-in service, not rebuilt): the stand-in
// signs in without an activity of its own, so there is nothing to follow.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
