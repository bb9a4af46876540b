// Stand-in for Google Play services' ad request (an ad service, not rebuilt): the stand-in ads
// load whatever is asked, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
