// Stand-in for the VK SDK 1.x error (a sign-in service, not rebuilt).
package com.vk.sdk.api;

public class VKError {
}
