// Stand-in for the AdMob SDK (com.google.ads, an ad service): only what the app calls. It shows no ad.
package com.google.ads;

public final class AdSize {
	/**
	 * No width or height, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
