/*
 * Stand-in for the ad service's SDK (not the real one): only the members the app calls. Every
 * loadAd() answers on the main thread through its listener's onAdLoaded, with an ad that has no
 * content, so the app's own ad code runs and lays out its views.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner: a plain view as wide as it is let be and as high as its size, loadAd() has no listener
 * to answer.
 */
public class AdView extends View implements Ad
{
	private final AdSize adSize;

	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.round(adSize.height * getResources().getDisplayMetrics().density));
	}

	public void loadAd()
	{
	}

	public void destroy()
	{
	}
}
