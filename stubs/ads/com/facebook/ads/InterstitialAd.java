/*
 * Stand-in for the ad service's SDK (not the real one): only the members the app calls. Every
 * loadAd() answers on the main thread through its listener's onAdLoaded, with an ad that has no
 * content, so the app's own ad code runs and lays out its views.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private InterstitialAdListener adListener;

	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// None once destroyed
				if (adListener != null)
				{
					adListener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public void show()
	{
	}

	public void destroy()
	{
		adListener = null;
	}
}
