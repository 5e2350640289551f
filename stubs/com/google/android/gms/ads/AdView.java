package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in (see MobileAds): a banner, drawn as a plain blue box. */
public class AdView extends View {
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(40, 90, 200));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** The stand-in's banner takes its size from its layout params. */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Unlike Google's AdView, loading without a size doesn't throw.
		final int error = MobileAds.requestError(getContext(), adUnitId);
		MobileAds.report(new Runnable() {
			@Override
			public void run() {
				if (error < 0) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(error);
				}
			}
		});
	}
}
