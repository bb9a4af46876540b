// Stand-in for the VK SDK 1.x image parameters (a sign-in service, not rebuilt).
package com.vk.sdk.api.photo;

public class VKImageParameters {
	public static VKImageParameters pngImage() {
		return new VKImageParameters();
	}
}
