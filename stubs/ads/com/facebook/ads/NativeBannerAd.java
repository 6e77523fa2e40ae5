/*
 * Stand-in for the ad service's SDK (not the real one): only the members the app calls. Every
 * loadAd() answers on the main thread through its listener's onAdLoaded, with an ad that has no
 * content, so the app's own ad code runs and lays out its views.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad
{
	private NativeAdListener adListener;

	public NativeBannerAd(Context context, String placementId)
	{
	}

	public void setAdListener(NativeAdListener adListener)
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
				adListener.onAdLoaded(NativeBannerAd.this);
			}
		});
	}

	public String getAdCallToAction()
	{
		return "";
	}

	public boolean hasCallToAction()
	{
		return false;
	}

	public String getAdvertiserName()
	{
		return "";
	}

	public String getAdSocialContext()
	{
		return "";
	}

	public String getSponsoredTranslation()
	{
		return "";
	}

	public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews)
	{
	}

	public void unregisterView()
	{
	}
}
