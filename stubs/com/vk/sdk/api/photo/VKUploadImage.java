// Stand-in for the VK SDK 1.x image attachment (a sign-in service, not rebuilt).
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	public final Bitmap image;

	/**
	 * This stub drops the parameters argument, unlike the SDK, which keeps it.
	 */
	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
		this.image = image;
	}
}
