/*
 * Stand-in for the ad service's SDK (not the real one): only the members the app calls. Every
 * loadAd() answers on the main thread through its listener's onAdLoaded, with an ad that has no
 * content, so the app's own ad code runs and lays out its views.
 */
package com.facebook.ads;

public enum AdSize
{
	BANNER_HEIGHT_50(50);

	/** The banner's height, in dp. */
	final int height;

	AdSize(int height)
	{
		this.height = height;
	}
}
