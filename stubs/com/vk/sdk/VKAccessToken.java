// Stand-in for the VK SDK 1.x access token (a sign-in service, not rebuilt).
package com.vk.sdk;

public class VKAccessToken {
}
