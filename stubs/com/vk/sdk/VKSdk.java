// Stand-in for the VK SDK 1.x (a sign-in service, not rebuilt): authorize signs in at once with
// the scopes asked for, and a session can be woken up once a token is held.
package com.vk.sdk;

public class VKSdk {
	private static VKSdkListener listener;
	private static VKAccessToken token;

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
	}

	public static boolean wakeUpSession() {
		return token != null;
	}

	public static void authorize(String... scope) {
		token = new VKAccessToken();
		listener.onReceiveNewToken(token);
	}
}
